/*
 * Binds a list of saved cars to rows showing model, plate, hologram, reference, verification
 * month, a color swatch and whether the car may circulate today. Tapping a row stores an encoded
 * tag with the car's details in the shared static nortaVelVariables.placa, then opens a bottom
 * sheet to edit, delete or go back. A confirmed delete runs executeEliminaAuto, which calls the
 * web service on a background thread, removes matching rows on the main thread, decrements the
 * saved car counter and then refreshes the list. The adapter removes items from the list it was
 * given, so the caller sees those removals.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.nortavel.frame.AutosEditarFragment;
import mx.nortavel.frame.R;
import mx.nortavel.utilerias.XMLParser;
import mx.nortavel.utilerias.XmlValuesAutosLocal;
import mx.nortavel.utilerias.nortaVelVariables;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomBaseAdapterAutos extends BaseAdapter {
	
	Activity activity;
	/**
	 * The list instance handed to the constructor; deletes remove from it in place and getCount
	 * reads it live.
	 */
	List<XmlValuesAutosLocal> rowItems;
	/**
	 * Caches the row's child views on the row itself through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder { 
		
		TextView olblModelo;
		TextView olblPlacas;
		TextView olblHolograma;
		TextView olblCircula;
		TextView olblReferencia;
	 	TextView olblVerifica;
		ImageView oImgcircula;
		private CardView cardList;
		private CardView cardContentColor;
			
	}
	
	/**
	 * Kept as a field, so it only ever holds the color of the row bound last.
	 */
	String color1 = "";   

	public CustomBaseAdapterAutos(Activity activity, List<XmlValuesAutosLocal> items) {
		this.activity = activity;
		this.rowItems = items;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// List.indexOf returns the first equal element, so this is the position itself unless an
		// earlier item is equal to this one.
		return rowItems.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A null convertView means a fresh row must be inflated; otherwise the recycled row's
		// cached holder is reused.
		if (convertView == null) { 
			convertView = inflater.inflate(R.layout.nortavel_adapter_autos, null);
			holder = new ViewHolder();
			holder.olblModelo = (TextView) convertView.findViewById(R.id.lblModeloMarca);
			holder.olblPlacas = (TextView) convertView.findViewById(R.id.lblPlacas);
			holder.olblHolograma = (TextView) convertView.findViewById(R.id.lblHolograma);
			holder.olblCircula = (TextView) convertView.findViewById(R.id.lblCircula);
			holder.olblReferencia = (TextView) convertView.findViewById(R.id.lblReferencia);
			holder.olblVerifica = (TextView)convertView.findViewById(R.id.lblVerifica);
			holder.oImgcircula = (ImageView) convertView.findViewById(R.id.imgCircula);
			holder.cardList = (CardView)convertView.findViewById(R.id.cardList);
			holder.cardContentColor = (CardView)convertView.findViewById(R.id.cardContentColor);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		XmlValuesAutosLocal autos = (XmlValuesAutosLocal) getItem(position);
		color1 = autos.getnb_color();
		// Parsed before the try, so a color string that Color.parseColor cannot read makes it
		// throw out of getView rather than being caught below.
		int  color = Color.parseColor(color1.trim());
		
		// Only the exact value "S" shows the circulating state; any other value, including an
		// empty string, shows the not-circulating image and red text.
		try {
			//Sí Circula
			if(autos.getst_circula().equals("S"))
			{	
				holder.oImgcircula.setBackgroundResource(R.drawable.img_circulas);
				holder.olblCircula.setTextColor(Color.parseColor("#26AC2F"));
		        holder.olblCircula.setText("Hoy Circulas");
			}
	        //No Circula
			else
			{	
	            holder.oImgcircula.setBackgroundResource(R.drawable.img_nocirculas);
	        	holder.olblCircula.setTextColor(Color.parseColor("#C50512"));
		        holder.olblCircula.setText("Hoy No Circulas");
	        }
			
		    holder.olblModelo.setText(autos.getid_marca()+" "+autos.getnb_modelo()+" "+autos.getnu_anio());
			holder.olblPlacas.setText(autos.getid_placas());
			holder.olblReferencia.setText(autos.getnb_referencia());
			holder.olblVerifica.setText(autos.getnb_mes());
			holder.olblHolograma.setText("  "+autos.getnu_holograma());
			holder.cardContentColor.setCardBackgroundColor(color);
		
			// Builds the tag as year/plate!model¡brand¿reference:hologram|, e.g.
			// "2015/ABC123!Aveo¡Chevrolet¿Ref:1|"; doInBackgroundWork later cuts the plate out
			// between the last "/" and the first "!".
			holder.cardList.setTag(autos.getnu_anio().trim()
					.concat("/").concat(autos.getid_placas().trim())
					 .concat("!").concat(autos.getnb_modelo().trim().concat("¡")
					 .concat(autos.getid_marca().trim()).concat("¿"))
					 .concat(autos.getnb_referencia().trim())
					 .concat(":").concat(autos.getnu_holograma().trim().concat("|")));
		
		} catch (Exception e) {
			// A failure anywhere above stops the rest of this row's binding, so later fields keep
			// whatever the recycled row last showed.
			e.getMessage();
		}
		
		try {
			// Set again on every bind, and the tag is read from the clicked view at click time, so
			// a recycled row always acts on the car it currently shows.
			holder.cardList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					// Stores the whole encoded tag in shared static state, where the delete task
					// reads it back after the user confirms.
					nortaVelVariables.placa = arg0.getTag().toString();
					
					final Dialog dialog = new Dialog(activity); //it is your context here
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.nortavel_actionsheet_autoeditar);
								
					final TextView txtTitulo = (TextView)dialog.findViewById(R.id.txtTitulo);
					final TextView txtPregunta = (TextView)dialog.findViewById(R.id.txtPregunta);
					Button btnEdit = (Button)dialog.findViewById(R.id.btnEdit);
					Button btnEliminar = (Button)dialog.findViewById(R.id.btnEliminar);
					Button btnRegresar = (Button)dialog.findViewById(R.id.btnRegresar);
					
					txtTitulo.setText("nortaVel");
					txtPregunta.setText("Eliga una opción.");	
					
					// Edit only dismisses the sheet and opens AutosEditarFragment; this adapter
					// passes nothing in the Intent, so the car is known only through the shared
					// placa value.
					btnEdit.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								
							try{
									
									dialog.dismiss();
									//launch the new Activity 
						            Intent intent = new Intent(activity, AutosEditarFragment.class);
						            // no transition animation
						            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						            //start the activity
									activity.startActivity(intent);
									
									}catch (Exception e) {
										
										Toast.makeText(arg0.getContext(), e.toString(), Toast.LENGTH_LONG).show();
										
									}
									
								}
						});
					
						// Delete closes the first sheet and opens a second confirmation sheet
						// built the same way.
						btnEliminar.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								
							try{
									dialog.dismiss();
									
									 final Dialog dialog2 = new Dialog(activity); //it is your context here
									 dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
									 dialog2.setContentView(R.layout.nortavel_actionsheet_confirma);
												
									 final TextView txtTitulo = (TextView)dialog2.findViewById(R.id.txtTitulo);
									 final TextView txtPregunta = (TextView)dialog2.findViewById(R.id.txtPregunta);
									 Button btnNo = (Button)dialog2.findViewById(R.id.btnNo);
									 Button btnSi = (Button)dialog2.findViewById(R.id.btnSi);
									
									 txtTitulo.setText("nortaVel");
									 txtPregunta.setText("¿Está Seguro de Eliminar el Auto?.");	
									
										btnNo.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View arg0) {
													
												try{
													
														dialog2.dismiss();
														
													}catch (Exception e) {
														
														Toast.makeText(arg0.getContext(), e.toString(), Toast.LENGTH_LONG).show();
														
													}
												}
										});
										
										btnSi.setOnClickListener(new OnClickListener() {
								
											@Override
											public void onClick(View arg0) {
												
											try{
													
												dialog2.dismiss();
												// Creating the task shows its progress dialog at
												// once, before sendInformation starts the background
												// work.
												executeEliminaAuto eliminaAuto = new executeEliminaAuto();
												eliminaAuto.sendInformation();
												
												
												}catch (Exception e) {
													
													Toast.makeText(arg0.getContext(), e.toString(), Toast.LENGTH_LONG).show();
													
												}
												
											}
										});
										// The animation, full width and bottom gravity are applied
										// to the window before show so the confirmation appears as
										// a bottom sheet.
										dialog2.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
										 dialog2.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams .WRAP_CONTENT);
										 dialog2.getWindow().setGravity(Gravity.BOTTOM);
										 dialog2.show();
									}
									catch (Exception e) {
									
									Toast.makeText(arg0.getContext(), e.toString(), Toast.LENGTH_LONG).show();
									
									}
								
								}
						});
					
						btnRegresar.setOnClickListener(new OnClickListener() {
							
								@Override
								public void onClick(View arg0) {
									
									dialog.dismiss();
								
								}
						});
					
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams .WRAP_CONTENT);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.show();
					
				}
			
		   });
		
		}catch (Exception e) {
			Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
       }
		
	 
	    
	    return convertView;
	    
	}
	
	
	private class executeEliminaAuto{
		
		ProgressDialog progressDialog;
		
		/**
		 * The progress dialog cannot be cancelled by back or outside touch, so it stays up until
		 * onPostExecuteWork dismisses it.
		 */
		public executeEliminaAuto() {
			
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("");
			progressDialog.setMessage("Espere por favor, Procesando...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		
	    }
		
		public void sendInformation(String... params) {
			
			// A single-thread executor runs doInBackgroundWork off the main thread, and the
			// Handler on the main Looper brings its result back for the UI work.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Handler handler = new Handler(Looper.getMainLooper());
			
			Runnable task = new Runnable() {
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
			};

			executor.execute(task);
			// shutdown lets the one submitted task finish and then lets the thread end; no further
			// tasks are accepted.
			executor.shutdown();

		}
		
		public String doInBackgroundWork() {
			
				String result = "";
			try {
				
				// E.g. "2015/ABC123!Aveo¡..." gives "ABC123"; this relies on the plate lying
				// between the last "/" and the first "!" of the tag.
				String placa = nortaVelVariables.placa.substring(nortaVelVariables.placa.lastIndexOf("/") + 1, nortaVelVariables.placa.indexOf("!"));
				
				// The user and plate are placed as-is inside the xmlparam query value, with action
				// D.
				String url = nortaVelVariables.direccionIpWS + "/WS_verificacion.asmx/DeleteAutos?xmlparam=<root><accion>D</accion><ID_EMAIL>"
				+nortaVelVariables.usuario+"</ID_EMAIL><ID_PLACAS>"+placa+"</ID_PLACAS></root>";
				
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url);
				Document doc = parser.getDomElement(xml);
			
				Element element;
				NodeList listaElementos = doc.getElementsByTagName("EXITO");
			
				
				// Only the first EXITO element is read, and its ST_EXITO value becomes the result.
				element = (Element)listaElementos.item(0);
				result = parser.getValue(element,"ST_EXITO");
				
					if(result.equals("S"))
					{
						// The list the ListView reads changes on the UI thread, before
						// onPostExecuteWork's notifyDataSetChanged.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Each row whose plate equals the deleted plate is removed from
								// the shared list.
								for(int i = 0; i<rowItems.size(); i++)
								{
									if (rowItems.get(i).getid_placas().equals(placa))
									{
										rowItems.remove(i);
									}
								}
							}
						});
					
						//Eliminar contador de autos que se mantiene en las preferencias
						loadCountCars();
						
					}		
				
					
			} 
			
			catch (Exception e) {
				// Any failure, whether network, parsing or plate extraction, becomes "EX", which
				// onPostExecuteWork reports with the generic error message.
				result = "EX";
			}
			
		return result;
		}

		public void onPostExecuteWork(String result) {
			progressDialog.dismiss();
								
		    // Dismissal comes first so the progress dialog closes whatever the outcome; "S" is
		    // success, "N" a reported failure, and anything else the generic error.
		    if(result.trim().equals("S"))
		    {
		         		
		     // By now the removal Runnable posted earlier has run, so the list redraws without the
		     // deleted rows.
		     notifyDataSetChanged();
		     nortaVelVariables.isUpdate = "S";

		     Toast.makeText(activity, "Se ha eliminado el auto, correctamente.", Toast.LENGTH_LONG).show();

		   }
			  else if(result.trim().equals("N"))
			  {
		        Toast.makeText(activity, "Ha ocurrido un error.", Toast.LENGTH_SHORT).show();
			
			   }
			  else
			  {
				 Toast.makeText(activity, "Ocurrió un error al procesar la acción.", Toast.LENGTH_LONG).show();
			  }
			}
	}

	private void loadCountCars() {
		//Valida que cuando el contador se encuentre en 0 no pueda restar mas.
		try
		{
			// Decrements only a non-blank value above zero, e.g. "3" becomes "2" while "0" stays
			// "0"; a non-numeric or null value throws, is caught, and leaves the counter
			// unchanged.
			if(!nortaVelVariables.nuAutos.trim().isEmpty())
			{
				if(Integer.parseInt(nortaVelVariables.nuAutos) > 0)
				{	    
					int nu_autos = Integer.parseInt(nortaVelVariables.nuAutos);
					nu_autos--;
					nortaVelVariables.nuAutos = String.valueOf(nu_autos);
				}
			}				
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		          	
        // Runs even after a caught failure, so the stored value always matches
        // nortaVelVariables.nuAutos.
        GuardaContadorAutos();   
        
	}
	
	private void GuardaContadorAutos() 
	{
		 // Writes NU_AUTOS into the private "loginVerifica" preferences; apply saves
		 // asynchronously without blocking the calling thread.
		 SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).edit();
         editor.putString("NU_AUTOS", nortaVelVariables.nuAutos);
         editor.apply();
	}
}
