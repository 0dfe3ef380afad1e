/*
 * Collects an email address and a comment from a form and sends them to the web service's
 * EnviaComentarios endpoint. A click on the send button checks the fields in order, hides the
 * keyboard, then starts executeEnviaComentarios. That task shows a non-cancelable progress dialog,
 * builds an XML payload, runs the request on a background thread and posts the status code back to
 * the main thread. There the code is mapped to a toast, and on success the form is cleared.
 */
package mx.nortavel.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OnclickFragment extends Fragment implements OnClickListener {
    /**
     * Static, so every instance shares it; it is overwritten with the endpoint base on each send.
     */
    static String URL = "";
    Button obtnEnviar;
    EditText otxtEmail, otxtComentarios;
    ProgressDialog progressDialog;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nortavel_fragment_onclick, container, false);

        obtnEnviar = (Button) rootView.findViewById(R.id.btnEnviar);
        otxtEmail = (EditText) rootView.findViewById(R.id.txtEmail);
        otxtComentarios = (EditText) rootView.findViewById(R.id.txtComentarios);

        obtnEnviar.setOnClickListener(this);

        // Made non-cancelable both by back press and by touching outside, so it stays up until the
        // send's result arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage("Espere por favor, Procesando...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        return rootView;
    }

    /**
     * Stores the given text in the arguments under "msg".
     */
    public static OnclickFragment newInstance(String text) {

        OnclickFragment f = new OnclickFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onClick(View v) {
        // The checks stop at the first failure: an empty email, then an email that fails the
        // pattern (checked after trimming), then an empty comment. Each failure marks its field
        // with an error and focuses it.
        if (v.getId() == R.id.btnEnviar) {
            if(otxtEmail.getText().toString().equals("")) {
                otxtEmail.setError("Favor de Capturar su Email.");
                otxtEmail.requestFocus();
                return;
            }
            if(!validEmail(otxtEmail.getText().toString().trim())) {
                otxtEmail.setError("Email inválido, favor de verificar.");
                otxtEmail.requestFocus();
                return;
            }
            if(otxtComentarios.getText().toString().equals("")) {
                otxtComentarios.setError("Favor de Capturar sus Comentarios.");
                otxtComentarios.requestFocus();
                return;
            }
            OcultaTeclado();
            executeEnviaComentarios enviaComentarios = new executeEnviaComentarios();
            enviaComentarios.sendInformation();
        }
    }

    /**
     * Uses the platform email pattern and requires the whole string to match, not just part of it.
     */
    private boolean validEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    private class executeEnviaComentarios {
        public executeEnviaComentarios() {
            progressDialog.show();
        }

        public void sendInformation(final String... params) {
            ExecutorService service = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            service.execute(new Runnable() {
                @Override
                public void run() {
                    String result = doInBackgroundWork();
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

        public String doInBackgroundWork() {
            // "EX" is the default and is also returned on any exception, so a failure reaches the
            // generic-error branch in onPostExecuteWork.
            String nortaVelStatus = "EX";

            try {
                OnclickFragment.URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/EnviaComentarios?xmlparam=<root><accion>C</accion>";

                // Los textos capturados se escapan para no romper el XML de la petición
                String rq =	"<ID_EMAIL>"+TextUtils.htmlEncode(otxtEmail.getText().toString().trim())+"</ID_EMAIL>" +
                        "<NB_OPINION>"+TextUtils.htmlEncode(otxtComentarios.getText().toString())+"</NB_OPINION>";
                rq+="</root>";

                String urlString = URL + Uri.encode(rq);
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(urlString); // getting XML from url
                Document doc = parser.getDomElement(xml); // getting DOM element
                // The status is the ST_ENVIO value inside the first EXITO_EMAIL element of the
                // response.
                NodeList nl = doc.getElementsByTagName("EXITO_EMAIL");
                nortaVelStatus = parser.getValue((Element) nl.item(0), "ST_ENVIO");

            } catch (Exception e) {
                nortaVelStatus = "EX";
            }

            return nortaVelStatus;
        }

        public void onPostExecuteWork(String result) {
            // The screen was left or rotated during the send: this fragment has no activity now.
            if (!isAdded()) return;
            progressDialog.dismiss();
            // "S" means sent and clears both fields, "N" means the server reported an error, and
            // any other value, including "EX", shows the generic message.
            if (result.trim().equals("S")) {
                Toast.makeText(getActivity(), "Sus comentarios han sido enviados.", Toast.LENGTH_SHORT).show();
                otxtEmail.setText("");
                otxtComentarios.setText("");
            } else if (result.trim().equals("N")) {
                Toast.makeText(getActivity(), "Se ha generado un error al enviar sus comentarios.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Treats the keyboard as open when the gap below the visible window frame exceeds 15% of the
     * root height. For example, with a 2000 px root and a frame bottom of 1200, the 800 px gap
     * exceeds 300, so the keyboard is toggled closed. A bottom of 1900 leaves a 100 px gap, and
     * nothing happens.
     */
    private void OcultaTeclado(){
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom;
        if (keypadHeight > screenHeight * 0.15) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Each time the fragment resumes, it selects the "nav_onclick" home image, sets the toolbar
     * title and hides the shared logo.
     */
    @Override
    public void onResume() {
        MainActivity.showImageHome("nav_onclick");
        MainActivity._toolbarHome.setTitle("Onclick MX");
        MainActivity._imgLogo.setVisibility(View.GONE);
        super.onResume();
    }
}
