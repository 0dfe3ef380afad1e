/*
 * Binds XmlValuesServicios records to rows that show a ticket number, the unit model, the
 * appointment and the status, and colors the status and picks an icon according to it. getView
 * inflates each row once, keeps its views in a ViewHolder stored as the tag, and rebinds recycled
 * rows from that holder. Tapping a row opens VerifikarDetalleServicioActivity and passes the whole
 * record as one JSON string, built by sendParams, under the extra key paramsServicio. Any reader
 * of that extra has to use that key and the JSON field names set in sendParams.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import mx.nortavel.frame.R;
import mx.nortavel.frame.VerifikarDetalleServicioActivity;
import mx.nortavel.utilerias.XmlValuesServicios;

import org.json.JSONObject;

public class CustomBaseAdapterServicios extends BaseAdapter {
    Activity activity;

    /**
     * Must not be null, because getCount and getItem do not check for it.
     */
    List<XmlValuesServicios> rowItems;

    public CustomBaseAdapterServicios(Activity activity, List<XmlValuesServicios> rowItems) {

        this.activity    = activity;
        this.rowItems    = rowItems;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if(convertView == null) {

            convertView = inflater.inflate(R.layout.nortavel_adapter_servicios, null);

            holder = new ViewHolder();

            holder.imgUnidad = convertView.findViewById(R.id.imgUnidad);

            holder.otxtServicioId = convertView.findViewById(R.id.txtServicioId);
            holder.otxtAuto = convertView.findViewById(R.id.txtAuto);
            holder.otxtCita = convertView.findViewById(R.id.txtCita);
            holder.otxtEstatus = convertView.findViewById(R.id.txtEstatus);

            holder.lblDetalles = convertView.findViewById(R.id.lblDetalles);

            holder.olayoutLista = convertView.findViewById(R.id.layoutLista);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Effectively final, so the click listener below captures this record instead of looking
        // up a position later.
        XmlValuesServicios row_pos  = (XmlValuesServicios) getItem(position);

        // Values are concatenated as they are, so a null getter result appears as the text "null".
        holder.otxtServicioId.setText("Ticket de Servicio: " + row_pos.getServicioId());

        holder.otxtAuto.setText("Unidad: " + row_pos.getModelo());

        holder.otxtCita.setText(row_pos.getCita());
        holder.otxtEstatus.setText(row_pos.getEstatus());

        // Switching on a null status throws. Only the three exact strings set the colors and the
        // icon; any other status leaves them as the view already had them.
        switch (row_pos.getEstatus()) {
            case "Activo":
                holder.otxtEstatus.setTextColor(Color.parseColor("#26AC2F"));
                holder.lblDetalles.setTextColor(Color.parseColor("#26AC2F"));

                // "Activo" and "Realizado" share img_si_circula and differ only in color.
                holder.imgUnidad.setBackground(ContextCompat.getDrawable(activity, R.drawable.img_si_circula));
                break;

            case "Cancelado":
                holder.otxtEstatus.setTextColor(Color.parseColor("#E20C16"));
                holder.lblDetalles.setTextColor(Color.parseColor("#E20C16"));

                holder.imgUnidad.setBackground(ContextCompat.getDrawable(activity, R.drawable.img_no_circula));
                break;

            case "Realizado":
                holder.otxtEstatus.setTextColor(Color.parseColor("#F28520"));
                holder.lblDetalles.setTextColor(Color.parseColor("#F28520"));

                holder.imgUnidad.setBackground(ContextCompat.getDrawable(activity, R.drawable.img_si_circula));
                break;
        }

        // A new listener is set on every bind, replacing the one left from the row's previous
        // record.
        holder.olayoutLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(activity,VerifikarDetalleServicioActivity.class, row_pos);
            }
        });

        // The tag holds the service id, but the listener above uses the captured record, not the
        // tag.
        holder.olayoutLista.setTag( row_pos.getServicioId());

        return convertView;
    }

    ///////////////////////////////////////////////////////////
    /////////////// INICIA FUNCION ABRIR ACTIVITY ///////////////
    ///////////////////////////////////////////////////////////
    private void openActivity(Activity activity, Class activityClass, XmlValuesServicios row_pos){
        // Opens the next screen without a transition animation. This screen is not finished, so it
        // stays on the back stack.
        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The extra is always a string, and it is empty when sendParams fails.
        intent.putExtra("paramsServicio", sendParams(row_pos));
        activity.startActivity(intent);
    }
    ///////////////////////////////////////////////////////////
    /////////////// FINALIZA FUNCION ABRIR ACTIVITY ///////////////
    ///////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////
    /////////////// INICIA FUNCION OBTENER PARAMS ///////////////
    ///////////////////////////////////////////////////////////

    private String sendParams(XmlValuesServicios row_pos) {

        JSONObject jsonObject = null;
        String data = "";
        try {
            // With org.json, putting a null value removes the key, so record fields that are null
            // are left out of the JSON instead of being written as null.
            jsonObject = new JSONObject();

            jsonObject.put("ID_Servicio", row_pos.getServicioId());
            jsonObject.put("NB_Modelo", row_pos.getModelo());
            jsonObject.put("ID_Placas", row_pos.getPlacas());
            jsonObject.put("NB_Cita", row_pos.getCita());
            jsonObject.put("FH_Servicio", row_pos.getFServicio());
            jsonObject.put("ST_Servicio", row_pos.getEstatus());
            jsonObject.put("NB_LatR", row_pos.getLatR());
            jsonObject.put("NB_LngR", row_pos.getLngR());
            jsonObject.put("NB_LatE", row_pos.getLatE());
            jsonObject.put("NB_LngE", row_pos.getLngE());
            jsonObject.put("NB_Estatus", row_pos.getNBEstatus());
            jsonObject.put("NB_Conductor", row_pos.getConductor());
            jsonObject.put("NU_Calificacion", row_pos.getCalificacion());
            jsonObject.put("NU_CalificacionS", row_pos.getCalificacionS());

            data = jsonObject.toString();

            return data;
        }catch (Exception e){
            // On any failure the stack trace is printed and "" is returned, because data is
            // assigned only after all the puts succeed.
            e.printStackTrace();
        }

        return data;
    }

    public int getCount() {
        return rowItems.size();
    }

    public Object getItem(int position) {
        return rowItems.get(position);
    }

    public long getItemId(int position) {
        return rowItems.indexOf(getItem(position));
    }

    private class ViewHolder {

        ImageView imgUnidad;

        TextView otxtServicioId;
        TextView otxtAuto;
        TextView otxtCita;
        TextView otxtEstatus;

        TextView lblDetalles;

        LinearLayout olayoutLista;
    }
}
