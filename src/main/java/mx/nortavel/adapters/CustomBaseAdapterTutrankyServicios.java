/*
 * Binds each XmlValuesServicios row to a card in a RecyclerView that shows vehicle model, plates,
 * service ticket, request date and status. onCreateViewHolder inflates the card layout, and
 * MyViewHolder looks up its views once. onBindViewHolder then fills those views from the row that
 * getItem returns for the given position. The adapter reads rowItems but never changes it.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.nortavel.frame.R;
import mx.nortavel.utilerias.XmlValuesServicios;

public class CustomBaseAdapterTutrankyServicios extends RecyclerView.Adapter<CustomBaseAdapterTutrankyServicios.MyViewHolder> {

    List<XmlValuesServicios> rowItems;
    Activity activity;

    public CustomBaseAdapterTutrankyServicios(Activity activity, List<XmlValuesServicios> rowItems) {
        this.activity = activity;
        this.rowItems = rowItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nortavel_adapter_tutranky_servicios, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // getItemCount keeps position inside rowItems, so this lookup stays within bounds.
            XmlValuesServicios row_pos = (XmlValuesServicios) getItem(position);

            String MODELO = row_pos.getModelo().trim();
            String PLACAS= row_pos.getPlacas().trim();
            String SERVICIO_ID = row_pos.getServicioId().trim();
            String F_REGISTRO = row_pos.getFRegistro();
            String ESTATUS = row_pos.getEstatus();

            // If the ticket is empty after trimming, the whole card is set to GONE and takes no
            // space. Any other row is set VISIBLE again, because a recycled holder keeps the
            // visibility of the row it last showed.
            if (SERVICIO_ID.trim().equals("")) {
                holder.cardViewSolicitud.setVisibility(View.GONE);
            } else {
                holder.cardViewSolicitud.setVisibility(View.VISIBLE);
            }

            holder.txtAuto.setText("Unidad: " + MODELO);
            holder.txtPlacas.setText("Placas: " + PLACAS);
            holder.txtServicioId.setText("Ticket de Servicio: " + SERVICIO_ID);
            holder.txtEstatus.setText(ESTATUS);
            holder.txtFServicio.setText("Fecha de Solicitud: " + F_REGISTRO);

            // Only a status equal to "Activo" after trimming, case included, gets "#26AC2F". Any
            // other value, a blank one included, gets "#FA0F0C".
            if (ESTATUS.trim().equals("Activo")) {
                holder.txtEstatus.setTextColor(Color.parseColor("#26AC2F"));
            } else {
                holder.txtEstatus.setTextColor(Color.parseColor("#FA0F0C"));
            }

        } catch (Exception ex) {
            // Any exception while reading or binding the row, such as trimming a null field, is
            // caught here and its message is shown as a short toast. Views not yet set keep what
            // the holder showed before.
            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so nothing is bound.
        return (rowItems != null) ? rowItems.size() : 0;
    }

    // Encaja los Controles del Layout con los Controles del Fragment.
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardViewSolicitud;
        TextView txtAuto;
        TextView txtPlacas;
        TextView txtServicioId;
        TextView txtCita;
        TextView txtFServicio;
        TextView txtEstatus;

        public MyViewHolder(View itemView) {
            super(itemView);

            cardViewSolicitud = itemView.findViewById(R.id.cardViewSolicitud);
            txtAuto = itemView.findViewById(R.id.txtAuto);
            txtPlacas = itemView.findViewById(R.id.txtPlacas);
            txtServicioId = itemView.findViewById(R.id.txtServicioId);
            txtCita = itemView.findViewById(R.id.txtCita);
            txtFServicio = itemView.findViewById(R.id.txtFServicio);
            txtEstatus = itemView.findViewById(R.id.txtEstatus);

        }

    }

    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to this row, which equals position unless
        // an equal row appears earlier.
        return rowItems.indexOf(getItem(position));
    }

}
