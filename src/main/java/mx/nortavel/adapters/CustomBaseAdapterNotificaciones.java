/*
 * Feeds a RecyclerView with XmlValuesNotificaciones entries, showing each entry's description and
 * date and flagging the unread ones. onCreateViewHolder inflates a row into a MyViewHolder, which
 * looks up its three views once. onBindViewHolder fills the row and gives entries whose leido is
 * "N" a grey tint and a visible icon. The list is static, so the adapter constructed last decides
 * what every instance shows.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mx.nortavel.frame.R;
import mx.nortavel.utilerias.XmlValuesNotificaciones;

public class CustomBaseAdapterNotificaciones
        extends RecyclerView.Adapter<CustomBaseAdapterNotificaciones.MyViewHolder> {
    Activity activity;
    /**
     * Static, so the constructor overwrites it for every instance. getItemCount treats a null list
     * as empty.
     */
    public static List<XmlValuesNotificaciones> rowItems;

    public static String URL = "";

    public CustomBaseAdapterNotificaciones(Activity activity, List<XmlValuesNotificaciones> rowItems) {

        this.activity   = activity;
        this.rowItems   = rowItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the parent's layout
        // parameters and the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nortavel_adapter_notificaciones, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Any exception during binding, such as one from a null field, is shown as a short toast,
        // and the row keeps whatever it displayed before.
        try {
            XmlValuesNotificaciones row_pos = (XmlValuesNotificaciones) getItem(position);

            row_pos.getId().trim();

            String fecha = row_pos.getFecha();
            String desc = row_pos.getDesc();
            String leido = row_pos.getLeido();

            holder.olblNotificacion.setText(desc);
            holder.olblFecha.setText(fecha);

            // Only "N", after trimming, counts as unread, and any other value is treated as read.
            // A null leido throws and is caught below.
            if (leido.trim().equals("N")) {
                // An alpha of 86 out of 255 makes the grey about one third opaque over whatever
                // lies beneath it.
                holder.itemView.setBackgroundColor(Color.argb(86, 215, 218, 219));
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                // A reused row may still carry the tint and mark of an unread one.
                holder.itemView.setBackground(null);
                holder.imageView.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        if (rowItems == null) return 0;
        else return rowItems.size();
    }


    public Object getItem(int position) {
        return rowItems.get(position);
    }

    /**
     * Returns the index of the first equal element, which matches the position unless an earlier
     * element is equal to it.
     */
    public long getItemId(int position) {
        return rowItems.indexOf(getItem(position));
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView  olblNotificacion;
        TextView  olblFecha;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            olblNotificacion = itemView.findViewById(R.id.lblNotificacion);
            olblFecha        = itemView.findViewById(R.id.lblFecha);
            imageView        = itemView.findViewById(R.id.imgLeido);
        }

    }

}
