/*
 * Hosts two map fragments in a ViewPager2 with tabs and with swiping turned off. Position 0 is
 * MapaFragment and position 1 is MapaCorralonesFragment. TITULOS labels the tabs and its length
 * sets the page count, so adding a page needs both a title there and a branch in createFragment.
 */
package mx.nortavel.frame;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Maps screen, opened from the drawer once location is granted: a Verificentros tab
 * (MapaFragment) and a Corralones tab (MapaCorralonesFragment).
 */
public class MapasPagerActivity extends AppCompatActivity {

    private static final String[] TITULOS = {"Verificentros", "Corralones"};

    ViewPager2 pagerMapas;
    TabLayout tabsMapas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_mapas_pager);

        // The custom bar view is set before BarTitle is looked up in it. Elevation 0 removes the
        // bar's shadow over the tabs.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        txtTitle.setText("Mapas");

        pagerMapas = (ViewPager2) findViewById(R.id.pagerMapas);
        tabsMapas = (TabLayout) findViewById(R.id.tabsMapas);

        pagerMapas.setAdapter(new MapasPagerAdapter(this));
        // A drag on the map moves the map, not the page; the tabs change the page.
        pagerMapas.setUserInputEnabled(false);

        // Attached after the adapter is set. Since swiping is off, tapping a tab is the only way
        // to change pages.
        new TabLayoutMediator(tabsMapas, pagerMapas,
                (tab, position) -> tab.setText(TITULOS[position])
        ).attach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStateAdapter asks createFragment for a page's fragment when that page is needed and
     * keeps the fragments' state across page changes.
     */
    public static class MapasPagerAdapter extends FragmentStateAdapter {

        public MapasPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Any position other than 1 falls back to MapaFragment, so position 0 is the
            // Verificentros tab.
            if (position == 1) {
                return new MapaCorralonesFragment();
            }
            return new MapaFragment();
        }

        @Override
        public int getItemCount() {
            // The page count follows TITULOS, which has two entries.
            return TITULOS.length;
        }
    }
}
