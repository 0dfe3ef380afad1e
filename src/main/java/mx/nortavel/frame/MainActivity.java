/*
 * Runs the app's main screen: a toolbar with a navigation drawer, a collapsing app bar with header
 * images, a content area whose fragments are swapped, and a floating bell button whose icon
 * reflects a stored notification count. onCreate wires all of these up, reads the saved profile
 * into nortaVelVariables, starts FCM token registration, may show the rating dialog, registers a
 * receiver that refreshes the bell, and asks for the notification permission. Drawer rows map by
 * position to fragments, activities or browser pages. Views and counters are static, so static
 * helpers such as showImageHome need onCreate to have run first.
 */
package mx.nortavel.frame;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainActivity extends AppCompatActivity{

    private static final String TAG = "Informacion";

    /**
     * A one-element final array, so that the anonymous permission callback registered in onCreate
     * can assign the outcome.
     */
    final boolean isPermissionNotification[] = {false};

    /**
     * Registered in onCreate and launched afterwards by showAlertNotification. A launcher has to
     * be registered before the activity is started, which is why both steps sit in onCreate.
     */
    ActivityResultLauncher<String[] > activityResultNotification;

    // Contexto para nortaVel
    Context context;

    // Campanita de notificaciones y permisos
    public static FloatingActionButton fab;
    /**
     * Pending-notification count behind the bell icon. VerificaFileCampanita reloads it from
     * storage and PonCampanita turns it into a drawable; missing or unreadable data gives 0.
     */
    public static int iCampanita=0;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. Only
     * 222 leads on to opening the maps.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 111;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 222;

    // Contador de inicios de la app
    public static int olaunchesCount = 0;

    // Mis variables
    private static boolean bShowDialogVerApp = true;
    /**
     * Holds the service address plus the opening XML tags. executeSendFCM rebuilds it before each
     * request and then appends the encoded parameters.
     */
    static String URL = "";

    // MENU
    private DrawerLayout mDrawerLayout;
    /**
     * Assigned only in CreaMenu, which runs when the options menu is built and again on each
     * drawer opening.
     */
    private ListView mDrawerList;

    // Appbar y photos
    public static AppBarLayout _AppbarHome;
    public static CollapsingToolbarLayout _toolbarHome;
    /**
     * Header images that showImageHome changes. Because they are static, they refer to the views
     * of the most recently created activity.
     */
    public static ImageView _imgHome, _imgLogo, _imgName, _imgPic;

    // Login Facebook
    public static CallbackManager callbackManager;

    // Broadcast de notificaciones nortaVel
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Runs on each broadcast with the RESPONSEFCM action. The count is re-read before the icon
        // is redrawn, so the icon shows the new value.
        @Override
       public void onReceive(Context context, Intent intent) {
            // Acciones aqui
            VerificaFileCampanita();
            PonCampanita();
       }
    };

    /**
     * Order matters in here. Views are found before the static helpers and the bell use them, and
     * fab is set before PonCampanita dereferences it. The launch counter is updated before
     * AppRater reads it, and the permission launcher is registered before showAlertNotification
     * launches it.
     */
    @SuppressLint("WrongThread")
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar first; otherwise getSupportActionBar
        // below returns null and the customisation is skipped.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize Appbar and collapsing toolbar
        _AppbarHome = findViewById(R.id.AppBarHome);
        _toolbarHome = findViewById(R.id.toolbarHome);

        // Inicialización imagenes
        _imgHome = findViewById(R.id.imgHome);
        _imgLogo = findViewById(R.id.imgLogo);
        _imgName = findViewById(R.id.imgName);
        _imgPic = findViewById(R.id.imgPic);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // The toggle links the menu icon to the drawer. syncState sets the icon to match whether
        // the drawer is currently open.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        // Listener para controlar la visibilidad de Menu
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @SuppressLint("ResourceType")
            @Override
            public void onDrawerOpened(View drawerView) {
                // Rebuilds titles, icons and adapter each time the drawer opens, so the list is
                // always freshly populated.
                CreaMenu();
            }

            @SuppressLint("ResourceType")
            @Override
            public void onDrawerClosed(View drawerView) {
                // Scrolls back to the first row, so the next opening starts at the top of the
                // list.
                mDrawerList.smoothScrollToPosition(0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

        });

        context = this;
        // Reset on every creation. AppRater clears it when it shows the rating dialog on the
        // tenth-launch check.
        bShowDialogVerApp = true;

        // Asignamos HomeFragment Home al arrancar app
        if (savedInstanceState == null) {
            // Only on a fresh start. After recreation the fragment manager restores the fragment
            // it already had, and adding a new one would stack a duplicate. This commit is not put
            // on the back stack, so back from Home leaves the activity.
            Fragment fragment = new HomeFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Nombre del layout en el cual se carga el fragment
            fragmentTransaction.replace(R.id.content_main, fragment);
            fragmentTransaction.commit();
        }

        // Contador de inicios de la app
        try{
            // Counting only happens while the static copy is 10 or less. Once the value read back
            // is 11 or more, resetLaunchCount is called. Since olaunchesCount is static, it keeps
            // its value across activity recreations in the same process. AppRater reads it later
            // in onCreate, and any exception here leaves it unchanged.
            if (olaunchesCount <= 10){
                LaunchesCount.getInstance(getApplicationContext()).incrementLaunchCount();
                olaunchesCount = LaunchesCount.getInstance(getApplicationContext()).getLaunchCount();
            }

            if (olaunchesCount >= 11){
                LaunchesCount.getInstance(getApplicationContext()).resetLaunchCount();
            }
        }catch (Exception ign){}

        // Must be found before PonCampanita below, which uses fab without a null check.
        fab = this.findViewById(R.id.fab);

        // The count is loaded first, then the icon is chosen from it.
        VerificaFileCampanita();
        PonCampanita();

        // Verifica perfil local
        VerificaPerfilLocal();

        // Rate google play
        AppRater.app_launched(this);

        // Login Facebook
        callbackManager =  CallbackManager.Factory.create();

        // Broadcast
        IntentFilter mFilter = new IntentFilter("mx.nortavel.frame.RESPONSEFCM");
        // Intents sent for this action must also carry the default category to match the filter.
        mFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // this action to it. Older releases use the overload without flags. Both paths are undone
        // in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApiLevelHelper.registerReceiverWithFlags(MainActivity.this, mBroadcastReceiver, mFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, mFilter);
        }

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26. Calling createNotificationChannel again with an existing
            // ID and the same values does nothing, so running it on every start is harmless. Low
            // importance means the notifications make no sound.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = (NotificationManager) ApiLevelHelper.getSystemService(this, NotificationManager.class);
            notificationManager.createNotificationChannel(ApiLevelHelper.createChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Handle possible data accompanying notification message.
        if (getIntent().getExtras() != null) {
            // Each extra is only logged; nothing here is stored or acted upon.
            for (String key : getIntent().getExtras().keySet()) {
                // Adquisición de datos
                Object value = getIntent().getExtras().get(key);
                Log.d(TAG, "Key: " + key + " Value: " + value);

            }
        }

        activityResultNotification =
                registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {

                        // Each entry overwrites the flag, so with several permissions the last
                        // value iterated decides. showAlertNotification asks for a single
                        // permission, so the map has one entry.
                        for (Boolean isGranted : result.values()) {
                            if (isGranted) {
                                // Permission is granted
                                isPermissionNotification[0] = true;
                            } else {
                                // Permission is denied
                                isPermissionNotification[0] = false;
                            }
                        }
                    }
                });

        // Has to come after the registration just above. On releases before API 33 it does
        // nothing.
        showAlertNotification();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does the default
        // handling run, popping the fragment back stack or finishing the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The settings item stays in the inflated menu but is never shown.
        MenuItem mHistory = menu.findItem(R.id.action_settings);
        mHistory.setVisible(false);

        // Builds the drawer list here as well, so it is populated without waiting for the first
        // opening.
        CreaMenu();
        return true;
    }

    @SuppressLint("ResourceType")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends plain text through a chooser. Every item, share included, ends in the super call,
        // whose result is returned.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "nortaVel");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\nPermíteme recomendarte esta App, nortaVel, te ayudará a recordar los días que no circulas y el calendario de verificación.\n\nhttp://www.app-share.example/Share/nortaVel/\n\n");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Elige uno"));
        }

        return super.onOptionsItemSelected(item);
    }

    /***
     * Slide menu item click listener
     **/

    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @SuppressLint("ResourceType")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The row position goes to displayView unchanged. Its switch cases must follow the row
            // order of the nav_drawer_itemsMenu array.
            displayView(position);
        }
    }

    // Despliega el MENU
    private void CreaMenu() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.list_slidermenu);

        // Titles and icons come from two parallel arrays read at the same index. A missing icon at
        // some index yields -1 from getResourceId.
        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_itemsMenu);
        TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_iconsMenu);

        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

        // Only the row at index 8 is flagged for highlighting; in displayView that position opens
        // PerfilFragment.
        boolean bResaltoMenu = false;
        for (int i = 0; i < navMenuTitles.length; i++) {

            bResaltoMenu = false;

            if(i==8){
                bResaltoMenu = true;
            }

            navDrawerItems.add(new NavDrawerItem(navMenuTitles[i], navMenuIcons.getResourceId(i, -1),"", bResaltoMenu));
        }

        // The TypedArray must be recycled once all icon IDs are read and must not be used
        // afterwards.
        navMenuIcons.recycle();

        // setting the nav drawer list adapter
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // Poniendo adapter
        NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        // A new adapter and click listener replace the previous ones on each call.
        mDrawerList.setAdapter(adapter);
    }

    /**
     * First resets the header to a default: home images, hidden picture, transparent expanded
     * title. The switch then adjusts it per option. An unknown value keeps just the defaults. For
     * example, "" hides name and picture, slides the app bar away with VerAppBar(false), and
     * blocks dragging with toolbarEstatico(false).
     */
    public static void showImageHome(String nbOptionMenu) {

        _imgHome.setVisibility(View.VISIBLE);
        _imgName.setVisibility(View.VISIBLE);
        _imgPic.setVisibility(View.INVISIBLE);
        _imgLogo.setVisibility(View.VISIBLE);

        _imgHome.setImageResource(R.drawable.home);
        _imgLogo.setImageResource(R.drawable.logo_home);

        // Uses the system's transparent colour so the expanded title does not show. Two options
        // below switch it to white.
        _toolbarHome.setExpandedTitleColor(Resources.getSystem().getColor(android.R.color.transparent));

        switch (nbOptionMenu){
            case "":
                _imgName.setVisibility(View.GONE);
                _imgPic.setVisibility(View.GONE);
                VerAppBar(false);
                toolbarEstatico(false);
                break;

            case "nav_home":
                VerAppBar(true);
                if(fab!=null){ShowFab(true);}
                break;

            case "nav_configuracion":
                _imgName.setVisibility(View.GONE);
                _imgPic.setVisibility(View.GONE);
                // Clears the logo background so the profile image shows without it.
                _imgLogo.setBackground(null);
                _imgLogo.setImageResource(R.drawable.img_perfil);
                _imgHome.setImageResource(R.drawable.background_home);
                _toolbarHome.setExpandedTitleColor(Resources.getSystem().getColor(android.R.color.white));
                VerAppBar(true);
                toolbarEstatico(true);
                break;

            case "nav_onclick":
                _imgName.setVisibility(View.GONE);
                _imgPic.setVisibility(View.GONE);
                _imgHome.setImageResource(R.drawable.fondo_onclick);
                _toolbarHome.setExpandedTitleColor(Resources.getSystem().getColor(android.R.color.white));
                VerAppBar(true);
                toolbarEstatico(true);
                break;

            default:
                break;
        }

    }

    /**
     * Installs a drag callback whose canDrag returns estado: true lets the user drag the app bar,
     * false blocks it. Nothing happens if the layout params or the behavior are not available yet.
     */
    public static void toolbarEstatico(boolean estado) {

        if (_AppbarHome.getLayoutParams() != null) {
            CoordinatorLayout.LayoutParams layoutParams_ab_bien = (CoordinatorLayout.LayoutParams) _AppbarHome.getLayoutParams();
            AppBarLayout.Behavior behaviour_ab_bien = (AppBarLayout.Behavior) layoutParams_ab_bien.getBehavior();

            if (behaviour_ab_bien != null) {
                behaviour_ab_bien.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return estado;
                    }
                });
                layoutParams_ab_bien.setBehavior(behaviour_ab_bien);
            }
        }

    }

    // Verifica la APPBAR_HOME
    public static void VerAppBar(Boolean verApp){

        // Picks a target offset in pixels: 900 for true, -900 for false. The animation always
        // starts from 0, so the bar moves from its rest position down or up.
        int AppBarElevation = 0;

        if(verApp==true){
            AppBarElevation = 900;
        }else{
            AppBarElevation = -900;
        }


        // Unlike toolbarEstatico, this cast has no null check, so _AppbarHome must be laid out
        // inside a CoordinatorLayout before this is called.
        CoordinatorLayout.LayoutParams layoutParams =(CoordinatorLayout.LayoutParams) _AppbarHome.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior != null) {
            // Created without values; setIntValues below supplies 0 and the target before start.
            ValueAnimator valueAnimator = ValueAnimator.ofInt();
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Moves the bar by the animated amount on each frame. requestLayout makes the
                    // coordinator place it again.
                    behavior.setTopAndBottomOffset((int) animation.getAnimatedValue());
                    _AppbarHome.requestLayout();
                }
            });
            valueAnimator.setIntValues(0, AppBarElevation);
            // Runs for 400 ms; the decelerate interpolator slows the motion toward the target
            // offset.
            valueAnimator.setDuration(400);
            valueAnimator.start();
        }
    }

    /**
     * Diplaying fragment view for selected nav drawer list item
     * */
    private void displayView(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;

        // Cases that build a fragment reach the replacement below. Cases that start an activity or
        // open a browser leave fragment null and end in the log branch.
        switch (position) {

        case 0:
            // Home
            fragment = new HomeFragment();
            break;


        case 1:
            // Mis autos
            if(nortaVelVariables.usuario.isEmpty()){
                fragment = new SesionFragment();
            }else{
                Intent myIntent = new Intent(MainActivity.this, AutosFragment.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(myIntent);
            }
            break;

        case 2:
            // Mapas y Verificentros
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) { // ninguno es concedido
                if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) { // si necesita una explicación
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    // The sheet shares the confirmation layout; title, question and both buttons
                    // are filled in below.
                    dialog.setContentView(R.layout.nortavel_actionsheet_confirma);

                    TextView txtTituloActionSheet = dialog.findViewById(R.id.txtTitulo);
                    TextView txtPreguntaActionSheet = dialog.findViewById(R.id.txtPregunta);
                    Button btnNo = dialog.findViewById(R.id.btnNo);
                    Button btnSi = dialog.findViewById(R.id.btnSi);
                    txtTituloActionSheet.setText("nortaVel / Verificentros");
                    txtPreguntaActionSheet.setText("Para poder visualizar los mapas, es necesario obtener tu ubicación actual. Requerimos que otorgues los permisos necesarios en tu dispositivo.");

                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Declining only closes the sheet and explains by toast; no permission
                            // request is made.
                            Toast.makeText(v.getContext(), "Para poder visualizar los mapas, se requiere que otorgues los permisos en tu dispositivo.", Toast.LENGTH_LONG).show();
                        }
                    });

                    btnSi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                                // The sheet is dismissed first, then the request is made. Its
                                // outcome arrives in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                            } catch (Exception e) {
                                Toast.makeText(v.getContext(), e.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    // Animation, full width and bottom gravity are set on the window before show,
                    // so the sheet slides up from the bottom edge.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.show();
                } else { // no explanation due: ask at once (the answer comes with code 222)
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
            }
            else { // permisos concedidos
                Intent myIntent = new Intent(MainActivity.this, MapasPagerActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(myIntent);
            }
            break;

        case 3:
            // Calendarios
            Intent myIntent = new Intent(MainActivity.this, CalendariosPagerActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            break;

        case 4:
            // Notificaciones fragment
            fragment = new NotificacionesFragment();
            break;

        case 5:
            // Mis multas CDMX
            openView("https://data.finanzas.cdmx.gob.mx/sma/Consultaciudadana/");
            break;

        case 6:
            // Mis multas EDOMEX
            openView("http://infracciones.edomex.gob.mx/");
            break;

        case 7:
            // Servicios
            Intent _servicios = new Intent(MainActivity.this, ServiciosActivity.class);
            // Opens the services screen as its own activity, again without a transition.
            _servicios.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(_servicios);
            break;

        case 8:
            // Perfil
            fragment = new PerfilFragment();
            break;

        case 9:
            // onClick Ofertas
             fragment = new OnclickFragment();

            break;

        default:
            break;
        }

        // Closes the drawer after any choice, including choices that start another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Added to the back stack, so back returns to the previous content.
            fragmentManager.beginTransaction().replace(R.id.content_main, fragment).addToBackStack(null).commit();

        } else {
            // error in creating fragment
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    // Muestra el navegador en la pantalla
    private void openView (String URL){
        // Any failure, such as no installed app handling ACTION_VIEW for the URI, becomes a
        // generic toast instead of a crash.
        try{

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(URL));
            startActivity(i);
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills nortaVelVariables from "loginVerifica" (MODE_PRIVATE). Identity keys are
     * loaded only when no user is in memory, so a user already set in this process is kept.
     * nortaVelVariables.usuario must be non-null. Every exception is swallowed.
     */
    private void VerificaPerfilLocal() {
        // INICIO verificar PERFIL local
        try {
            SharedPreferences settings = getSharedPreferences("loginVerifica", Context.MODE_PRIVATE);

            // Obtenemos datos almacenados en el Perfil LOCAL
            nortaVelVariables.hoyNCircula = settings.getString("NO_CIRCULA", null);
            nortaVelVariables.mesVerifica1 = settings.getString("MES_VERIFICA1", null);
            nortaVelVariables.mesVerifica2 = settings.getString("MES_VERIFICA2", null);
            nortaVelVariables.primeraVez = settings.getString("PRIMERA_VEZ", null);

            if(nortaVelVariables.usuario.isEmpty()) {
                nortaVelVariables.primeraVez = settings.getString("PRIMERA_VEZ", null);

                // Each identity key is copied only if present, so a missing key leaves the current
                // in-memory value in place rather than writing null.
                if(settings.contains("ID_EMAIL")){
                    nortaVelVariables.usuario = settings.getString("ID_EMAIL", null);
                }

                if(settings.contains("ID_FACEBOOK")){
                    nortaVelVariables.idFB = settings.getString("ID_FACEBOOK", null);
                }

                if(settings.contains("ID_GMAIL")){
                    nortaVelVariables.idGMAIL = settings.getString("ID_GMAIL", null);
                }

                if(settings.contains("ID_REG")){
                    nortaVelVariables.idReg = settings.getString("ID_REG", null);

                }

                if(settings.contains("ID_APP")){
                    nortaVelVariables.idApp = settings.getString("ID_APP", null);

                }

                if(settings.contains("NU_AUTOS")){
                    nortaVelVariables.nuAutos = settings.getString("NU_AUTOS", null);

                }
            }

            // Starts the asynchronous token request and returns at once; the server registration
            // happens later on worker threads.
            new executeThreadRegistroFCM().sendInformation(nortaVelVariables.usuario);
            // Checks the stored registration in the SesionFragment preferences and logs its user,
            // version and expiry.
            getRegistrationId(getApplication().getApplicationContext());

        } catch (Exception ign) {
        }
        // FIN verificar PERFIL local
    }

    // GCM
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_USER = "user";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_EXPIRATION_TIME = "onServerExpirationTimeMs";
    /**
     * 1000 × 3600 × 24 × 30 × 3 = 7,776,000,000 ms, which is 90 days. The L suffix keeps the
     * product in long, because it exceeds the int range.
     */
    private static final long EXPIRATION_TIME_MS = 1000L * 3600 * 24 * 30 * 3;

    /**
     * Returns the stored token only if it is non-empty, was saved under the current app version,
     * and has not passed its expiry; every other case returns "". For example, a token saved under
     * version code 5 while version 6 runs gives "".
     */
    private String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SesionFragment", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registro GCM no encontrado.");
            return "";
        }

        // Checa si la versión de la app cambió, o si expiró la instalación
        String registeredUser = prefs.getString(PROPERTY_USER, "user");

        // The MIN_VALUE default makes a missing entry fail the comparison with the installed
        // version code.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // The -1 default means a token saved without an expiry counts as expired, since the
        // current time is always greater.
        long expirationTime = prefs.getLong(PROPERTY_EXPIRATION_TIME, -1);
        // Formats the expiry only for the log line; the checks below compare raw milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String expirationDate = sdf.format(new Date(expirationTime));

        Log.d(TAG, "Registro GCM encontrado (usuario=" + registeredUser + ", version=" + registeredVersion + ", expira=" + expirationDate + ")");
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Log.d(TAG, "Nueva versión de la aplicación.");
            return "";

        } else if (System.currentTimeMillis() > expirationTime) {
            Log.d(TAG, "Registro GCM expirado.");
            return "";
        }
        return registrationId;
    }

    /**
     * Writes the four keys that getRegistrationId checks, to the same preferences file. The expiry
     * is now plus 90 days, and apply writes to disk asynchronously.
     */
    private void setRegistrationId(Context context,  String user, String registrationId) {

        SharedPreferences prefs = context.getSharedPreferences("SesionFragment", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(PROPERTY_USER, user);
        prefsEditor.putString(PROPERTY_REG_ID, registrationId);
        prefsEditor.putInt(PROPERTY_APP_VERSION, appVersion);
        long expirationTime = System.currentTimeMillis() + EXPIRATION_TIME_MS;
        prefsEditor.putLong(PROPERTY_EXPIRATION_TIME, expirationTime);
        prefsEditor.apply();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager() .getPackageInfo(context.getPackageName(), 0);

            // PackageInfoCompat also reads the version code on older releases; the long value is
            // narrowed to int to match the stored int.
            return (int) PackageInfoCompat.getLongVersionCode(packageInfo);
        }
        catch (final PackageManager.NameNotFoundException e) {
            // Not finding its own package is treated as unrecoverable and rethrown as an unchecked
            // exception.
            throw new RuntimeException("Error al obtener versión: " + e);

        }
    }

    /**
     * Saves only ID_REG and ID_APP, in the loginVerifica file that VerificaPerfilLocal reads. The
     * next start therefore picks up the confirmed token and the server version.
     */
    private void GuardaPerfilLocal() {
        // Inicio Guarda perfil LOCAL
        SharedPreferences settings = getApplication().getApplicationContext().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Guarda perfil local
        editor.putString("ID_REG", nortaVelVariables.idReg);
        editor.putString("ID_APP", nortaVelVariables.idApp);

        // Commit the edits
        editor.apply();

        // Fin Guarda perfil LOCAL
    }

    /**
     * The count is kept as a string under nu_campanita in countNotifications. A missing key, or
     * text that does not parse such as "3a", yields 0.
     */
    private void VerificaFileCampanita(){
        iCampanita = 0;

        try {
            SharedPreferences settings = getSharedPreferences("countNotifications", Context.MODE_PRIVATE);

            // Obtenemos datos almacenados en el archivo local
            if(settings.contains("nu_campanita")){
                iCampanita = Integer.parseInt(settings.getString("nu_campanita", null));
            }else{
                iCampanita = 0;
            }

        } catch (Exception ign) {
            iCampanita = 0;
        }
    }

    /**
     * Always shows the fab, then picks an icon. Counts 0 to 5 each have their own drawable; any
     * other value, negatives included, uses campana_not5mas. For example, 7 gives campana_not5mas.
     * The click listener is attached again on every call.
     */
    private void PonCampanita() {

        ShowFab(true);

        switch (iCampanita){
            case 0:
                fab.setImageResource(R.drawable.campana_0);
                break;

            case 1:
                fab.setImageResource(R.drawable.campana_not1);
                break;

            case 2:
                fab.setImageResource(R.drawable.campana_not2);
                break;

            case 3:
                fab.setImageResource(R.drawable.campana_not3);
                break;

            case 4:
                fab.setImageResource(R.drawable.campana_not4);
                break;

            case 5:
                fab.setImageResource(R.drawable.campana_not5);
                break;

            default:
                // case mas de 5 notificaciones
                fab.setImageResource(R.drawable.campana_not5mas);
                break;
        }

        // A tap opens NotificacionesFragment on the back stack, the same screen as drawer position
        // 4.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Opening your Notification", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                Fragment fragment = new NotificacionesFragment();

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.content_main, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

    }

    /**
     * fab must already have been assigned by onCreate; no null check happens here.
     */
    public static void ShowFab(boolean verFab){

        if(verFab==true){
            fab.setVisibility(View.VISIBLE);
        }else{
            fab.setVisibility(View.GONE);
        }

    }

    // Actualizar APP
    public static void showDialogVersion(Context mContext) {
        // A full-screen dialog using AppTheme. It shows nortaVelVariables.idApp, which
        // executeSendFCM fills with the version returned by the server.
        final Dialog dialog = new Dialog(mContext, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Poniendo actionsheet
        dialog.setContentView(R.layout.nortavel_actionsheet_actualizar);

        // Asignando valores
        TextView txtPregunta = dialog.findViewById(R.id.lblPregunta);
        TextView txtLblVersion = dialog.findViewById(R.id.lblVersionUpdate);
        LinearLayout btnNo = dialog.findViewById(R.id.btnNo);
        Button btnSi = dialog.findViewById(R.id.btnSi);

        txtLblVersion.setText(nortaVelVariables.idApp);
        txtPregunta.setText("Conoce las nuevas\nmejoras en la aplicación\ny sigue disfrutando.");

        btnSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page, then closes the dialog.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mx.nortavel.frame")));
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only closes the dialog; nothing is stored, so it can appear again
                // after a later registration.
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

    }

    /***********************************
     * Obtiene el token FCM y lo manda registrar en el servidor
     */
    private class executeThreadRegistroFCM {
        /**
         * Runs the work on a one-off single-thread executor. Calling shutdown right after execute
         * lets the queued task finish and the thread end.
         */
        public void sendInformation(String... params) {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    doInBackgroundWorkOnPost();
                }

            });
            executor.shutdown();
        }

        /**
         * getToken is itself asynchronous, so this returns "EX" as soon as the request is queued.
         * The token arrives later in onComplete, which Task listeners run on the main thread. "ER"
         * means only that queuing threw.
         */
        public String doInBackgroundWorkOnPost() {
            String dataCuenta;
            try {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // On failure the exception is logged and registration stops; the
                                // stored values stay as they were.
                                if (!task.isSuccessful()) {
                                    Log.d(TAG, "ERROR FCM:", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();

                                Log.d(TAG, "Registrado en GCM.");
                                // The token is kept in memory first. It is persisted only after
                                // the server confirms it in executeSendFCM.
                                nortaVelVariables.idReg = token;

                                // Passes the user and then the token; executeSendFCM reads them by
                                // position.
                                new executeSendFCM().sendInformation(nortaVelVariables.usuario, nortaVelVariables.idReg);

                            }
                        });

                dataCuenta = "EX";

            } catch (Exception ign) {
                Log.d(TAG, "Error registro en GCM:" + ign.getMessage());
                dataCuenta = "ER";
            }

            return dataCuenta;
        }

    }

    // Manda el registro FCM del usuario al servidor.
    private class executeSendFCM {
        /**
         * Does the network call on a fresh worker thread. A Handler on the main looper then passes
         * the result to onPostExecuteWork, which may show a dialog and so must run on the UI
         * thread.
         */
        public void sendInformation(String... params) {

            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // params[1] is the token; index order matches the call in
                    // executeThreadRegistroFCM.
                    final String dataCuenta = doInBackgroundWork(params[0], params[1]);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(dataCuenta);
                        }
                    });

                }
            });
            executor.shutdown();
        }

        /**
         * Builds a GET request whose xmlparam is an XML document: action R, the email, the trimmed
         * token, the platform and the installed versionName. Uri.encode escapes the appended part,
         * including its angle brackets.
         */
        public String doInBackgroundWork(String p1, String p2) {
            String dataCuenta = "ER";

            try {

                URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/ActualizaUsuarioRegID?xmlparam=<root><accion>R</accion>";
                String param = "<ID_EMAIL>" + nortaVelVariables.usuario + "</ID_EMAIL><ID_REG>" + p2.trim() + "</ID_REG>" + "<NB_PLATAFORMA>Android</NB_PLATAFORMA>" + "<ID_APP>" + getApplication().getApplicationContext().getPackageManager().getPackageInfo(getApplication().getApplicationContext().getPackageName(), 0).versionName + "</ID_APP></root>";
                String urlCompleta = URL + Uri.encode(param);

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(urlCompleta);
                Document doc = parser.getDomElement(xml);

                // primer elemento EXISTE de la respuesta
                Element e = (Element) doc.getElementsByTagName("EXISTE").item(0);
                String existe = parser.getValue(e, "ST_EXISTE");
                String versionApp = parser.getValue(e, "ID_APP");

                // On "S", the token and server version go to memory, to the SesionFragment
                // preferences through setRegistrationId, and to loginVerifica through
                // GuardaPerfilLocal. The result then becomes "EX". Any other answer, or any
                // exception, leaves "ER".
                if (existe.equals("S")) {
                    Log.d(TAG, "Registrado en mi servidor.");
                    nortaVelVariables.idReg = p2;
                    nortaVelVariables.idApp = versionApp;

                    setRegistrationId(getApplication().getApplicationContext(), nortaVelVariables.usuario, p2);

                    GuardaPerfilLocal();
                    dataCuenta = "EX";

                } else {
                    Log.d(TAG, "Error registro en mi servidor 1:");
                }
            } catch (Exception ign) {
                ign.printStackTrace();
                Log.d(TAG, "Error registro en mi servidor: " + ign.getCause() + " || " + ign.getMessage());
            }
            return dataCuenta;
        }

        /**
         * Runs on the main thread. The update dialog opens only after a confirmed registration,
         * and only when the server version is non-empty and differs from the installed
         * versionName. For example, "2.1" against "2.0" shows it, while equal strings do not. Any
         * exception is ignored.
         */
        public void onPostExecuteWork(String dataCuenta) {
            try{
                if (dataCuenta.equals("EX")) {
                    if(!nortaVelVariables.idApp.isEmpty()){
                        if(!nortaVelVariables.idApp.equals(getApplication().getApplicationContext().getPackageManager().getPackageInfo(getApplication().getApplicationContext().getPackageName(), 0).versionName)){
                            MainActivity.showDialogVersion(MainActivity.this);
                        }
                    }

                }
            } catch (Exception ign){

            }
        }

    }

    /**
     * Refreshes the bell on each return to the screen, so a count that changed while the activity
     * was in the background shows up. The null check skips this if fab has not been assigned.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (fab != null) {
            VerificaFileCampanita();
            PonCampanita();
        }
    }

    // Rate in PlayStore
    public static class AppRater {
        private final static String APP_TITLE = "nortaVel";
        private final static String APP_NAME = "mx.nortavel.frame";

        /**
         * Waiting period measured from the stored first-launch time.
         */
        private static final int DAYS_UNTIL_PROMPT = 10;//Min number of days
        private static final int LAUNCHES_UNTIL_PROMPT = 10;//Min number of launches

        /**
         * Two separate triggers can show the dialog, both on the same start: a launch count of
         * exactly 10, and at least 10 days since the stored first-launch time. A stored
         * dontshowagain stops both. After the dialog shows on the day trigger, the time is reset
         * to 0, so the next start records a new first launch.
         */
        public static void app_launched(Context mContext) {
            SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);

            final SharedPreferences.Editor editor = prefs.edit();

            //Si el usuario no desea verlo más, debemos salir de la función
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }

            // Compared with olaunchesCount, which onCreate updates before calling this.
            if (MainActivity.olaunchesCount == 10) {
                showRateDialog(mContext, editor);
                bShowDialogVerApp = false;
            }

            // Obtenemos la fecha del primer lanzamiento
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            final Long date_hoy = System.currentTimeMillis();

            // 0 means no first launch has been recorded yet, either at the start or after a reset
            // below.
            if (date_firstLaunch == 0) {
                date_firstLaunch = date_hoy;
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Esperamos un número minimo de días para que se muestre el dialog
            if (date_hoy >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, which still fits in int before it is
                // added to the long.
                showRateDialog(mContext, editor);
                // Reseteamos la fecha
                editor.putLong("date_firstlaunch", 0);
            }

            // One apply saves the first-launch changes. The rate button later commits
            // dontshowagain through this same editor.
            editor.apply();
        }

        /**
         * Not cancelable, so back and outside taps do not close it; only the two buttons do.
         * Rating opens the store and stores dontshowagain, while remind-later only closes the
         * dialog.
         */
        public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
            final Dialog dialog = new Dialog(mContext, R.style.AppTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.nortavel_dialog_califica);
            dialog.setCancelable(false);

            // Poniendo el texto.
            TextView lblTexto = dialog.findViewById(R.id.txtDesc);
            Button btnCalifica = dialog.findViewById(R.id.btnCalifica);
            Button btnRecordar = dialog.findViewById(R.id.btnRecordar);
            lblTexto.setText("Ayudanos a seguir mejorando, Si estás disfrutando de nortaVel, por favor toma tu tiempo para calificarla. ¡Gracias!");

            btnCalifica.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mx.nortavel.frame")));

                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        // commit writes at once, before the dialog is dismissed.
                        editor.commit();
                    }

                    dialog.dismiss();
                }
            });

            btnRecordar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.txtholograma_actionsheet_actualizar);
            dialog.show();
        }

    }

    // NOTIFICATION PERMISSION
    private void showAlertNotification() {
        // Check if the Android Version is greater than Tiramisu
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33; earlier releases ask
            // nothing here. The answer reaches the callback registered in onCreate.
            activityResultNotification.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
        }
    }

    // Maneja respuesta del permiso del usuario
    @Override
    public void onRequestPermissionsResult(int requestCode , String permissions[] , int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Home's request (code 111) and the maps entry's (code 222) are handled; a grant to the
        // maps entry opens the maps. An empty grantResults means the request was cancelled.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE || requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                // permission denied
                Toast.makeText(getApplicationContext(), "Para poder visualizar los mapas, se requiere que otorgues los permisos en tu dispositivo.", Toast.LENGTH_LONG).show();

            } else if (grantResults.length > 0 && requestCode == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
                // Re-enters displayView with the maps position. With the permission now granted,
                // it starts MapasPagerActivity.
                displayView(2);
            }
            return;
        }
    }

    // Login Facebook
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to callbackManager so that the Facebook login flow can
        // complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        try{
            // Pairs with the registration in onCreate. The catch covers a receiver that is no
            // longer registered, for which unregisterReceiver throws.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e){
            Log.println(Log.INFO,"Tag","Error" + e.getMessage());
        }
        super.onDestroy();
    }

}
