/*
 * Shows the home screen: the current month's verification plate-ending groups, today's date and a
 * list built from the same downloaded calendar XML. onCreateView asks for location permission if
 * needed and starts executeThreadLoadInfoHome. That class downloads and parses the XML on a single
 * background thread, then fills the views on the UI thread. A successful load is cached in
 * nortaVelVariables and SharedPreferences, and a failed one shows the last cached values. Tapping
 * the cars layout shows a progress dialog, waits briefly, then opens either the login fragment or
 * the cars screen, and a main-looper Handler dismisses the dialog.
 */
package mx.nortavel.frame;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mx.nortavel.adapters.CustomBaseAdapterNoCircula;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XMLParserNoCircula;
import mx.nortavel.utilerias.XmlValuesNoCircula;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HomeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; doInBackgroundWorkOnPost rebuilds it on each
	 * load.
	 */
	static String URL = "";
    /**
     * Request code sent with the permission request so a result callback can tell this request
     * apart.
     */
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 111;
	ImageView oimgVerifica1;
	ImageView oimgVerifica2;
	LinearLayout olayoutVerificacion2;
	LinearLayout olayoutVerifica2;
	LinearLayout olayoutAutos;
	TextView otxtVerifica1;
	TextView otxtVerifica2;
	TextView otxtAutos;
	TextView otxtFechaHoy;
	ListView listView;

	View rootView;
	Context context;

	/**
	 * Written by the background SAX parse and read on the UI thread when the adapter is built;
	 * stays null until a parse succeeds.
	 */
	public List<XmlValuesNoCircula> sitesListNoCircula = null;


	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = layoutInflater.inflate(R.layout.nortavel_fragment_home, viewGroup, false);

		// Exceptions from the lookups or the permission check are swallowed, so the data load
		// below still starts.
		try {

			olayoutVerificacion2 = rootView.findViewById(R.id.olayoutVerificacion2);
			olayoutVerifica2 = rootView.findViewById(R.id.layoutVerifica2);
			olayoutAutos = rootView.findViewById(R.id.layoutAutos);
			otxtAutos = rootView.findViewById(R.id.txtAutos);
			otxtFechaHoy = rootView.findViewById(R.id.txtFechaHoy);
			listView = rootView.findViewById(R.id.list);
			oimgVerifica1 = rootView.findViewById(R.id.imgVerifica1);
			oimgVerifica2 = rootView.findViewById(R.id.imgVerifica2);
			otxtVerifica1 = rootView.findViewById(R.id.txtVerifica1);
			otxtVerifica2 = rootView.findViewById(R.id.txtVerifica2);

			olayoutAutos.setOnClickListener(this);
			context = this.getActivity().getApplicationContext();

            // If we don't have permissions, request them.
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Runs only when the permission is missing and no rationale is due;
                // WRITE_EXTERNAL_STORAGE is asked for in the same request under the same code.
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }

		}catch (Exception err){
		}

		// The download runs off the UI thread, so the view is returned before any data arrives and
		// the views are filled later.
		new executeThreadLoadInfoHome().getinformation();
		OcultaTeclado();

		return rootView;
	}
	
	@Override
	public void onClick(final View view) {
		// The dialog is dismissed only when the handler below receives the message sent by
		// threadMsg.
		final ProgressDialog myProgressDialog = ProgressDialog.show(getActivity(), "","Procesando...", true);
		myProgressDialog.setCancelable(true);

		Thread myThread = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					// The 500 ms pause lets the dialog draw before the navigation work runs.
					Thread.sleep(500);
					// Fragment transactions and startActivity must run on the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void  run() {
							try{
								if (view.getId() == R.id.layoutAutos) {

									// An empty usuario means no session, so the login fragment
									// replaces content_main; the back stack entry lets Back return
									// here.
									if (nortaVelVariables.usuario.equals("")){
										SesionFragment sesionFragment = new SesionFragment();
										FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
										fragmentTransaction.replace(R.id.content_main, sesionFragment);
										fragmentTransaction.addToBackStack(null);
										fragmentTransaction.commit();
									}else{
										try {
											Intent a = new Intent(getActivity(), AutosFragment.class);
											a.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
											startActivity(a);
										}catch(Exception err){
											Toast.makeText(getActivity(), "Error de conexión", Toast.LENGTH_LONG).show();
										}
									}
								}

							}catch(Exception err){
								try{
									Toast.makeText(getActivity(), err.toString(), Toast.LENGTH_LONG).show();
								}catch(Exception e){}
							}
							// Runs after the navigation branch whether or not it threw, so the
							// dialog is dismissed in both cases.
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
				// Any message with a non-null "message" string dismisses the dialog; the text
				// itself is not checked.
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
	 * Its fields are written on the background thread and read on the UI thread only after
	 * handler.post, which orders the two. Each call at onCreateView uses a new instance.
	 */
	private class executeThreadLoadInfoHome {

		String sVerifica1 = "";
		String sVerifica2 = "";
		String sMes1 = "";
		String sMes2 = "";
		String fecha = "";

		public void getinformation(String... args) {
            // A single-thread executor runs the one task; shutdown below lets that queued task
            // finish and then ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Bound to the main looper, so onPostExecuteWork runs on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    //Background work here
                    String data= doInBackgroundWorkOnPost();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //UI Thread work here
                            onPostExecuteWork(data);
                        }
                    });
                }
            });
            executor.shutdown();
        }

        public String doInBackgroundWorkOnPost(){
                try {

                    // The request parameter is literal XML with accion C, appended directly to the
                    // query string.
                    URL = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/ConsultaCalendario?xmlparam=<root><accion>C</accion></root>";

					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(URL);
					Document doc = parser.getDomElement(xml);
					// Only the first two VERIFICA_MES elements are read. With one element,
					// sVerifica2 and sMes2 stay "" and the second row is hidden later.
					NodeList nl = doc.getElementsByTagName("VERIFICA_MES");

					for (int i = 0; i < nl.getLength(); i++) {

						Element e = (Element) nl.item(i);

						if (i==0){
                            sVerifica1 = parser.getValue(e, "NB_TERMINACION");
							sMes1 = parser.getValue(e, "NB_MES");
						}
						if (i==1){
                            sVerifica2 = parser.getValue(e, "NB_TERMINACION");
							sMes2 = parser.getValue(e, "NB_MES");
						}
					}
					NodeList f = doc.getElementsByTagName("FECHA");
					// Only the first FECHA element supplies the date.
					Element x = (Element) f.item(0);
					fecha = parser.getValue(x, "NB_FECHA");

                    // Spaces are removed so a value such as "1 y 2" becomes "1y2" and matches a
                    // case in asignaImagenVerificacion.
                    sVerifica1 = sVerifica1.replace(" ", "");
                    sVerifica2 = sVerifica2.replace(" ", "");

                    // The same XML string is parsed a second time with a SAX handler to build the
                    // list. A failure here is only logged and still returns "EX", so the list may
                    // stay null.
                    try {
                        SAXParserFactory saxPF = SAXParserFactory.newInstance();
                        SAXParser saxP = saxPF.newSAXParser();
                        XMLReader xmlR = saxP.getXMLReader();

                        // input source over the downloaded XML
                        BufferedReader queryReader = new BufferedReader(new StringReader(xml));
                        InputSource inputSource = new InputSource(queryReader);

                        // assign our handler
                        XMLParserNoCircula theXMLParserNoCircula = new XMLParserNoCircula();
                        xmlR.setContentHandler(theXMLParserNoCircula);

                        // parse our XML doc
                        xmlR.parse(inputSource);
                        // get our data via the handler

                        sitesListNoCircula = theXMLParserNoCircula.listnocircula;

                    }catch (Exception e){
                        Log.e("Exception Home", e.getMessage());
                    }
                    // "EX" means the download and DOM parse succeeded; any exception before this
                    // point gives "ER".
                    return "EX";
                }catch (Exception err){
                    return "ER";
				}
		}

		/**
		 * On "EX" the views are filled from the parsed values and cached in nortaVelVariables. On
		 * any other result the last cached values are shown instead.
		 */
		public void onPostExecuteWork(String result){
				if (result.equals("EX")){
					otxtVerifica1.setText(sMes1);
					otxtVerifica2.setText(sMes2);

					// A blank second month hides only its text view.
					if (sMes2.trim().equals("")){
						otxtVerifica2.setVisibility(View.GONE);
					}

					otxtFechaHoy.setText(fecha);
					// An unmatched code maps to 0, and setBackgroundResource(0) removes the
					// background.
					oimgVerifica1.setBackgroundResource(asignaImagenVerificacion(sVerifica1));

					// An empty second code hides the whole second verification block.
					if(!sVerifica2.equals("")){
						oimgVerifica2.setBackgroundResource(asignaImagenVerificacion(sVerifica2));
					}else{
						olayoutVerificacion2.setVisibility(View.GONE);
					}

					// These cached drawables and texts are what the else branch shows after a
					// later failed load.
					nortaVelVariables.imgVerifica1 = oimgVerifica1.getBackground();
					nortaVelVariables.imgVerifica2 = oimgVerifica2.getBackground();
					nortaVelVariables.mesVerifica1 = otxtVerifica1.getText().toString();
					nortaVelVariables.mesVerifica2 = otxtVerifica2.getText().toString();

					// Must follow the assignments above, because it persists the month texts just
					// cached.
					GuardaPerfilLocal();
					CustomBaseAdapterNoCircula customAdapter = new CustomBaseAdapterNoCircula(getActivity(), sitesListNoCircula);
					listView.setAdapter(customAdapter);
					// Resized after the adapter is set, so the height covers every row.
					setListViewHeightBasedOnItems(listView);
				}else{
					// Shows the values cached by the last successful load in this process.
					oimgVerifica1.setBackground(nortaVelVariables.imgVerifica1);
					oimgVerifica2.setBackground(nortaVelVariables.imgVerifica2);
					otxtVerifica1.setText(nortaVelVariables.mesVerifica1);
					otxtVerifica2.setText(nortaVelVariables.mesVerifica2);
				}

		}

	}

	/**
	 * Maps a plate-ending group such as "5y6" to its drawable; any other value, including "",
	 * gives 0.
	 */
	public int asignaImagenVerificacion(String dato){
		
		int imgVerifica = 0;
		
		switch (dato){         
            case "1y2":
                    imgVerifica = R.drawable.a1_2;  
                  break;
            case "3y4":
                    imgVerifica = R.drawable.a3_4;
                  break;
            case "5y6":
                    imgVerifica = R.drawable.a5_6;
                  break;
            case "7y8":
                    imgVerifica = R.drawable.a7_8;
                  break;
            case "9y0":
                    imgVerifica = R.drawable.a9_0;
                  break;
		}
		return imgVerifica;
	}
	
	/**
	 * Sets the ListView height to the sum of its measured rows, dividers and padding. Returns
	 * false, leaving the height unchanged, when no adapter is set.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			 
			int numberOfItems = listAdapter.getCount();
 
			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				View item = listAdapter.getView(itemPos, null, listView);
					// Rows are measured against a 500 dp width limit; at density 2.0 that is 1000
					// px, with AT_MOST letting a row be narrower.
					float px = 500 * (listView.getResources().getDisplayMetrics().density);
					item.measure(View.MeasureSpec.makeMeasureSpec((int)px, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					// Adds 7 px per row on top of its measured height; three 100 px rows give 321.
					totalItemsHeight += (item.getMeasuredHeight()+7);
			}
 
			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
 
			// Get padding
			int totalPadding = listView.getPaddingTop() + listView.getPaddingBottom();
 
			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: 321 for rows, plus 4 for dividers, plus 16 padding gives 341.
			params.height = totalItemsHeight + totalDividersHeight + totalPadding;
			listView.setLayoutParams(params);
			listView.requestLayout();
 
			return true;
		 
		} else {
			return false;
		}
	}

	/**
	 * Writes the cached months, first-time flag and user to the private "loginVerifica"
	 * preferences; apply commits asynchronously.
	 */
	public void GuardaPerfilLocal() {
		try {
			SharedPreferences.Editor editor = this.getActivity().getApplicationContext().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).edit();
            editor.putString("MES_VERIFICA1", nortaVelVariables.mesVerifica1);
			editor.putString("MES_VERIFICA2", nortaVelVariables.mesVerifica2);			
			editor.putString("PRIMERA_VEZ", nortaVelVariables.primeraVez);
			editor.putString("ID_EMAIL", nortaVelVariables.usuario);			
			editor.apply();
		} catch (Exception e) {
			Toast.makeText(getActivity(), "Ocurrió un error al intentar guardar las preferencias del sistema.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Treats the keyboard as open when the visible frame ends more than 15% above the root bottom.
	 * For a 2000 px root and r.bottom 1500, the 500 px gap exceeds 300, so the keyboard is
	 * toggled.
	 */
	private void OcultaTeclado() {
		final Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);

		int screenHeight = rootView.getRootView().getHeight();
		int heightDiff = screenHeight - r.bottom;

		if (heightDiff > screenHeight * 0.15 ) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
		}
	}

	@Override
	public void onResume(){
		// Sets MainActivity's static toolbar title and home image on every resume, so returning
		// from another screen restores them.
		MainActivity._toolbarHome.setTitle("nortaVel");
		MainActivity.showImageHome("nav_home");
		super.onResume();
	}
}
