/*
 * Binds locally stored XmlValuesAutosLocal cars to rows that show the brand, model and year. On
 * each bind, getView packs six of the car's fields into one string stored as the tag of the row's
 * layout. The click listener copies that string into the shared placa field before it changes
 * screens, so the selected car travels only through that field, in the format produced by
 * Arrays.toString.
 */
package mx.nortavel.adapters;

import android.app.Activity;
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
import mx.nortavel.frame.VerifikarSolicitudActivity;
import mx.nortavel.utilerias.XmlValuesAutosLocal;
import mx.nortavel.utilerias.nortaVelVariables;

/**
 * Lists the locally saved cars. Tapping one stores its data in nortaVelVariables.placa and opens
 * VerifikarSolicitudActivity.
 */
public class CustomBaseAdapterNuevaSolicitud extends BaseAdapter {
    nortaVelVariables variables = new nortaVelVariables();
    Activity activity;
    /**
     * Must not be null, because getCount has no null check.
     */
    List<XmlValuesAutosLocal> rowItems;

    public CustomBaseAdapterNuevaSolicitud(Activity activity, List<XmlValuesAutosLocal> rowItems) {
        this.activity = activity;
        this.rowItems = rowItems;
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

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nortavel_adapter_nuevasolicitud, null);
            holder = new ViewHolder();
            holder.otxtAuto = (TextView) convertView.findViewById(R.id.txtAuto);
            holder.olayoutLista = (LinearLayout) convertView.findViewById(R.id.layoutLista);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Whoever reads placa sees the fields in this order: id_marca, nb_modelo, nu_anio,
        // id_placas, nb_referencia, nu_holograma.
        String[] tagArr = new String[6];
        XmlValuesAutosLocal row_pos = (XmlValuesAutosLocal) getItem(position);
        tagArr[0] = row_pos.getid_marca();
        tagArr[1] = row_pos.getnb_modelo();
        tagArr[2] = row_pos.getnu_anio();
        tagArr[3] = row_pos.getid_placas();
        tagArr[4] = row_pos.getnb_referencia();
        tagArr[5] = row_pos.getnu_holograma();
        holder.otxtAuto.setText(row_pos.getid_marca() + " " + row_pos.getnb_modelo() + " " + row_pos.getnu_anio());

        // Arrays.toString joins the fields with ", " inside brackets. For example,
        // {"A","B","2015","X1","R","0"} becomes "[A, B, 2015, X1, R, 0]", and a null field becomes
        // the text null.
        String tags = Arrays.toString(tagArr);
        holder.olayoutLista.setTag(tags);

        // Each bind replaces the previous listener. The listener reads the tag from the clicked
        // view at click time, so a recycled row sends the car it currently shows.
        holder.olayoutLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // placa is static, as the tenencias adapter reads it through the class name, so
                // the value outlives this adapter and is visible to every screen that reads it.
                variables.placa = v.getTag().toString();

                Intent objInt = null;
                try {
                    objInt = new Intent(activity, VerifikarSolicitudActivity.class);

                    activity.startActivity(objInt);
                    // Finishing removes this list from the back stack, so going back from the next
                    // screen does not return here.
                    activity.finish();

                } catch (Exception e) {
                    Toast.makeText(v.getContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView otxtAuto;
        LinearLayout olayoutLista;
    }

}
