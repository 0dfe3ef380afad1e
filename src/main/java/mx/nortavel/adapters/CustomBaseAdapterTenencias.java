/*
 * Binds XmlValuesAutostenen records to rows that show the shared plate together with either a
 * message that there are no debts or a count and list built from the comma-separated adeudos text.
 * getView inflates each row once, caches its views in a ViewHolder stored as the view's tag, and
 * rebinds recycled rows from that holder. The plate comes from the static nortaVelVariables.placa,
 * which must be non-null whenever a row is bound.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mx.nortavel.frame.R;
import mx.nortavel.utilerias.XmlValuesAutostenen;
import mx.nortavel.utilerias.nortaVelVariables;

public class CustomBaseAdapterTenencias extends BaseAdapter {
    nortaVelVariables variables = new nortaVelVariables();
    Activity activity;
    /**
     * May be null, in which case getCount returns zero.
     */
    List<XmlValuesAutostenen> rowItems;

    public CustomBaseAdapterTenencias(Activity activity, List<XmlValuesAutostenen> rowItems) {
        this.activity = activity;
        this.rowItems = rowItems;
    }

    public int getCount() {
        return rowItems != null ? rowItems.size() : 0;
    }

    public Object getItem(int position) {
        return rowItems.get(position);
    }

    public long getItemId(int position) {
        return rowItems.indexOf(getItem(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nortavel_adapter_tenencias, null);
            holder = new ViewHolder();

            holder.otxtadeudos = (TextView) convertView.findViewById(R.id.txtadeudos);
            holder.oimgPlacas = (ImageView) convertView.findViewById(R.id.imgPlacas);
            holder.otxtPlacas = (TextView) convertView.findViewById(R.id.txtPlacas);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XmlValuesAutostenen row_pos = (XmlValuesAutostenen) getItem(position);
        // Only the exact empty string takes this branch. A null adeudos throws, and text made only
        // of blanks goes to the else branch.
        if (row_pos.getadeudos().equals("")) {
            holder.oimgPlacas.setBackgroundResource(R.drawable.img_paloma);
            holder.otxtPlacas.setTextColor(Color.parseColor("#32CD32"));
            // Read through the class name, and a null placa makes toString throw.
            holder.otxtPlacas.setText("Placas:  " + nortaVelVariables.placa.toString());
            holder.otxtadeudos.setText("No tiene Adeudos");


        } else {
            
            holder.oimgPlacas.setBackgroundResource(R.drawable.img_paloma);
            holder.otxtPlacas.setTextColor(Color.parseColor("#32CD32"));

            // Counts the comma-separated pieces. For example, "2019, 2020,2021" gives 3, and the
            // row reads "Tiene 3 años de adeudo: 2019, 2020,2021". split drops trailing empty
            // pieces, so "2020," counts as 1, and blank text trims to "" and also counts as 1.
            int adeudos = row_pos.getadeudos().trim().split(",").length;
            holder.otxtadeudos.setText("Tiene " + String.valueOf(adeudos) + " a\u00f1os de adeudo: " + row_pos.getadeudos().trim());


        }
        return convertView;
    }


    private class ViewHolder {
        TextView otxtadeudos;
        TextView olbTlTenencias;
        ImageView  oimgPlacas;
        TextView   otxtPlacas;

    }

    public void setClone() {

    }
}
