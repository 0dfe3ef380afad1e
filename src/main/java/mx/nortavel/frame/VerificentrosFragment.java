/*
 * Shows one verification centre: its name and address, a picture chosen by its id, and a list of
 * comments fetched from a web service, and it lets the user post a new comment with a star score.
 * onCreate wires the views and one shared progress dialog, then cargaImgVerificentro picks the
 * picture and starts the comment query. Each request runs on its own single-thread executor and
 * posts its result back to the main looper. Posting goes through an in-activity dialog whose
 * rating listener writes the static score. A successful send closes that dialog and reloads the
 * list. The static URL, CalificacionV and sitesListComentarios fields, plus the otxtComentarioV
 * field, are shared by these steps.
 */
package mx.nortavel.frame;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.adapters.CustomBaseAdaptercomentarios;
import mx.nortavel.utilerias.XMLParseComentarios;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XmlValuesComentarios;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This activity shows the detail of one verification centre. It takes the title, address and id
 * from the static fields of nortaVelVariables, lists the centre's comments, and lets the user add
 * a rated comment.
 */
public class VerificentrosFragment extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until the add-comment dialog is first opened. The send task's constructor reads its
     * text, so that task is only started from the dialog's accept button, after this has been
     * assigned.
     */
    EditText otxtComentarioV;

    ListView olistC;

    ImageView ofotoverificentro;

    TextView otxttitulo;

    TextView otxtDireccionD;

    /**
     * Static and shared by both request methods. Each one overwrites it just before building its
     * request, so its value only means something inside the method that last set it.
     */
    static String URL = "";

    /**
     * Written only by the rating listener and read on the worker thread when a comment is sent.
     * Being static, it outlives the dialog and the activity. A new dialog whose bar is never
     * touched sends the score left by an earlier dialog, or the initial value if no bar was ever
     * changed.
     */
    static String CalificacionV="";

    /**
     * Set by ConsultaComentario to the parsed list, or to null when the fetch or parse fails.
     * Because it is static, a later load replaces what an earlier one stored.
     */
    public static List<XmlValuesComentarios> sitesListComentarios;

    /**
     * One dialog instance serves both background tasks. Each task's constructor shows it and each
     * task's main-thread step dismisses it; onDestroy dismisses it as well.
     */
    ProgressDialog progressDialog;

    Button obtnAgregarCo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.nortavel_fragment_verificentros);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        // With home-as-up enabled, a tap on this arrow arrives in onOptionsItemSelected as
        // android.R.id.home, which closes the screen.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View view = getSupportActionBar().getCustomView();
        // The title is set on the custom action-bar view, because the default title display is
        // replaced by R.layout.nortavel_action_bar.
        TextView textview = (TextView) view.findViewById(R.id.BarTitle);
        textview.setText("Verificentros / Detalle");

        otxttitulo=(TextView) findViewById(R.id.txtTituloDetalle);
        otxtDireccionD=(TextView) findViewById(R.id.txtDireccionDetalle);
        ofotoverificentro = (ImageView) findViewById(R.id.fotoverificentro);

        obtnAgregarCo=(Button) findViewById(R.id.btnAgregarCo);

        olistC = (ListView) findViewById(R.id.listComentarios);

        // The texts are copied once at creation. Later changes to nortaVelVariables are not shown
        // until the activity is created again.
        otxttitulo.setText(nortaVelVariables.NombreV);
        otxtDireccionD.setText(nortaVelVariables.DireccionV);

        // prepare the progress dialog

        progressDialog= new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage("Procesando...");

        // The user can't dismiss the dialog with back or an outside tap. It only goes away when a
        // task's post step, or onDestroy, dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The activity itself is the click listener; onClick tells the sources apart by view id.
        obtnAgregarCo.setOnClickListener(this);

        // Must stay after the progress dialog is built. This call ends by starting the comment
        // query, whose constructor shows that dialog at once.
        cargaImgVerificentro();
    }

    @Override
    protected void onDestroy() {
        // A request may still be running (e.g. on rotation): its progress dialog goes with this
        // activity instead of leaking its window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow set up in onCreate by finishing the activity; any other item goes
        // to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try{
            // Only the add-comment button is handled. Clicks from any other view match no case and
            // do nothing.
            switch (v.getId()) {
                case  R.id.btnAgregarCo:
                    try {
                        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        // The dialog takes 90% of the screen width and 80% of its height,
                        // truncated to whole pixels. For a 1080x1920 screen that is (int) 972.0 =
                        // 972 by (int) 1536.0 = 1536.
                        int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.9);
                        int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.8);
                        final Dialog dialog = new Dialog(this);
                        // A window feature must be requested before content is added, so this call
                        // has to come before setContentView.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.nortavel_fragment_agregarcomentario);
                        ImageButton obtnCancelar;
                        Button obtnAceptar;
                        obtnCancelar = (ImageButton)dialog.findViewById(R.id.btnCerrar);
                        obtnAceptar = (Button)dialog.findViewById(R.id.btnAceptarComentario);
                        RatingBar ratingbar=dialog.findViewById(R.id.Rtb1);
                        // The field is reassigned each time the dialog opens. The send task
                        // reads the text from whichever dialog was opened last.
                        otxtComentarioV=dialog.findViewById(R.id.txtComentarioV);

                        // stars (0-5) are sent as a 0-10 score
                        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            // Ratings are compared as exact floats, and fromUser is not checked. A
                            // value that is not a whole number, such as 2.5, matches no branch and
                            // leaves CalificacionV as it was. A value set by code counts the same
                            // as a user tap.
                            public void onRatingChanged(RatingBar ratingBar, float rating,
                                                        boolean fromUser) {

                                if(rating==0)
                                {
                                    CalificacionV="0";
                                }
                                else if(rating==1)
                                {
                                    CalificacionV="2";
                                }
                                else if(rating==2)
                                {
                                    CalificacionV="4";
                                }
                                else if(rating==3)
                                {
                                    CalificacionV="6";
                                }
                                else if(rating==4)
                                {
                                    CalificacionV="8";
                                }
                                else if(rating==5)
                                {
                                    CalificacionV="10";
                                }

                            }
                        });

                        obtnCancelar.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Closing without sending keeps CalificacionV as set, and that
                                // value is reused by the next dialog.
                                dialog.dismiss();
                            }
                        });

                        obtnAceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                //Validation
                                if(otxtComentarioV.getText().toString().trim().equals("")){
                                    otxtComentarioV.setError("Escriba un comentario");
                                    otxtComentarioV.requestFocus();
                                    return;
                                }

                                // The task's constructor runs here on the main thread, taking the
                                // text and showing the progress dialog. The add-comment dialog is
                                // passed along so it stays open until the server reports success.
                                new executeThreadEnviaComentario(dialog).sendinformation();
                            }
                        });

                        Window window = dialog.getWindow();
                        // The animation style is written into the window attributes before show(),
                        // so it already applies to the opening transition.
                        window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                        // Setting the window size after setContentView overrides the size the
                        // layout would otherwise get, giving the computed 90% by 80% box.
                        window.setLayout(dialogWindowWidth, dialogWindowHeight);
                        window.setGravity(Gravity.CENTER);
                        dialog.show();

                    } catch (Exception ex) {
                        // A failure while building or showing the dialog is reported as a toast
                        // with the exception text instead of ending the activity.
                        Toast.makeText(VerificentrosFragment.this, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }catch(Exception ex){
            // The outer catch covers the switch itself, so any exception escaping the inner block
            // also ends in a toast.
            Toast.makeText(VerificentrosFragment.this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void cargaImgVerificentro(){

        // Matches the id as an exact string, so "1" through "171" select drawables v1 through
        // v171. Any other value, such as "01", " 5" or "172", sets no image, and the view keeps
        // whatever the layout gives it. nortaVelVariables.id must not be null here, since equals
        // is called on it.
        if (nortaVelVariables.id.equals("1")) {
            ofotoverificentro.setImageResource(R.drawable.v1);
        }
        else if (nortaVelVariables.id.equals("2")) {
            ofotoverificentro.setImageResource(R.drawable.v2);
        }
        else if (nortaVelVariables.id.equals("3")) {
            ofotoverificentro.setImageResource(R.drawable.v3);
        }
        else if (nortaVelVariables.id.equals("4")) {
            ofotoverificentro.setImageResource(R.drawable.v4);
        }
        else if (nortaVelVariables.id.equals("5")) {
            ofotoverificentro.setImageResource(R.drawable.v5);
        }
        else if (nortaVelVariables.id.equals("6")) {
            ofotoverificentro.setImageResource(R.drawable.v6);
        }
        else if (nortaVelVariables.id.equals("7")) {
            ofotoverificentro.setImageResource(R.drawable.v7);
        }
        else if (nortaVelVariables.id.equals("8")) {
            ofotoverificentro.setImageResource(R.drawable.v8);
        }
        else if (nortaVelVariables.id.equals("9")) {
            ofotoverificentro.setImageResource(R.drawable.v9);
        }
        else if (nortaVelVariables.id.equals("10")) {
            ofotoverificentro.setImageResource(R.drawable.v10);
        }
        else if (nortaVelVariables.id.equals("11")) {
            ofotoverificentro.setImageResource(R.drawable.v11);
        }
        else if (nortaVelVariables.id.equals("12")) {
            ofotoverificentro.setImageResource(R.drawable.v12);
        }
        else if (nortaVelVariables.id.equals("13")) {
            ofotoverificentro.setImageResource(R.drawable.v13);
        }
        else if (nortaVelVariables.id.equals("14")) {
            ofotoverificentro.setImageResource(R.drawable.v14);
        }
        else if (nortaVelVariables.id.equals("15")) {
            ofotoverificentro.setImageResource(R.drawable.v15);
        }
        else if (nortaVelVariables.id.equals("16")) {
            ofotoverificentro.setImageResource(R.drawable.v16);
        }
        else if (nortaVelVariables.id.equals("17")) {
            ofotoverificentro.setImageResource(R.drawable.v17);
        }
        else if (nortaVelVariables.id.equals("18")) {
            ofotoverificentro.setImageResource(R.drawable.v18);
        }
        else if (nortaVelVariables.id.equals("19")) {
            ofotoverificentro.setImageResource(R.drawable.v19);
        }
        else if (nortaVelVariables.id.equals("20")) {
            ofotoverificentro.setImageResource(R.drawable.v20);
        }
        else if (nortaVelVariables.id.equals("21")) {
            ofotoverificentro.setImageResource(R.drawable.v21);
        }
        else if (nortaVelVariables.id.equals("22")) {
            ofotoverificentro.setImageResource(R.drawable.v22);
        }
        else if (nortaVelVariables.id.equals("23")) {
            ofotoverificentro.setImageResource(R.drawable.v23);
        }
        else if (nortaVelVariables.id.equals("24")) {
            ofotoverificentro.setImageResource(R.drawable.v24);
        }
        else if (nortaVelVariables.id.equals("25")) {
            ofotoverificentro.setImageResource(R.drawable.v25);
        }
        else if (nortaVelVariables.id.equals("26")) {
            ofotoverificentro.setImageResource(R.drawable.v26);
        }
        else if (nortaVelVariables.id.equals("27")) {
            ofotoverificentro.setImageResource(R.drawable.v27);
        }
        else if (nortaVelVariables.id.equals("28")) {
            ofotoverificentro.setImageResource(R.drawable.v28);
        }
        else if (nortaVelVariables.id.equals("29")) {
            ofotoverificentro.setImageResource(R.drawable.v29);
        }
        else if (nortaVelVariables.id.equals("30")) {
            ofotoverificentro.setImageResource(R.drawable.v30);
        }
        else if (nortaVelVariables.id.equals("31")) {
            ofotoverificentro.setImageResource(R.drawable.v31);
        }
        else if (nortaVelVariables.id.equals("32")) {
            ofotoverificentro.setImageResource(R.drawable.v32);
        }
        else if (nortaVelVariables.id.equals("33")) {
            ofotoverificentro.setImageResource(R.drawable.v33);
        }
        else if (nortaVelVariables.id.equals("34")) {
            ofotoverificentro.setImageResource(R.drawable.v34);
        }
        else if (nortaVelVariables.id.equals("35")) {
            ofotoverificentro.setImageResource(R.drawable.v35);
        }
        else if (nortaVelVariables.id.equals("36")) {
            ofotoverificentro.setImageResource(R.drawable.v36);
        }
        else if (nortaVelVariables.id.equals("37")) {
            ofotoverificentro.setImageResource(R.drawable.v37);
        }
        else if (nortaVelVariables.id.equals("38")) {
            ofotoverificentro.setImageResource(R.drawable.v38);
        }
        else if (nortaVelVariables.id.equals("39")) {
            ofotoverificentro.setImageResource(R.drawable.v39);
        }
        else if (nortaVelVariables.id.equals("40")) {
            ofotoverificentro.setImageResource(R.drawable.v40);
        }
        else if (nortaVelVariables.id.equals("41")) {
            ofotoverificentro.setImageResource(R.drawable.v41);
        }
        else if (nortaVelVariables.id.equals("42")) {
            ofotoverificentro.setImageResource(R.drawable.v42);
        }
        else if (nortaVelVariables.id.equals("43")) {
            ofotoverificentro.setImageResource(R.drawable.v43);
        }
        else if (nortaVelVariables.id.equals("44")) {
            ofotoverificentro.setImageResource(R.drawable.v44);
        }
        else if (nortaVelVariables.id.equals("45")) {
            ofotoverificentro.setImageResource(R.drawable.v45);
        }
        else if (nortaVelVariables.id.equals("46")) {
            ofotoverificentro.setImageResource(R.drawable.v46);
        }
        else if (nortaVelVariables.id.equals("47")) {
            ofotoverificentro.setImageResource(R.drawable.v47);
        }
        else if (nortaVelVariables.id.equals("48")) {
            ofotoverificentro.setImageResource(R.drawable.v48);
        }
        else if (nortaVelVariables.id.equals("49")) {
            ofotoverificentro.setImageResource(R.drawable.v49);
        }
        else if (nortaVelVariables.id.equals("50")) {
            ofotoverificentro.setImageResource(R.drawable.v50);
        }
        else if (nortaVelVariables.id.equals("51")) {
            ofotoverificentro.setImageResource(R.drawable.v51);
        }
        else if (nortaVelVariables.id.equals("52")) {
            ofotoverificentro.setImageResource(R.drawable.v52);
        }
        else if (nortaVelVariables.id.equals("53")) {
            ofotoverificentro.setImageResource(R.drawable.v53);
        }
        else if (nortaVelVariables.id.equals("54")) {
            ofotoverificentro.setImageResource(R.drawable.v54);
        }
        else if (nortaVelVariables.id.equals("55")) {
            ofotoverificentro.setImageResource(R.drawable.v55);
        }
        else if (nortaVelVariables.id.equals("56")) {
            ofotoverificentro.setImageResource(R.drawable.v56);
        }
        else if (nortaVelVariables.id.equals("57")) {
            ofotoverificentro.setImageResource(R.drawable.v57);
        }
        else if (nortaVelVariables.id.equals("58")) {
            ofotoverificentro.setImageResource(R.drawable.v58);
        }
        else if (nortaVelVariables.id.equals("59")) {
            ofotoverificentro.setImageResource(R.drawable.v59);
        }
        else if (nortaVelVariables.id.equals("60")) {
            ofotoverificentro.setImageResource(R.drawable.v60);
        }
        else if (nortaVelVariables.id.equals("61")) {
            ofotoverificentro.setImageResource(R.drawable.v61);
        }
        else if (nortaVelVariables.id.equals("62")) {
            ofotoverificentro.setImageResource(R.drawable.v62);
        }
        else if (nortaVelVariables.id.equals("63")) {
            ofotoverificentro.setImageResource(R.drawable.v63);
        }
        else if (nortaVelVariables.id.equals("64")) {
            ofotoverificentro.setImageResource(R.drawable.v64);
        }
        else if (nortaVelVariables.id.equals("65")) {
            ofotoverificentro.setImageResource(R.drawable.v65);
        }
        else if (nortaVelVariables.id.equals("66")) {
            ofotoverificentro.setImageResource(R.drawable.v66);
        }
        else if (nortaVelVariables.id.equals("67")) {
            ofotoverificentro.setImageResource(R.drawable.v67);
        }
        else if (nortaVelVariables.id.equals("68")) {
            ofotoverificentro.setImageResource(R.drawable.v68);
        }
        else if (nortaVelVariables.id.equals("69")) {
            ofotoverificentro.setImageResource(R.drawable.v69);
        }
        else if (nortaVelVariables.id.equals("70")) {
            ofotoverificentro.setImageResource(R.drawable.v70);
        }
        else if (nortaVelVariables.id.equals("71")) {
            ofotoverificentro.setImageResource(R.drawable.v71);
        }
        else if (nortaVelVariables.id.equals("72")) {
            ofotoverificentro.setImageResource(R.drawable.v72);
        }
        else if (nortaVelVariables.id.equals("73")) {
            ofotoverificentro.setImageResource(R.drawable.v73);
        }
        else if (nortaVelVariables.id.equals("74")) {
            ofotoverificentro.setImageResource(R.drawable.v74);
        }
        else if (nortaVelVariables.id.equals("75")) {
            ofotoverificentro.setImageResource(R.drawable.v75);
        }
        else if (nortaVelVariables.id.equals("76")) {
            ofotoverificentro.setImageResource(R.drawable.v76);
        }
        else if (nortaVelVariables.id.equals("77")) {
            ofotoverificentro.setImageResource(R.drawable.v77);
        }
        else if (nortaVelVariables.id.equals("78")) {
            ofotoverificentro.setImageResource(R.drawable.v78);
        }
        else if (nortaVelVariables.id.equals("79")) {
            ofotoverificentro.setImageResource(R.drawable.v79);
        }
        else if (nortaVelVariables.id.equals("80")) {
            ofotoverificentro.setImageResource(R.drawable.v80);
        }
        else if (nortaVelVariables.id.equals("81")) {
            ofotoverificentro.setImageResource(R.drawable.v81);
        }
        else if (nortaVelVariables.id.equals("82")) {
            ofotoverificentro.setImageResource(R.drawable.v82);
        }
        else if (nortaVelVariables.id.equals("83")) {
            ofotoverificentro.setImageResource(R.drawable.v83);
        }
        else if (nortaVelVariables.id.equals("84")) {
            ofotoverificentro.setImageResource(R.drawable.v84);
        }
        else if (nortaVelVariables.id.equals("85")) {
            ofotoverificentro.setImageResource(R.drawable.v85);
        }
        else if (nortaVelVariables.id.equals("86")) {
            ofotoverificentro.setImageResource(R.drawable.v86);
        }
        else if (nortaVelVariables.id.equals("87")) {
            ofotoverificentro.setImageResource(R.drawable.v87);
        }
        else if (nortaVelVariables.id.equals("88")) {
            ofotoverificentro.setImageResource(R.drawable.v88);
        }
        else if (nortaVelVariables.id.equals("89")) {
            ofotoverificentro.setImageResource(R.drawable.v89);
        }
        else if (nortaVelVariables.id.equals("90")) {
            ofotoverificentro.setImageResource(R.drawable.v90);
        }
        else if (nortaVelVariables.id.equals("91")) {
            ofotoverificentro.setImageResource(R.drawable.v91);
        }
        else if (nortaVelVariables.id.equals("92")) {
            ofotoverificentro.setImageResource(R.drawable.v92);
        }
        else if (nortaVelVariables.id.equals("93")) {
            ofotoverificentro.setImageResource(R.drawable.v93);
        }
        else if (nortaVelVariables.id.equals("94")) {
            ofotoverificentro.setImageResource(R.drawable.v94);
        }
        else if (nortaVelVariables.id.equals("95")) {
            ofotoverificentro.setImageResource(R.drawable.v95);
        }
        else if (nortaVelVariables.id.equals("96")) {
            ofotoverificentro.setImageResource(R.drawable.v96);
        }
        else if (nortaVelVariables.id.equals("97")) {
            ofotoverificentro.setImageResource(R.drawable.v97);
        }
        else if (nortaVelVariables.id.equals("98")) {
            ofotoverificentro.setImageResource(R.drawable.v98);
        }
        else if (nortaVelVariables.id.equals("99")) {
            ofotoverificentro.setImageResource(R.drawable.v99);
        }
        else if (nortaVelVariables.id.equals("100")) {
            ofotoverificentro.setImageResource(R.drawable.v100);
        }
        else if (nortaVelVariables.id.equals("101")) {
            ofotoverificentro.setImageResource(R.drawable.v101);
        }
        else if (nortaVelVariables.id.equals("102")) {
            ofotoverificentro.setImageResource(R.drawable.v102);
        }
        else if (nortaVelVariables.id.equals("103")) {
            ofotoverificentro.setImageResource(R.drawable.v103);
        }
        else if (nortaVelVariables.id.equals("104")) {
            ofotoverificentro.setImageResource(R.drawable.v104);
        }
        else if (nortaVelVariables.id.equals("105")) {
            ofotoverificentro.setImageResource(R.drawable.v105);
        }
        else if (nortaVelVariables.id.equals("106")) {
            ofotoverificentro.setImageResource(R.drawable.v106);
        }
        else if (nortaVelVariables.id.equals("107")) {
            ofotoverificentro.setImageResource(R.drawable.v107);
        }
        else if (nortaVelVariables.id.equals("108")) {
            ofotoverificentro.setImageResource(R.drawable.v108);
        }
        else if (nortaVelVariables.id.equals("109")) {
            ofotoverificentro.setImageResource(R.drawable.v109);
        }
        else if (nortaVelVariables.id.equals("110")) {
            ofotoverificentro.setImageResource(R.drawable.v110);
        }
        else if (nortaVelVariables.id.equals("111")) {
            ofotoverificentro.setImageResource(R.drawable.v111);
        }
        else if (nortaVelVariables.id.equals("112")) {
            ofotoverificentro.setImageResource(R.drawable.v112);
        }
        else if (nortaVelVariables.id.equals("113")) {
            ofotoverificentro.setImageResource(R.drawable.v113);
        }
        else if (nortaVelVariables.id.equals("114")) {
            ofotoverificentro.setImageResource(R.drawable.v114);
        }
        else if (nortaVelVariables.id.equals("115")) {
            ofotoverificentro.setImageResource(R.drawable.v115);
        }
        else if (nortaVelVariables.id.equals("116")) {
            ofotoverificentro.setImageResource(R.drawable.v116);
        }
        else if (nortaVelVariables.id.equals("117")) {
            ofotoverificentro.setImageResource(R.drawable.v117);
        }
        else if (nortaVelVariables.id.equals("118")) {
            ofotoverificentro.setImageResource(R.drawable.v118);
        }
        else if (nortaVelVariables.id.equals("119")) {
            ofotoverificentro.setImageResource(R.drawable.v119);
        }
        else if (nortaVelVariables.id.equals("120")) {
            ofotoverificentro.setImageResource(R.drawable.v120);
        }
        else if (nortaVelVariables.id.equals("121")) {
            ofotoverificentro.setImageResource(R.drawable.v121);
        }
        else if (nortaVelVariables.id.equals("122")) {
            ofotoverificentro.setImageResource(R.drawable.v122);
        }
        else if (nortaVelVariables.id.equals("123")) {
            ofotoverificentro.setImageResource(R.drawable.v123);
        }
        else if (nortaVelVariables.id.equals("124")) {
            ofotoverificentro.setImageResource(R.drawable.v124);
        }
        else if (nortaVelVariables.id.equals("125")) {
            ofotoverificentro.setImageResource(R.drawable.v125);
        }
        else if (nortaVelVariables.id.equals("126")) {
            ofotoverificentro.setImageResource(R.drawable.v126);
        }
        else if (nortaVelVariables.id.equals("127")) {
            ofotoverificentro.setImageResource(R.drawable.v127);
        }
        else if (nortaVelVariables.id.equals("128")) {
            ofotoverificentro.setImageResource(R.drawable.v128);
        }
        else if (nortaVelVariables.id.equals("129")) {
            ofotoverificentro.setImageResource(R.drawable.v129);
        }
        else if (nortaVelVariables.id.equals("130")) {
            ofotoverificentro.setImageResource(R.drawable.v130);
        }
        else if (nortaVelVariables.id.equals("131")) {
            ofotoverificentro.setImageResource(R.drawable.v131);
        }
        else if (nortaVelVariables.id.equals("132")) {
            ofotoverificentro.setImageResource(R.drawable.v132);
        }
        else if (nortaVelVariables.id.equals("133")) {
            ofotoverificentro.setImageResource(R.drawable.v133);
        }
        else if (nortaVelVariables.id.equals("134")) {
            ofotoverificentro.setImageResource(R.drawable.v134);
        }
        else if (nortaVelVariables.id.equals("135")) {
            ofotoverificentro.setImageResource(R.drawable.v135);
        }
        else if (nortaVelVariables.id.equals("136")) {
            ofotoverificentro.setImageResource(R.drawable.v136);
        }
        else if (nortaVelVariables.id.equals("137")) {
            ofotoverificentro.setImageResource(R.drawable.v137);
        }
        else if (nortaVelVariables.id.equals("138")) {
            ofotoverificentro.setImageResource(R.drawable.v138);
        }
        else if (nortaVelVariables.id.equals("139")) {
            ofotoverificentro.setImageResource(R.drawable.v139);
        }
        else if (nortaVelVariables.id.equals("140")) {
            ofotoverificentro.setImageResource(R.drawable.v140);
        }
        else if (nortaVelVariables.id.equals("141")) {
            ofotoverificentro.setImageResource(R.drawable.v141);
        }
        else if (nortaVelVariables.id.equals("142")) {
            ofotoverificentro.setImageResource(R.drawable.v142);
        }
        else if (nortaVelVariables.id.equals("143")) {
            ofotoverificentro.setImageResource(R.drawable.v143);
        }
        else if (nortaVelVariables.id.equals("144")) {
            ofotoverificentro.setImageResource(R.drawable.v144);
        }
        else if (nortaVelVariables.id.equals("145")) {
            ofotoverificentro.setImageResource(R.drawable.v145);
        }
        else if (nortaVelVariables.id.equals("146")) {
            ofotoverificentro.setImageResource(R.drawable.v146);
        }
        else if (nortaVelVariables.id.equals("147")) {
            ofotoverificentro.setImageResource(R.drawable.v147);
        }
        else if (nortaVelVariables.id.equals("148")) {
            ofotoverificentro.setImageResource(R.drawable.v148);
        }
        else if (nortaVelVariables.id.equals("149")) {
            ofotoverificentro.setImageResource(R.drawable.v149);
        }
        else if (nortaVelVariables.id.equals("150")) {
            ofotoverificentro.setImageResource(R.drawable.v150);
        }
        else if (nortaVelVariables.id.equals("151")) {
            ofotoverificentro.setImageResource(R.drawable.v151);
        }
        else if (nortaVelVariables.id.equals("152")) {
            ofotoverificentro.setImageResource(R.drawable.v152);
        }
        else if (nortaVelVariables.id.equals("153")) {
            ofotoverificentro.setImageResource(R.drawable.v153);
        }
        else if (nortaVelVariables.id.equals("154")) {
            ofotoverificentro.setImageResource(R.drawable.v154);
        }
        else if (nortaVelVariables.id.equals("155")) {
            ofotoverificentro.setImageResource(R.drawable.v155);
        }
        else if (nortaVelVariables.id.equals("156")) {
            ofotoverificentro.setImageResource(R.drawable.v156);
        }
        else if (nortaVelVariables.id.equals("157")) {
            ofotoverificentro.setImageResource(R.drawable.v157);
        }
        else if (nortaVelVariables.id.equals("158")) {
            ofotoverificentro.setImageResource(R.drawable.v158);
        }
        else if (nortaVelVariables.id.equals("159")) {
            ofotoverificentro.setImageResource(R.drawable.v159);
        }
        else if (nortaVelVariables.id.equals("160")) {
            ofotoverificentro.setImageResource(R.drawable.v160);
        }
        else if (nortaVelVariables.id.equals("161")) {
            ofotoverificentro.setImageResource(R.drawable.v161);
        }
        else if (nortaVelVariables.id.equals("162")) {
            ofotoverificentro.setImageResource(R.drawable.v162);
        }
        else if (nortaVelVariables.id.equals("163")) {
            ofotoverificentro.setImageResource(R.drawable.v163);
        }
        else if (nortaVelVariables.id.equals("164")) {
            ofotoverificentro.setImageResource(R.drawable.v164);
        }
        else if (nortaVelVariables.id.equals("165")) {
            ofotoverificentro.setImageResource(R.drawable.v165);
        }
        else if (nortaVelVariables.id.equals("166")) {
            ofotoverificentro.setImageResource(R.drawable.v166);
        }
        else if (nortaVelVariables.id.equals("167")) {
            ofotoverificentro.setImageResource(R.drawable.v167);
        }
        else if (nortaVelVariables.id.equals("168")) {
            ofotoverificentro.setImageResource(R.drawable.v168);
        }
        else if (nortaVelVariables.id.equals("169")) {
            ofotoverificentro.setImageResource(R.drawable.v169);
        }
        else if (nortaVelVariables.id.equals("170")) {
            ofotoverificentro.setImageResource(R.drawable.v170);
        }
        else if (nortaVelVariables.id.equals("171")) {
            ofotoverificentro.setImageResource(R.drawable.v171);
        }
		
		// Runs whether or not an image matched, so each onCreate starts exactly one comment load
		// here. The task's constructor shows the progress dialog before the work is handed to the
		// executor.
		new executeThreadConsultaComentario().getinformation();
    }
	
    /**
     * Blocking network and parse step, so it is called from a worker thread (doInBackgroundWork),
     * not the main thread. It returns the parsed comment list, or null on any failure, and stores
     * the same value in sitesListComentarios.
     */
    public List<XmlValuesComentarios> ConsultaComentario(String vidVerificentro) {

        // The query parameter is an XML document with action D and the centre id. The id is
        // inserted as given, without any encoding.
        URL=nortaVelVariables.direccionIpWS+"/WS_verificacion.asmx/VerificentrosComentarios?xmlparam=<root><accion>D</accion><ID_VERIFICENTRO>"+vidVerificentro+"</ID_VERIFICENTRO></root>";

        //Creating XML Parser
        XMLParser parser1 = new XMLParser();
        //Getting XML
        String xml1 = parser1.getXmlFromUrl(URL);

        try {

            // A SAX parser drives XMLParseComentarios as its content handler, and that handler
            // builds listvericomentarios while the reader walks the document.
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            XMLReader reader;

            InputSource inputSource;
            BufferedReader bufferedReader;
            XMLParseComentarios ConsultaComentCatalogo;
            reader = parser.getXMLReader();

            // For parsing data from web
            bufferedReader = new BufferedReader(new StringReader(xml1));
            inputSource = new InputSource(bufferedReader);
            ConsultaComentCatalogo = new XMLParseComentarios();
            reader.setContentHandler(ConsultaComentCatalogo);
            reader.parse(inputSource);

            // The handler's list is stored in the static field and also returned, so both the
            // caller and other readers of that field see the same list object.
            sitesListComentarios=ConsultaComentCatalogo.listvericomentarios;
            return ConsultaComentCatalogo.listvericomentarios;

        } catch (Exception errorException) {
            System.out.println("XML Pasing Excpetion = " + errorException);
            sitesListComentarios=null;
        }

        return null;

    }

    /**
     * This sends the given comment text (read on the main thread) and the current score for
     * nortaVelVariables.id. It returns the server's ST_EXITO value, or "EX" on an exception.
     */
    private String enviaComentario(String comentario) {

        // The prefix opens <root> and writes the action and id but leaves root open. The closing
        // tags come from parametros, so both pieces together make one XML document.
        URL=nortaVelVariables.direccionIpWS+"/WS_verificacion.asmx/VerificentrosInsertaComentarios?xmlparam=<root><accion>I</accion><ID_VERIFICENTRO>"+nortaVelVariables.id+"</ID_VERIFICENTRO>";
        // The score is sent as CalificacionV holds it at this moment, on the worker thread, not as
        // it was when the user pressed accept.
        String parametros="<NB_COMENTARIO>"+TextUtils.htmlEncode(comentario)+"</NB_COMENTARIO><NU_CALIFICA>" + CalificacionV +"</NU_CALIFICA></root>";

        try {
            // The comment text is HTML-encoded first, so that <, > and & cannot break the XML. The
            // whole block is then percent-encoded for the query string. For example, a comment
            // "a<b" becomes "a&lt;b" and then "a%26lt%3Bb". The prefix in URL is not encoded, so
            // it has to stay free of characters that need escaping.
            String urlCompleta=URL + Uri.encode(parametros);

            //Creating XML Parser
            XMLParser parser = new XMLParser();

            //Getting XML
            String xml = parser.getXmlFromUrl(urlCompleta);

            //Creating Document and retrieving elements from XML
            Document doc = parser.getDomElement(xml);
            // Only the first EXITO element is read; its ST_EXITO child carries the outcome the
            // caller checks.
            NodeList nl = doc.getElementsByTagName("EXITO");

            Element c = (Element) nl.item(0);

            //Reading information from XML
            return parser.getValue(c, "ST_EXITO");

        } catch (Exception e1) {
            // Network, parse and lookup failures all land here, and the method then returns "EX".
            // The caller treats that the same as any other non-"S" answer.
            e1.printStackTrace();
        }

        return "EX";

    }

    /**
     * Runs the comment query off the main thread and shows its result. The constructor shows the
     * progress dialog, so the task must be created on the main thread, before getinformation is
     * called.
     */
    private class executeThreadConsultaComentario {

        public executeThreadConsultaComentario() {
            progressDialog.show();
        }

        public void getinformation(String... params) {
            // A new executor is made on each call, so separate loads each get their own thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // The handler is bound to the main looper, so the result step below runs on the UI
            // thread, where the adapter and ListView may be touched.
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<XmlValuesComentarios> result = doInBackgroundWork();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            // shutdown only refuses new work. The runnable already submitted still runs to the
            // end, and the thread then exits, so no executor is kept alive between loads.
            executor.shutdown();

        }

        public List<XmlValuesComentarios> doInBackgroundWork() {

            // This always reads nortaVelVariables.id at the moment the background work runs, not
            // when the task was created.
            return ConsultaComentario(nortaVelVariables.id);
        }

        public void onPostExecuteWork(List<XmlValuesComentarios> result) {

            // Dismissed before looking at the result, so the dialog closes on success, on null and
            // on an exception in the step below.
            progressDialog.dismiss();

            try
            {
                // A non-null empty list still installs an adapter, just one with no rows. Only
                // null, meaning a failed fetch or parse, shows the toast.
                if(result!=null) {
                    // result is this load's own list; the static sitesListComentarios may already
                    // hold another load's (e.g. one from before a rotation).
                    CustomBaseAdaptercomentarios adapter = new CustomBaseAdaptercomentarios(VerificentrosFragment.this, result);
                    olistC.setAdapter(adapter);
                }
                else {
                    // The application context is used for the toast, so this does not hold a
                    // reference to the activity.
                    Toast.makeText(getApplicationContext(), "No se ha encontrado información.", Toast.LENGTH_LONG).show();
                }
            }
            catch(Exception e){
                // Errors while building or setting the adapter are shown with their message
                // instead of being thrown on the main thread.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Sends one comment in the background, then reports the outcome and, on success, closes the
     * add-comment dialog and reloads the list.
     */
    private class executeThreadEnviaComentario {

        /**
         * The add-comment dialog, kept so it can be dismissed only after the server confirms the
         * post.
         */
        Dialog dialog;
        /**
         * Snapshot of the comment text taken on the main thread. The worker thread only reads this
         * copy, never the EditText.
         */
        String comentario;

        /**
         * Like the query task, the constructor shows the progress dialog at once, so it must be
         * called on the main thread. The comment text is read here too, off the worker thread.
         */
        public executeThreadEnviaComentario(Dialog _dialog) {
            dialog=_dialog;
            comentario=otxtComentarioV.getText().toString();
            progressDialog.show();
        }

        public void sendinformation(String... params) {
            // Same pattern as the query task: a one-off executor for the blocking call and a
            // main-looper handler for the result.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String resultado = doInBackgroundWork();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(resultado);
                        }
                    });
                }
            });
            // Lets the submitted send finish, then ends the thread; no later work can be queued on
            // this executor.
            executor.shutdown();

        }

        /**
         * Runs on the worker thread. Besides the text snapshot, it depends on the static id, IP
         * address and score as they are when it runs.
         */
        public String doInBackgroundWork() {

            return enviaComentario(comentario);
        }

        public void onPostExecuteWork(String result) {
            // The activity may have been destroyed while the send ran; its dialogs are gone then.
            if (isDestroyed()) return;

            progressDialog.dismiss();

            // Only the exact answer "S" counts as success. "EX" from an exception, or any other
            // server value, shows the failure toast and leaves the dialog open with its text, so
            // the user can press accept again.
            if (result.equals("S")) {
                Toast.makeText(getApplicationContext(), "Comentario Exitoso.", Toast.LENGTH_SHORT).show();

                // The dialog is closed only on success, before the reload starts, so the refreshed
                // list shows behind no dialog.
                dialog.dismiss();
                // Reloading creates a new query task, whose constructor shows the progress dialog
                // again until the new list arrives.
                new executeThreadConsultaComentario().getinformation();

            } else {
                Toast.makeText(getApplicationContext(), "El Comentario no pudo ser enviado.", Toast.LENGTH_SHORT).show();
            }

        }

    }
}
