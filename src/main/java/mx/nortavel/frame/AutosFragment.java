/*
 * Shows the user's cars in seven day tabs, hosted in a ViewPager2 whose pages come from
 * SectionsPagerAdapter and whose labels come from generarTabs. The labels start from today's day
 * number, found by returnDia, and muestraFecha can rebuild them from another day number, gated by
 * the shared isFormaItem flag. onCreate resets several nortaVelVariables flags and arms a one-shot
 * timer. Five seconds later, if checkNoAutos reads "S", a full-screen dialog titled with the first
 * tab's day fades its parts in one after another. onDestroy clears that flag and cancels the
 * timer.
 */
package mx.nortavel.frame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import mx.nortavel.utilerias.nortaVelVariables;

/**
 * An activity with a pager of day tabs and a menu action that opens AutosAgregarFragment.
 */
public class AutosFragment extends AppCompatActivity {


    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager2 mViewPager;

    private CollapsingToolbarLayout toolbarHome;

    Context context;

    TabLayout tabLayout;
    /**
     * Day numbers shown by the seven tabs in tab order, 1 for Sunday up to 7 for Saturday. It is
     * static, so every instance of this screen shares it, and the timer task reads its first
     * entry.
     */
    static int[] orden = new int[7];

    /**
     * Holds the single delayed check scheduled by checkCountCars; it is cancelled in onDestroy.
     */
    Timer timer = new Timer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nortavel_action_bar_tab);


        toolbarHome = (CollapsingToolbarLayout) findViewById(R.id.toolbarHome);
        toolbarHome.setVisibility(View.GONE);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Mis autos");

        mSectionsPagerAdapter = new SectionsPagerAdapter(this);

        mViewPager = (ViewPager2) findViewById(R.id.container);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The mediator creates one unlabeled tab per adapter page, seven in all; generarTabs must
        // run after attach, because it labels those existing tabs by index.
        new TabLayoutMediator(tabLayout, mViewPager,
                (tab, position) -> {
                }
        ).attach();

        generarTabs(returnDia());

        context = this;

        // Starting values of the shared flags: the no-cars notice is off, and isFormaItem is true
        // so the next muestraFecha call with a day number may relabel the tabs.
        nortaVelVariables.checkNoAutos = "N";
        nortaVelVariables.isToday = true;
        nortaVelVariables.isFormaItem = true;
        nortaVelVariables.isUpdateNoAutos = true;

        checkCountCars();
    }

    /**
     * Pages 1 to 6 get the fragment for their own index; page 0 and any other position fall to the
     * default, which also builds index 0.
     */
    public static class SectionsPagerAdapter extends FragmentStateAdapter {

        int numerosecciones = 7;

        public SectionsPagerAdapter(FragmentActivity fa) {
            super(fa);
        }


        @Override

        public Fragment createFragment(int position) {

            switch (position){
                case 1: return AutosFragmentDatos.newInstance(1);
                case 2: return AutosFragmentDatos.newInstance(2);
                case 3: return AutosFragmentDatos.newInstance(3);
                case 4: return AutosFragmentDatos.newInstance(4);
                case 5: return AutosFragmentDatos.newInstance(5);
                case 6: return AutosFragmentDatos.newInstance(6);

                default: return AutosFragmentDatos.newInstance(0);

            }
        }

        @Override
        public int getItemCount() {
            return numerosecciones;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btnAutoAgregar:
                Intent agg = new Intent(this, AutosAgregarFragment.class);
                agg.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(agg);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_autos, menu);
        menu.findItem(R.id.btnAutoAgregar).setIcon(R.drawable.ico_mas);
        return true;
    }


    public void generarTabs(int dia) {

        // Each tab i gets day dia+i, wrapped back past Saturday. With dia 3 (Tuesday) the days are
        // 3, 4, 5, 6, 7, 8 and 9; the last two exceed 7 and become 1 and 2, giving MA MI JU VI SA
        // DO LU. A value of exactly 7 is not wrapped, so Saturday stays 7, and with dia 0 the
        // first tab gets 0 and an empty label.
        for (int i=0; i<tabLayout.getTabCount(); i++)
        {
            orden[i]= dia+i;
            if(orden[i]>tabLayout.getTabCount())
            {
                orden[i]=(orden[i])%tabLayout.getTabCount();
            }
            // All seven labels are rewritten on every pass of the loop, so they match the new days
            // only after the last pass fills orden[6].
            tabLayout.getTabAt(0).setText(generarName(orden[0]));
            tabLayout.getTabAt(1).setText(generarName(orden[1]));
            tabLayout.getTabAt(2).setText(generarName(orden[2]));
            tabLayout.getTabAt(3).setText(generarName(orden[3]));
            tabLayout.getTabAt(4).setText(generarName(orden[4]));
            tabLayout.getTabAt(5).setText(generarName(orden[5]));
            tabLayout.getTabAt(6).setText(generarName(orden[6]));
        }

    }

    /**
     * Maps a day number from returnDia or orden to a two-letter Spanish abbreviation; any value
     * outside 1 to 7 gives an empty string.
     */
    public String generarName(int dia)
    {
        String res = "";
        switch (dia)
        {
            case 1:
                res="DO";
                break;
            case 2:
                res="LU";
                break;
            case 3:
                res="MA";
                break;
            case 4:
                res="MI";
                break;
            case 5:
                res="JU";
                break;
            case 6:
                res="VI";
                break;
            case 7:
                res="SA";
                break;

        }

        return res;
    }
    public int returnDia()
    {
        int i=0;

        // The full weekday name is formatted in the device's default locale and matched,
        // lower-cased, against Spanish and English names, so Sunday gives 1 and Saturday 7. A name
        // in any other language matches nothing, and 0 is returned.
        SimpleDateFormat f = new SimpleDateFormat("EEEE");
        String fecha = f.format(new Date());
        switch (fecha.toLowerCase())
        {
            case "domingo":
            case "sunday":
                i=1;
                break;
            case "lunes":
            case "monday": i=2;
                break;
            case "martes":
            case "tuesday":
                i=3;
                break;
            case "miércoles":
            case "wednesday":
                i=4;
                break;
            case "jueves":
            case "thursday":
                i=5;
                break;
            case "viernes":
            case "friday":
                i=6;
                break;
            case "sabado":
            case "sábado":
            case "saturday":
                i=7;
                break;
        }
        return i;
    }

    /**
     * A blank title leaves the subtitle unchanged. A nonzero num relabels the tabs only while
     * isFormaItem is true, and the flag is cleared at once, so only the first such call after
     * onCreate resets it takes effect. Any exception is printed and otherwise ignored.
     */
    public void muestraFecha(Activity activity, String title, int num)
    {
        try {
            if(!title.trim().equals(""))
                ((AppCompatActivity)activity).getSupportActionBar().setSubtitle(title);
            if(num !=0 && nortaVelVariables.isFormaItem) {
                nortaVelVariables.isFormaItem= false;
                generarTabs(num);
            }
        } catch (Exception p) {
            p.printStackTrace();
        }
    }

    /**
     * The task runs on the timer's own thread, so it posts to the UI thread before it reads the
     * flag and builds the dialog.
     */
    public void checkCountCars(){
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                if(getApplication()!=null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(nortaVelVariables.checkNoAutos.trim().equals("S")) {
                                showViewInformacion(generarName(orden[0]));
                            }
                        }
                    });
                }
            }
        };
        // One run, 5000 ms after the call; the task is not repeated.
        timer.schedule(t,5000);
    }


    public void showViewInformacion(String diatitle){
        // Built on the app theme with no title and stretched to the whole window, so it covers the
        // screen. Its menu item, images, label, bordered layout and add button are made visible in
        // sequence by the showElements chain.
        Dialog dialog =new Dialog(AutosFragment.this,R.style.AppTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.nortavel_actionsheet_informacion_autos);
             /* Encuentra views */
            Toolbar actionBar = (Toolbar) dialog.findViewById(R.id.toolbar);
            ImageView imgagregar = (ImageView) dialog.findViewById(R.id.imgAgregar);
            TextView lblDiaTitle = (TextView) dialog.findViewById(R.id.lblDiaTitle);
            lblDiaTitle.setText(diatitle);
            ImageView imgAutosDias = (ImageView) dialog.findViewById(R.id.imgAutosDias);
            LinearLayout olayout = (LinearLayout) dialog.findViewById(R.id.olayoutContorno);
            ImageView imgButtonAgregar = (ImageView) dialog.findViewById(R.id.imgButtonAgregar);
            LinearLayout olayoutCloseView = (LinearLayout) dialog.findViewById(R.id.olayoutCloseView);

            // The item is hidden, then given a custom action view whose alpha the first fade
            // animates.
            actionBar.inflateMenu(R.menu.menu_autos);
            actionBar.getMenu().findItem(R.id.btnAutoAgregar).setVisible(false);
            actionBar.getMenu().findItem(R.id.btnAutoAgregar).setActionView(R.layout.actionviewitem);
            showElements1(actionBar.getMenu().findItem(R.id.btnAutoAgregar) , imgagregar, lblDiaTitle, imgAutosDias, olayout, imgButtonAgregar);

            olayoutCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.show();
    }

    /**
     * First step of a chain of one-second fades. The action view fades in, then the first image
     * appears and showElements2 fades the label. Then the second image appears and showElements3
     * fades the layout, after which the add button appears, about three seconds in all.
     */
    private void showElements1(MenuItem item ,ImageView imageView, TextView lbl, ImageView imageView2, LinearLayout linearLayout, ImageView imageAdd) {
        item.setVisible(true);
        item.getActionView().setAlpha(0.0f);
        item.getActionView()
                .animate()
                .setDuration(1000)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A ViewPropertyAnimator keeps its listener for later animations of the
                        // same view, so it is removed here to keep this step from firing the next
                        // one again.
                        item.getActionView().animate().setListener(null);
                        imageView.setVisibility(View.VISIBLE);
                        showElements2(lbl,imageView2, linearLayout, imageAdd);
                    }
                });
    }

    private void showElements2(TextView lbl, ImageView imageView2, LinearLayout linearLayout, ImageView imageAdd) {
        lbl.setVisibility(View.VISIBLE);
        lbl.setAlpha(0.0f);
        lbl
                .animate()
                .setDuration(1000)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        lbl.animate().setListener(null);

                        imageView2.setVisibility(View.VISIBLE);
                        showElements3(linearLayout, imageAdd);
                    }
                });
    }

    private void showElements3(LinearLayout linearLayout, ImageView imageAdd) {

        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.setAlpha(0.0f);
        linearLayout
                .animate()
                .setDuration(1000)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        linearLayout.animate().setListener(null);
                        imageAdd.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so the notice does not carry over to the next opening of this screen; the cancel
        // drops the pending check if it has not run yet.
        nortaVelVariables.checkNoAutos = "N";
        timer.cancel();
    }
}
