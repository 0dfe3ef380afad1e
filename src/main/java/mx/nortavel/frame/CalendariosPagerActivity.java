/*
 * Shows two static calendar pages in a ViewPager2, with tabs labelled by TabLayoutMediator.
 * TITULOS and PAGINAS are parallel arrays indexed by page position: the adapter inflates
 * PAGINAS[position] and the mediator labels the tab with TITULOS[position], so both arrays must
 * keep the same length and order. The action bar uses the shared custom title view with a back
 * arrow, and the home button finishes the activity.
 */
package mx.nortavel.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Calendars screen with two tabs: the verification calendar and the Hoy No Circula calendar. As in
 * TarifasActivity, the content is static and comes entirely from the two page layouts.
 */
public class CalendariosPagerActivity extends AppCompatActivity {

    /**
     * Position 0 is the verification page and position 1 the Hoy No Circula page: the tab at
     * position 1 gets TITULOS[1] and shows the layout PAGINAS[1].
     */
    private static final String[] TITULOS = {"Verificación", "Hoy No Circula"};
    private static final int[] PAGINAS = {R.layout.nortavel_calendario_verificacion, R.layout.nortavel_calendario_nocircula};

    ViewPager2 pagerCalendarios;
    TabLayout tabsCalendarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_calendarios_pager);

        // The custom view has to be set before BarTitle is looked up inside it below. Elevation 0
        // removes the bar's shadow above the tab strip.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.BarTitle);
        txtTitle.setText("Calendarios");

        pagerCalendarios = (ViewPager2) findViewById(R.id.pagerCalendarios);
        tabsCalendarios = (TabLayout) findViewById(R.id.tabsCalendarios);

        pagerCalendarios.setAdapter(new CalendariosAdapter());

        // Attached after setAdapter, because the mediator builds one tab per adapter item: two
        // items give two tabs.
        new TabLayoutMediator(tabsCalendarios, pagerCalendarios,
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

    private static class PaginaHolder extends RecyclerView.ViewHolder {
        PaginaHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each page is one of the static layouts in PAGINAS; the view type is the layout id.
     */
    private static class CalendariosAdapter extends RecyclerView.Adapter<PaginaHolder> {

        /**
         * Using the layout id as the view type hands onCreateViewHolder the layout to inflate, so
         * no separate position-to-layout mapping is needed.
         */
        @Override
        public int getItemViewType(int position) {
            return PAGINAS[position];
        }

        @NonNull
        @Override
        public PaginaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new PaginaHolder(v);
        }

        /**
         * Nothing to bind: the pages carry no data and show their layouts as inflated.
         */
        @Override
        public void onBindViewHolder(@NonNull PaginaHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // The page count follows PAGINAS, so adding a page means adding a layout here and a
            // title in TITULOS.
            return PAGINAS.length;
        }
    }
}
