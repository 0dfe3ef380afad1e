/*
 * Shows the signed-in user's notifications in a list and lets the user delete one by swiping its
 * row. On creation the view hides the floating button, slides the shared app bar up, zeroes a
 * stored counter and starts a background load. That load fetches XML from the web service and
 * parses it with a SAX handler into the static sitesLisNotificaciones list, which then backs the
 * RecyclerView adapter. A swipe opens a confirmation dialog; on "yes", a second background task
 * calls the delete endpoint and, on success, removes the row from the same list. Both tasks run
 * the network call off the main thread and post their result back through a main-looper Handler.
 */
package mx.nortavel.frame;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.adapters.CustomBaseAdapterNotificaciones;
import mx.nortavel.utilerias.SwipeHelper;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XmlParserNotificaciones;
import mx.nortavel.utilerias.XmlValuesNotificaciones;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NotificacionesFragment extends Fragment {
    /**
     * Shared by every request in this class and by all instances: each call overwrites it with its
     * endpoint base just before building the full URL.
     */
    static String URL = "";
    /**
     * Static, so the loaded list outlives this fragment instance; the delete task looks up
     * notification ids in it by row position.
     */
    public static List<XmlValuesNotificaciones> sitesLisNotificaciones;
    Activity oActivity;
    RecyclerView listNotificaciones;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    RelativeLayout olayoutVistaCarga;
    LinearLayout olayoutVistaNull,_imgNoti;
    TextView lblDescNotificacion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.nortavel_fragment_notificaciones, container, false);
        _imgNoti = (LinearLayout) mView.findViewById(R.id.imgNoti);

        listNotificaciones = (RecyclerView)mView.findViewById(R.id.listNotifica);
        olayoutVistaCarga = mView.findViewById(R.id.olayoutVistaCarga);
        olayoutVistaNull = mView.findViewById(R.id.olayoutVistaNull);
        lblDescNotificacion = (TextView) mView.findViewById(R.id.lblDescNotificacion);

        // Kept so the adapter and layout manager built later, in the load callback, have a
        // Context.
        oActivity = getActivity();

        MainActivity.ShowFab(false);

        // The app bar's behavior is read from its CoordinatorLayout params and may be null; the
        // animation runs only when it exists.
        AppBarLayout.Behavior behavior =
                (AppBarLayout.Behavior)((CoordinatorLayout.LayoutParams) MainActivity._AppbarHome.getLayoutParams()).getBehavior();
        if (behavior != null) {
            // Animates the bar's offset from 0 to -900 px over 400 ms with deceleration, so it
            // slides up out of view; each frame sets the offset and requests a new layout.
            ValueAnimator valueAnimator = ValueAnimator.ofInt();
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    behavior.setTopAndBottomOffset((Integer) animation.getAnimatedValue());
                    MainActivity._AppbarHome.requestLayout();
                }
            });
            valueAnimator.setIntValues(0, -900);
            valueAnimator.setDuration(400);
            valueAnimator.start();
        }

        // Runs before the load starts, so the counter reads "0" as soon as this screen opens,
        // whatever the load's outcome.
        GuardaContadorNotificaciones();
        // Its constructor shows the loading layout at once; getinformation then starts the
        // background fetch.
        executeThreadverificaNotificaciones oThreadverificaNotificaciones = new executeThreadverificaNotificaciones();
        oThreadverificaNotificaciones.getinformation();

        // Botón de borrado al deslizar una notificación
        SwipeHelper swipeHelper = new SwipeHelper(getActivity(), listNotificaciones) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> aBoton) {
                aBoton.add(new UnderlayButton(
                        "Borrar",
                        0,
                        Color.parseColor("#FF3C30"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                muestraVistaDeleteNotificacion(String.valueOf(pos));
                            }
                        }
                ));
            }
        };
        listNotificaciones.setNestedScrollingEnabled(false);
        return mView;
    }

    /**
     * Called on a background thread by executeThreadverificaNotificaciones. It sets the static
     * field as well as returning it: null on any exception (network, XML or SAX), otherwise the
     * handler's parsed list.
     */
    public List<XmlValuesNotificaciones> cargarNotificaciones() {
        try {
            // parsing start from here
            NotificacionesFragment.URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/GetNotificacionesUsuario?idReg=";

            // The id sent is usuario when that is set, else idReg; the same choice is made in the
            // delete request.
            String ostrUsr = nortaVelVariables.usuario.equals("")? nortaVelVariables.idReg: nortaVelVariables.usuario;
            String urlString = URL + Uri.parse(ostrUsr);
            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl(urlString); // getting XML from url
            Document doc = parser.getDomElement(xml); // getting DOM element
            doc.getElementsByTagName("Notificacion");
            // SAX PARSING
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser sp = factory.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // The same XML string is parsed a second time with SAX; the XmlParserNotificaciones
            // handler builds the list of entries.
            BufferedReader newIn = new BufferedReader(new StringReader(xml));
            InputSource is = new InputSource(newIn);
            XmlParserNotificaciones docHandler = new XmlParserNotificaciones();
            xr.setContentHandler(docHandler); // Specify where to pass back parsed ContentHandler
            xr.parse(is); // Parse
            // storing the information into the list
            sitesLisNotificaciones = docHandler.listNotificaciones;

        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
            sitesLisNotificaciones = null;
        }
        return sitesLisNotificaciones;
    }

    /**
     * Writes "0" under key nu_campanita in the private preferences file countNotifications;
     * apply() saves it asynchronously.
     */
    private void GuardaContadorNotificaciones() {
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("countNotifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nu_campanita", "0");
        editor.apply();
    }

    /**
     * Asks for confirmation before deleting. Only "Si" starts the delete task, passing along the
     * row position received from the swipe button.
     */
    public void muestraVistaDeleteNotificacion(final String posicion) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nortavel_actionsheet_confirma);

        TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        TextView txtPregunta = (TextView) dialog.findViewById(R.id.txtPregunta);
        Button btnSi  = (Button) dialog.findViewById(R.id.btnSi);
        Button btnNo  = (Button) dialog.findViewById(R.id.btnNo);

        txtTitulo.setText("¡Aviso!");
        txtPregunta.setText("¿Está seguro de eliminar la notificación?");

        btnNo.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                executeThreadDeleteNotificaciones oThreadDeleteNotificaciones = new executeThreadDeleteNotificaciones();
                oThreadDeleteNotificaciones.sendInformation(posicion);
            }
        });
        // Window settings are applied after the content is set and before show(): the dialog fills
        // the screen width, wraps its content's height and is centered.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Shows a one-button result dialog with the given title and message; the button only dismisses
     * it.
     */
    public void muestraNotificacionStatus(String mensaje, String respuesta) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nortavel_actionsheet_finaliza);

        TextView txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
        TextView txtPregunta = (TextView) dialog.findViewById(R.id.txtPregunta);
        Button btnSi  = (Button) dialog.findViewById(R.id.btnSi);

        txtTitulo.setText(mensaje);
        txtPregunta.setText(respuesta);

        btnSi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * The list passed to the adapter is the same object as sitesLisNotificaciones, so removing the
     * entry here and notifying the adapter drops the row from view.
     */
    public void removeItem(int posicion) {
        sitesLisNotificaciones.remove(posicion);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes one notification on the server. The constructor shows the loading layout;
     * sendInformation runs the request in the background; onPostExecuteWork hides the layout and
     * reports the outcome.
     */
    private class executeThreadDeleteNotificaciones {
        String posicion;
        public executeThreadDeleteNotificaciones() {
            olayoutVistaCarga.setVisibility(View.VISIBLE);
        }

        /**
         * Expects the row position as params[0]. A new single-thread executor is created per call
         * and shut down right after submitting, which lets the queued task still run to
         * completion.
         */
        public void sendInformation(final String... params) {
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWork(params[0]);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            service.shutdown();
        }

        /**
         * Returns "Exito" if the request and the DOM parse complete without an exception,
         * otherwise "ER". A non-numeric position or one outside the list also gives "ER", before
         * any request is sent.
         */
        public String doInBackgroundWork(String posicion) {
            String nortaVelStatus = "";

            try {
                String claveNotificacion = sitesLisNotificaciones.get(Integer.parseInt(posicion)).getId();
                // Stored only after the lookup succeeds, so onPostExecuteWork removes the same row
                // whose id was sent.
                this.posicion = posicion;

                NotificacionesFragment.URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/DeleteNotificacionesUsuario?";
                // For example, idReg=abc and idNot=7 produce the query "idReg=abc&idNot=7" after
                // "DeleteNotificacionesUsuario?".
                String ostrParam = "idReg=" + (nortaVelVariables.usuario.equals("")? nortaVelVariables.idReg : nortaVelVariables.usuario);
                ostrParam += "&idNot=" + claveNotificacion;

                String urlString = URL + Uri.parse(ostrParam);
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(urlString); // getting XML from url
                Document doc = parser.getDomElement(xml); // getting DOM element
                doc.getElementsByTagName("Notificacion");
                nortaVelStatus = "Exito";
            } catch (Exception e) {
                nortaVelStatus = "ER";
                e.printStackTrace();
            }
            return nortaVelStatus;
        }

        public void onPostExecuteWork(String result) {
            olayoutVistaCarga.setVisibility(View.GONE);
            try {
                // On success the status dialog is shown and the row is then removed. Any exception
                // here, such as a failed removal, is shown as a connection-error toast.
                if(result.equals("Exito")) {
                    muestraNotificacionStatus("¡Aviso!", "Notificación eliminada con éxito");
                    removeItem(Integer.parseInt(posicion));

                } else if (result.equals("ER")) {
                    muestraNotificacionStatus("¡Aviso!", "Ocurrió un error al intentar eliminar la notificación");
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "Error de conexión", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the list in the background. The constructor shows the loading layout, and
     * getinformation follows the same executor-plus-Handler pattern as the delete task.
     */
    private class executeThreadverificaNotificaciones {
        public executeThreadverificaNotificaciones() {
            olayoutVistaCarga.setVisibility(View.VISIBLE);
        }

        public void getinformation(final String... params) {
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable() {
                @Override
                public void run() {
                    List<XmlValuesNotificaciones> result = doInBackgroundWork();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(result);
                        }
                    });
                }
            });
            service.shutdown();
        }

        public List<XmlValuesNotificaciones> doInBackgroundWork() {
            return cargarNotificaciones();
        }

        /**
         * Chooses among three states. A null result (the load failed) shows the null layout. A
         * single entry whose description is blank after trim shows the no-notifications image.
         * Anything else shows the list with a fresh vertical layout manager and adapter.
         */
        public void onPostExecuteWork(List<XmlValuesNotificaciones> result) {
            olayoutVistaCarga.setVisibility(View.GONE);
            // Poner el status
            try {
                if(result != null)
                {
                    // For example, a response parsed into one entry with description "  " counts
                    // as empty, while two entries always fill the list.
                    if (result.size() ==1 && result.get(0).getDesc().trim().equals("")) {
                        listNotificaciones.setVisibility(View.GONE);
                        olayoutVistaNull.setVisibility(View.GONE);
                        _imgNoti.setVisibility(View.VISIBLE);
                        lblDescNotificacion.setVisibility(View.GONE);
                    }
                    else
                    {
                        listNotificaciones.setVisibility(View.VISIBLE);
                        olayoutVistaNull.setVisibility(View.GONE);
                        _imgNoti.setVisibility(View.GONE);

                        // Linear Layout Manager
                        mLayoutManager = new LinearLayoutManager(oActivity, LinearLayoutManager.VERTICAL,false);
                        listNotificaciones.setLayoutManager(mLayoutManager);
                        mAdapter = new CustomBaseAdapterNotificaciones(oActivity, result);
                        listNotificaciones.setAdapter(mAdapter);
                    }
                }
                else
                {
                    listNotificaciones.setVisibility(View.GONE);
                    olayoutVistaNull.setVisibility(View.VISIBLE);
                    _imgNoti.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets the home image with an empty key and the toolbar title each time the fragment resumes,
     * so they are restored after returning from another screen.
     */
    @Override
    public void onResume() {
        MainActivity.showImageHome("");
        MainActivity._toolbarHome.setTitle("Notificaciones");
        super.onResume();
    }
}
