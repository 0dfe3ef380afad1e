/*
 * An activity that looks up a vehicle plate's infractions. A button tap shows a progress dialog,
 * and a background thread waits, then downloads the plate's XML. On the UI thread the plate is
 * validated against several patterns, and the XML is SAX-parsed into infraction and tenencia
 * lists. Those lists go to static fields and nortaVelVariables, and the infractions are shown in
 * the ListView. A main-looper Handler dismisses the dialog once the UI work ends.
 */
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

import mx.nortavel.adapters.CustomBaseAdapterInfracciones;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserAutos;
import mx.nortavel.utilerias.XmlValuesAutosinfraccion;
import mx.nortavel.utilerias.XmlValuesAutostenen;
import mx.nortavel.utilerias.nortaVelVariables;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InfraccionesFrament extends AppCompatActivity implements View.OnClickListener {
	
	EditText otxtplaca;
	Button obtnConsultarInfra;
	ListView listInf;
	
	/**
	 * Only assigned, holding the URL of the last validated plate.
	 */
	static String URL = "";

	/**
	 * Static lists shared by all instances and replaced on each lookup.
	 */
	public static List<XmlValuesAutosinfraccion> sitesListAutoI = null;
	public static List<XmlValuesAutostenen> sitesListAutoT = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.nortavel_fragment_infracciones);
        // A custom action bar view carries the title, and the up arrow uses the back drawable.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.nortavel_action_bar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_regresar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View view =getSupportActionBar().getCustomView();

        TextView textviewTitle = (TextView) view.findViewById(R.id.BarTitle);

        textviewTitle.setText("Consulta Infracciones");

		otxtplaca = findViewById(R.id.txtplaca);
		obtnConsultarInfra = findViewById(R.id.btnConsultarInfra);
		listInf = findViewById(R.id.listI);


		obtnConsultarInfra.setOnClickListener(this);
		// Poner en mayusculas el text de EditText
        otxtplaca.setFilters(new InputFilter[] { new InputFilter.AllCaps()});

    }

	/**
	 * The up arrow finishes this activity and returns to the previous screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home){
			finish();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(final View view) {
		final ProgressDialog myProgressDialog = ProgressDialog.show(this, "", "Procesando...", true);
		myProgressDialog.setCancelable(true);
		// Read on the UI thread before the thread starts, because the background code builds the
		// download URL from it.
		final String placaConsulta = otxtplaca.getText().toString().trim();

		Thread myThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					// The 1 s pause lets the dialog appear before the lookup. The network fetch
					// runs here, off the UI thread; the rest runs inside runOnUiThread.
					Thread.sleep(1000);
					// The URL is the configured base plus the plate plus ".xml"; plate ABC1234
					// gives base + "ABC1234.xml".
					final String xml = new XMLParser().getXmlFromUrl(nortaVelVariables.direccionTeIf + placaConsulta + ".xml");
					runOnUiThread(new Runnable() {
						@Override
						public void  run() {
							try{
								if (view.getId() == R.id.btnConsultarInfra) {
									try{
										
										// Re-read from the field on the UI thread for validation
										// and storage.
										String placa = otxtplaca.getText().toString().trim(); 
										
										// This early return skips threadMsg, so the dialog is
										// dismissed here directly.
										if (otxtplaca.getText().toString().trim().equals("")) {
											otxtplaca.setError("Placa es obligatoria");
											otxtplaca.requestFocus();
											myProgressDialog.dismiss();
											return;
										} else if (!otxtplaca.getText().toString().trim().matches("^(\\d{3}[a-zA-Z]{3}|[a-zA-Z]{3}\\d{4})$") && !otxtplaca.getText().toString().trim().matches("^(\\d{3}[A-Z]{3}|[A-Z]{3}\\d{4}|[A-Z]{1}\\d{2}[A-Z]{3})$") && !otxtplaca.getText().toString().trim().matches("^(([a-z]|[A-Z]){1}\\d{2}([a-z]|[A-Z]){3})$") && !otxtplaca.getText().toString().trim().matches("^(\\d{3}([A-Z]{2}|[a-z]{2}))$")){
											// Accepted shapes include "123ABC", "ABC1234",
											// "A12BCD" and "123AB"; "AB123" matches none and lands
											// here.
											otxtplaca.setError("Placa No Válida");
											otxtplaca.requestFocus();
											myProgressDialog.dismiss();
											return;
										}else{
										
										// Oculta el teclado
										OcultaTeclado();

										// Stored globally before parsing, so it is set even if the
										// parse then fails.
										nortaVelVariables.placa = placa;
										
										// Asigna la URL de consulta de infracciones
										URL = nortaVelVariables.direccionTeIf + placa + ".xml";
									 
										SAXParserFactory saxPF = SAXParserFactory.newInstance();
										// An exact match with this fixed response text shows a
										// toast and leaves the lists, nortaVelVariables and the
										// adapter unchanged.
										if(xml.equals("<br /><b>Warning</b>:  DOMDocument::createTextNode() expects parameter 1 to be string, object given in <b>/srv/sites/datos.labplc.mx/web/libs/Array2XML.php</b> on line <b>129</b><br /><br /><b>Catchable fatal error</b>:  Argument 1 passed to DOMNode::appendChild() must be an instance of DOMNode, null given, called in /srv/sites/datos.labplc.mx/web/libs/Array2XML.php on line 116 and defined in <b>/srv/sites/datos.labplc.mx/web/libs/Array2XML.php</b> on line <b>129</b><br />")){
											Toast.makeText(InfraccionesFrament.this, "No esta disponible la placa intente mas tarde", Toast.LENGTH_LONG).show();
										}else{
										try
										{
											// crear un nuevo parser SAX
											SAXParser saxP = saxPF.newSAXParser();
										
										
											// crear el lector XML
											XMLReader xmlR = saxP.getXMLReader();

											// fuente de entrada con el XML recibido
											BufferedReader queryReader = new BufferedReader(new StringReader(xml));
											InputSource inputSource = new InputSource(queryReader);
 
											// crear y asignar nuestro manejador
											XMLParserAutos xmlParserAutos = new XMLParserAutos();
											// The handler builds both lists while the reader
											// parses.
											xmlR.setContentHandler(xmlParserAutos);
										
											// analisis de nuestro xml
											xmlR.parse(inputSource);

											// obtenemos las listas de infracciones y tenencias
											sitesListAutoI = xmlParserAutos.listautoinfraciones;
											sitesListAutoT = xmlParserAutos.listautotenencias;
										
										} catch (Exception e) {
											// On a parse failure the static lists are cleared, so
											// no earlier plate's results are published and shown.
											System.out.println("XML Pasing Excpetion = " + e);
											sitesListAutoI = null;
											sitesListAutoT = null;
											Toast.makeText(InfraccionesFrament.this, "No esta disponible la placa intente mas tarde", Toast.LENGTH_LONG).show();
										}
									
										// Published even when the parse failed and both lists are
										// null.
										nortaVelVariables.listTenencias = sitesListAutoT;	
										nortaVelVariables.listInfracciones = sitesListAutoI;
									
										// The adapter shows infractions only. Tenencias reach only
										// nortaVelVariables.
										CustomBaseAdapterInfracciones customAdapter = new CustomBaseAdapterInfracciones(InfraccionesFrament.this, sitesListAutoI);
										// Cleared after a lookup, so tapping again without new
										// input hits the empty-plate error.
										otxtplaca.setText("");
										listInf.setAdapter(customAdapter);
									}
									}
									}catch (Exception err){
										// Any exception in this block empties the list and shows
										// the error text, then the connection hint.
										listInf.setAdapter(null);
										Toast.makeText(view.getContext(), err.toString(), Toast.LENGTH_LONG).show();
										Toast.makeText(InfraccionesFrament.this, "Verifica tu conexión a Internet", Toast.LENGTH_LONG).show();
									}
								} 
							}catch(Exception err){
								try{
									Toast.makeText(InfraccionesFrament.this, err.toString(), Toast.LENGTH_LONG).show();
								}catch(Exception e){}
							}
							// Reached on every path except the two validation returns, which
							// dismiss the dialog themselves.
							threadMsg("Inicio");
						}//End Run OnUI ihiloUI
					});
				}catch (Throwable th){
					Log.i("Animation", "Thread  exception "+th);
				}
			}

			// An empty msg sends nothing, which would leave the dialog showing.
			private void threadMsg(String msg) {
				Message msgObj;
				if (!msg.equals(null) && !msg.equals("")) {
					msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
			}
			// Handler that receives messages from the thread and dismisses the progress dialog
			private final Handler handler = new Handler(Looper.getMainLooper()) {
				// Any non-null "message" string dismisses the dialog.
				public void handleMessage(Message msg) {
					String aResponse = msg.getData().getString("message");
					if ((null != aResponse)) {
						myProgressDialog.dismiss();
					}
				}
			};
		});//End Thread
		myThread.start();
	}
	
	/**
	 * Called only for a valid plate, so the keyboard stays open while the user fixes an error.
	 */
	private void OcultaTeclado() {
		final Rect r = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		
		int screenHeight = this.getWindow().getDecorView().getRootView().getHeight();
		int heightDiff = screenHeight - r.bottom;
	
		// Uses the same 15% rule: with a 2000 px decor view, a visible bottom above 1700 px counts
		// as the keyboard being open.
		if (heightDiff > screenHeight * 0.15 ) {
			InputMethodManager imm = (InputMethodManager)this.getApplication().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		}
 	} 
	
}
