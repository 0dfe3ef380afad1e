package mx.nortavel.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.adapters.CustomBaseAdapterTenencias;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserAutos;
import mx.nortavel.utilerias.XmlValuesAutosinfraccion;
import mx.nortavel.utilerias.XmlValuesAutostenen;
import mx.nortavel.utilerias.nortaVelVariables;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Screen that looks up a plate and shows its tenencias in a list. Results go into static fields
 * and into nortaVelVariables, so they outlive this instance and are visible to other code.
 */
public class TenenciasFragment extends AppCompatActivity implements View.OnClickListener {

	static String URL = "";
	public static CustomBaseAdapterTenencias adaptert;
	public static List<XmlValuesAutostenen> sitesListAutoT;
    public static List<XmlValuesAutosinfraccion> sitesListAutoI;
	EditText otxtplacaT;
	Button obtnConsultaTenen;
    ListView listTen;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.nortavel_fragment_tenencias);

	// Add Action Bar Layout
	getSupportActionBar().setDisplayShowCustomEnabled(true);
	getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
	getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	View view = getSupportActionBar().getCustomView();

	TextView barTitle = (TextView) view.findViewById(R.id.BarTitle);
	barTitle.setText("Consulta Tenencias");


	otxtplacaT = (EditText) findViewById(R.id.txtplacaT);
	obtnConsultaTenen = (Button) findViewById(R.id.btnConsultaTenen);
	listTen = (ListView) findViewById(R.id.list);
	// Typed letters are forced to upper case, so the upper-case-only patterns checked in onClick
	// also match what the user types.
	otxtplacaT.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
	obtnConsultaTenen.setOnClickListener(this);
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
	 * Parses the XML fetched for the trimmed plate. For example, plate "ABC1234" requests
	 * direccionTeIf + "ABC1234.xml". If parsing throws, the static lists are cleared, so no
	 * earlier plate's results are published as this one's.
	 */
	public void DialogCarga(String xmlString){
		nortaVelVariables.placa = otxtplacaT.getText().toString().trim();
		URL =  nortaVelVariables.direccionTeIf + nortaVelVariables.placa + ".xml";
		String Pla = otxtplacaT.getText().toString().trim();

		// This is an exact match against one known server error body. Any other non-XML reply goes
		// on to the parser and fails there.
		if(xmlString.equals("<br /><b>Warning</b>:  DOMDocument::createTextNode() expects parameter 1 to be string, object given in <b>/srv/sites/datos.labplc.mx/web/libs/Array2XML.php</b> on line <b>129</b><br /><br /><b>Catchable fatal error</b>:  Argument 1 passed to DOMNode::appendChild() must be an instance of DOMNode, null given, called in /srv/sites/datos.labplc.mx/web/libs/Array2XML.php on line 116 and defined in <b>/srv/sites/datos.labplc.mx/web/libs/Array2XML.php</b> on line <b>129</b><br />")){
			Toast.makeText(TenenciasFragment.this,
					"No esta disponible la placa intentelo mas tarde",
					Toast.LENGTH_LONG).show();
		}else{

			try {
				/* Handling XML */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				BufferedReader br = new BufferedReader(new StringReader(
						xmlString));
				InputSource is = new InputSource(br);
				XMLParserAutos XMLAuto = new XMLParserAutos();

				/*
				 * Create a XML Content Handler to parse the xml and fill the
				 * lists of tenencias and infracciones
				 */
				xr.setContentHandler(XMLAuto);
				xr.parse(is);
                nortaVelVariables.placa = Pla;
				sitesListAutoT = XMLAuto.listautotenencias;
                sitesListAutoI = XMLAuto.listautoinfraciones;

			} catch (Exception ex) {
				System.out.println("XML Pasing Excpetion = " + ex);
				sitesListAutoT = null;
				sitesListAutoI = null;
				Toast.makeText(TenenciasFragment.this, "No esta disponible la placa intentelo mas tarde", Toast.LENGTH_LONG).show();
			}
            // This runs even when parsing failed; the shared lists are then null.
            nortaVelVariables.listInfracciones = sitesListAutoI;
			nortaVelVariables.listTenencias = sitesListAutoT;
		}
	}


	/**
	 * Shows a cancelable progress dialog and starts a thread that waits 8 seconds and fetches the
	 * plate's XML. It then loads the data on the UI thread and posts "Inicio" to the handler, which
	 * sets the adapter and dismisses the dialog.
	 */
	private void Adeudosdetenencias(){
		final ProgressDialog myProgressDialog = ProgressDialog.show(TenenciasFragment.this, "",
				"Por favor espere mientras se cargan los datos...", true);
		myProgressDialog.setCancelable(true);
		final String placaConsulta = otxtplacaT.getText().toString().trim();

		new Thread(new Runnable() {
			// Bound to the main looper, so handleMessage runs on the UI thread and may touch
			// listTen and the dialog.
			private final Handler handler = new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					String aResponse = msg.getData().getString("message");

					// The only message ever sent is "Inicio", so this branch always runs. This is
					// the only place the dialog is dismissed.
					if ((null != aResponse)) {
						listTen.setAdapter(adaptert);
						listTen.setTextFilterEnabled(true);
						myProgressDialog.dismiss();

					}
				}
			};

			public void run() {
				try {
					Thread.sleep(8000);
					// The network fetch runs here, off the UI thread.
					final String xmlString = new XMLParser().getXmlFromUrl(nortaVelVariables.direccionTeIf + placaConsulta + ".xml");
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								DialogCarga(xmlString);
								adaptert = new CustomBaseAdapterTenencias(TenenciasFragment.this,
										nortaVelVariables.listTenencias);
								adaptert.setClone();

							} catch (Exception ex) {
								System.out.println("XML Pasing Excpetion = " + ex);
								adaptert = null;
								Toast.makeText(TenenciasFragment.this, "Verifica tu conexión a Internet", Toast.LENGTH_LONG).show();
							}

							// Sent even when loading threw, so the dialog is still dismissed. The
							// list is then emptied, so no earlier run's adapter is shown.
							threadMsg("Inicio");
						}
					});

				} catch (Throwable t) {
					Log.i("Animation", "Thread  exception " + t);
				}
			}

			private void threadMsg(String msg) {

				if (!msg.equals(null) && !msg.equals("")) {
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
			}

		}).start();
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btnConsultaTenen) {

			if(otxtplacaT.getText().toString().trim().equals("")){

				otxtplacaT.setError("Placa es obligatoria");
				otxtplacaT.requestFocus();
				return;
			}
			// A plate is rejected only when none of these shapes match: 3 digits + 3 letters
			// (123ABC), 3 letters + 4 digits (ABC1234), 1 letter + 2 digits + 3 letters (A12BCD),
			// or 3 digits + 2 letters (123AB).
			if(!otxtplacaT.getText().toString().trim().matches("^(\\d{3}[a-zA-Z]{3}|[a-zA-Z]{3}\\d{4})$")){
                if(!otxtplacaT.getText().toString().trim().matches("^(\\d{3}[A-Z]{3}|[A-Z]{3}\\d{4}|[A-Z]{1}\\d{2}[A-Z]{3})$")){
                    if(!otxtplacaT.getText().toString().trim().matches("^(([a-z]|[A-Z]){1}\\d{2}([a-z]|[A-Z]){3})$")){
                        if(!otxtplacaT.getText().toString().trim().matches("^(\\d{3}([A-Z]{2}|[a-z]{2}))$")) {
                            otxtplacaT.setError("Placa No Válida");
                            otxtplacaT.requestFocus();
                            return;
                        }
                    }
                }

			}
				Adeudosdetenencias();

				OcultaTeclado();

		}

	}

	/**
	 * Treats the keyboard as open when the hidden bottom part of the window is more than 15% of
	 * the screen height. For example, a 2000 px screen with its visible bottom at 1400 gives 600 >
	 * 300. toggleSoftInput is only called in that case, since it flips the current state.
	 */
	private void OcultaTeclado(){
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int screenHeight = getWindow().getDecorView().getRootView().getHeight();

		int keypadHeight = screenHeight - r.bottom;

		if (keypadHeight > screenHeight * 0.15) {
			InputMethodManager mgr =
					(InputMethodManager) getApplication().getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}

	}

}
