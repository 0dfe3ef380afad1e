package mx.nortavel.frame;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.adapters.CustomBaseAdapterAutos;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserAutosLocal;
import mx.nortavel.utilerias.XmlValuesAutosLocal;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * One day tab of AutosFragment: the user's cars from ConsultaAutos with NU_DIAS = the tab's
 * position (0 = today), listed with CustomBaseAdapterAutos. The visible tab puts the server's date
 * for it in the action bar's subtitle through AutosFragment.muestraFecha.
 */
public class AutosFragmentDatos extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Static, so it is shared by all instances. CargarAutos rebuilds it on every call.
     */
    static String URL = "";

    /**
     * Raised each time a tab sees isUpdate "S" (a car was added, edited or deleted). A tab whose list is
     * older reloads when it is shown again.
     */
    static int versionAutos = 0;

    ListView listView;
    int ndias = 0;
    int versionCargada = -1;
    /**
     * The day of this tab as the server answers it in FECHA: NB_FECHA (e.g. "Lunes, 12 de mayo de
     * 2025") and NU_DIA (1 = DO ... 7 = SA, AutosFragment's day numbers).
     */
    String nbFecha = "";
    int nuDia = 0;

    public static AutosFragmentDatos newInstance(int position) {
        AutosFragmentDatos fragment = new AutosFragmentDatos();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nortavel_autos_datos, container, false);

        ndias = getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER, 0) : 0;
        listView = (ListView) rootView.findViewById(R.id.listaAutos);

        versionCargada = versionAutos;
        new executeThreadCargarAutos().getinformation();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the tab on screen is resumed, so its date becomes the subtitle.
        if (!nbFecha.equals("")) {
            muestraFecha(nbFecha, 0);
        }

        // A car was added, edited or deleted: every tab's list is now old.
        if (nortaVelVariables.isUpdate.equals("S")) {
            nortaVelVariables.isUpdate = "N";
            versionAutos++;
        }
        if (versionCargada != versionAutos) {
            versionCargada = versionAutos;
            new executeThreadCargarAutos().getinformation();
        }
    }

    private void muestraFecha(String titulo, int numDia) {
        if (getActivity() instanceof AutosFragment) {
            ((AutosFragment) getActivity()).muestraFecha(getActivity(), titulo, numDia);
        }
    }

    /**
     * Returns the cars for day ndias, an empty list when the user has none, or null on any
     * failure.
     */
    public List<XmlValuesAutosLocal> CargarAutos(int dias) {
        URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/ConsultaAutos?xmlparam=<root><accion>C</accion>";

        String param = "<ID_EMAIL>" + TextUtils.htmlEncode(nortaVelVariables.usuario) + "</ID_EMAIL><NU_DIAS>" + dias + "</NU_DIAS></root>";

        List<XmlValuesAutosLocal> listaAutos;
        try {
            String sURL = URL + Uri.encode(param);

            XMLParser xmlparser = new XMLParser();
            String xml = xmlparser.getXmlFromUrl(sURL);

            // The day the answer is for: FECHA with NB_FECHA and NU_DIA.
            Document doc = xmlparser.getDomElement(xml);
            NodeList nl = doc.getElementsByTagName("FECHA");
            if (nl.getLength() > 0) {
                Element e = (Element) nl.item(0);
                nbFecha = xmlparser.getValue(e, "NB_FECHA");
                try {
                    nuDia = Integer.parseInt(xmlparser.getValue(e, "NU_DIA").trim());
                } catch (NumberFormatException ignorado) {
                    nuDia = 0;
                }
            }

            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            SAXParser saxP = saxPF.newSAXParser();
            XMLReader xmlR = saxP.getXMLReader();

            BufferedReader bR = new BufferedReader(new StringReader(xml));
            InputSource iS = new InputSource(bR);

            XMLParserAutosLocal autosHandler = new XMLParserAutosLocal();
            xmlR.setContentHandler(autosHandler);
            xmlR.parse(iS);

            listaAutos = autosHandler.listauto;
        } catch (Exception e) {
            listaAutos = null;
        }
        return listaAutos;
    }

    private class executeThreadCargarAutos {

        public void getinformation(String... params) {
            final int dias = ndias;
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            final Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final List<XmlValuesAutosLocal> response = doInBackgroundWork(dias);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecuteWork(response);
                        }
                    });
                }
            });
        }

        public List<XmlValuesAutosLocal> doInBackgroundWork(int dias) {
            return CargarAutos(dias);
        }

        public void onPostExecuteWork(List<XmlValuesAutosLocal> result) {
            // The tab may have been closed while the request ran.
            if (getActivity() == null || listView == null) {
                return;
            }

            if (result != null) {
                CustomBaseAdapterAutos customBaseAdapter = new CustomBaseAdapterAutos(getActivity(), result);
                listView.setAdapter(customBaseAdapter);

                // The today tab's first answer gives AutosFragment the day its tabs start at
                // (isToday, set when AutosFragment opens). Only the tab on screen sets the
                // subtitle.
                int numDia = 0;
                if (ndias == 0 && nortaVelVariables.isToday) {
                    nortaVelVariables.isToday = false;
                    numDia = nuDia;
                }
                muestraFecha(isResumed() ? nbFecha : "", numDia);

                // AutosFragment shows the information sheet when checkNoAutos is "S". Only the
                // first empty answer after it opens asks for the sheet.
                if (result.isEmpty()) {
                    if (nortaVelVariables.isUpdateNoAutos) {
                        nortaVelVariables.isUpdateNoAutos = false;
                        nortaVelVariables.checkNoAutos = "S";
                    }
                } else {
                    nortaVelVariables.checkNoAutos = "N";
                }
            } else {
                Toast.makeText(getActivity(), "Error de conexión.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
