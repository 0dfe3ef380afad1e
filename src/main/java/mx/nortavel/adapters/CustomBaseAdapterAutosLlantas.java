/*
 * Lists saved cars by brand, model and year, and on a tap stores all six of the car's fields in
 * the shared nortaVelVariables.placa before leaving for the next screen. The accion given to the
 * constructor picks the target: "Tutranky", in any letter case, opens TutrankySolicitudActivity,
 * and any other value opens VerificaLlantasFragment. In both cases the current activity is
 * finished.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import mx.nortavel.frame.R;
import mx.nortavel.frame.TutrankySolicitudActivity;
import mx.nortavel.frame.VerificaLlantasFragment;
import mx.nortavel.utilerias.XmlValuesAutosLocal;
import mx.nortavel.utilerias.nortaVelVariables;

public class CustomBaseAdapterAutosLlantas extends BaseAdapter {
	
	Activity activity;
	List<XmlValuesAutosLocal> rowItems;
	    
	nortaVelVariables variables = new nortaVelVariables();
	   
	
	/**
	 * Read at click time to choose which screen to open.
	 */
	String accion = "";
	
	/**
	 * Caches the label and the clickable layout on each inflated row for reuse when the row is
	 * recycled.
	 */
	private class ViewHolder { 
		
		TextView otxtAuto;
		LinearLayout olayoutLista;	
			
	}

	public CustomBaseAdapterAutosLlantas(Activity activity, List<XmlValuesAutosLocal> items, String accion) {
		this.activity = activity;
		this.rowItems = items;
		this.accion = accion;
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
		return rowItems.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) { 
			convertView = inflater.inflate(R.layout.nortavel_adapter_nuevasolicitud, null);
			holder = new ViewHolder();
			holder.otxtAuto = (TextView) convertView.findViewById(R.id.txtAuto);
			holder.olayoutLista = (LinearLayout)convertView.findViewById(R.id.layoutLista);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		XmlValuesAutosLocal autos = (XmlValuesAutosLocal) getItem(position);
		String[] contadorTag = new String[6];
		contadorTag[0] = autos.getid_marca(); 
		contadorTag[1] = autos.getnb_modelo();
		contadorTag[2] = autos.getnu_anio(); 
		contadorTag[3] = autos.getid_placas();
		contadorTag[4] = autos.getnb_referencia();  
		contadorTag[5] = autos.getnu_holograma(); 
		
		holder.otxtAuto.setText(autos.getid_marca()+" "+autos.getnb_modelo()+" "+autos.getnu_anio());
		Arrays.toString(contadorTag);
		// The tag is the array's bracketed, comma-separated form, e.g. "[Nissan, Versa, 2018,
		// ABC123, Ref, 0]", which differs from the format the other car adapter uses.
		holder.olayoutLista.setTag(Arrays.toString(contadorTag));
         
		holder.olayoutLista.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// placa is static (it is read as nortaVelVariables.placa elsewhere), so
					// writing through this instance sets the same shared value.
					variables.placa = arg0.getTag().toString();
			
					try{
						
						if(accion.equalsIgnoreCase("Tutranky"))
						{
						//launch the new Activity   
		                Intent intent = new Intent(activity, TutrankySolicitudActivity.class);
		                activity.startActivity(intent);
		                // Finishing removes this list from the back stack, so going back from the
		                // new screen skips it.
		                activity.finish();
						}
						else
						{
						//launch the new Activity   
		                Intent intent = new Intent(activity, VerificaLlantasFragment.class);
			            activity.startActivity(intent);
			            activity.finish();
						}
		            
					}catch (Exception e) {
						
						Toast.makeText(arg0.getContext(), e.toString(), Toast.LENGTH_LONG).show();
						
					}
					
				}
			});
	    
	    return convertView;
	    
	}

}
