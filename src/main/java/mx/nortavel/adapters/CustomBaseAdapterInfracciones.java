/*
 * Binds XmlValuesAutosinfraccion records to the rows of a list built from the
 * nortavel_adapter_infracciones layout. getView inflates a row once, keeps its views in a
 * ViewHolder stored as the view's tag, and refills that holder when the row is recycled. A record
 * with an empty folio is drawn as a single placeholder saying there are no infractions, with the
 * labels hidden. Any other record shows its fields, with HTML accent entities turned into
 * characters by cambiaAmpersand, and gets an icon and plate color chosen from its situacion. Both
 * cases print the plate held in nortaVelVariables.placa, and each bound folio is written back to
 * variables.infracciones.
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
import mx.nortavel.utilerias.XmlValuesAutosinfraccion;
import mx.nortavel.utilerias.nortaVelVariables;

public class CustomBaseAdapterInfracciones extends BaseAdapter {
    /**
     * Gives getView access to placa and infracciones; it holds no per-row state.
     */
    nortaVelVariables variables = new nortaVelVariables();
    Activity activity;
    /**
     * May be null, in which case getCount reports zero rows and getItem is never called.
     */
    List<XmlValuesAutosinfraccion> rowItems;

    public CustomBaseAdapterInfracciones(Activity activity, List<XmlValuesAutosinfraccion> rowItems) {
        this.activity = activity;
        this.rowItems = rowItems;
    }

    public int getCount() {
        return rowItems != null ? rowItems.size() : 0;
    }

    public Object getItem(int position) {
        return rowItems.get(position);
    }

    /**
     * Returns the index of the first element equal to this row's item, which is the position
     * itself unless an earlier element is equal to it.
     */
    public long getItemId(int position) {
        return rowItems.indexOf(getItem(position));
    }

    /**
     * Replaces the HTML entities for accented vowels and ñ, capital and lowercase, with the
     * characters themselves. For example, "Sanci&oacute;n" becomes "Sanción". Matching is
     * case-sensitive, and any other entity such as &amp; is left as it is. A null input throws
     * NullPointerException.
     */
    public String cambiaAmpersand(String sCadena){

        String sTemp = sCadena;

        //Las vocales con acento son reemplazadas por su valor en UNICODE, tanto en mayuscula como en minuscula.

        sTemp = sTemp.replace("&Aacute;", "\u00C1"); //vocal A con acento
        sTemp = sTemp.replace("&Eacute;", "\u00C9"); //vocal E con acento
        sTemp = sTemp.replace("&Iacute;", "\u00CD"); //vocal I con acento
        sTemp = sTemp.replace("&Oacute;", "\u00D3"); //vocal O con acento
        sTemp = sTemp.replace("&Uacute;", "\u00DA"); //vocal U con acento
        sTemp = sTemp.replace("&Ntilde;", "\u00D1"); //N con tilde
        sTemp = sTemp.replace("&aacute;", "\u00E1"); //vocal A con acento
        sTemp = sTemp.replace("&eacute;", "\u00E9"); //vocal E con acento
        sTemp = sTemp.replace("&iacute;", "\u00ED"); //vocal I con acento
        sTemp = sTemp.replace("&oacute;", "\u00F3"); //vocal O con acento
        sTemp = sTemp.replace("&uacute;", "\u00FA"); //vocal U con acento
        sTemp = sTemp.replace("&ntilde;", "\u00F1"); //n con tilde

        return sTemp;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // With a null parent, the root layout parameters of the row are not applied, and the
            // list gives the row its own.
            convertView = inflater.inflate(R.layout.nortavel_adapter_infracciones, null);
            holder = new ViewHolder();
            holder.olbfolio = (TextView) convertView.findViewById(R.id.lbfolio);
            holder.olbfecha = (TextView) convertView.findViewById(R.id.lbfecha);
            holder.olbsituacion = (TextView) convertView.findViewById(R.id.lbsituacion);
            holder.olbmotivo = (TextView) convertView.findViewById(R.id.lbmotivo);
            holder.olbfundamento = (TextView) convertView.findViewById(R.id.lbfundamento);
            holder.olbsancion = (TextView) convertView.findViewById(R.id.lbsancion);
            holder.otxtfolio = (TextView) convertView.findViewById(R.id.txtfolio);
            holder.otxtfecha = (TextView) convertView.findViewById(R.id.txtfecha);
            holder.otxtsituacion = (TextView) convertView.findViewById(R.id.txtsituacion);
            holder.otxtmotivo = (TextView) convertView.findViewById(R.id.txtmotivo);
            holder.otxtfundamento = (TextView) convertView.findViewById(R.id.txtfundamento);
            holder.otxtsancion = (TextView) convertView.findViewById(R.id.txtsancion);
            holder.oimgPlacas = (ImageView) convertView.findViewById(R.id.imgPlacas);
            holder.otxtPlacas = (TextView) convertView.findViewById(R.id.txtPlacas);
            holder.view1 = convertView.findViewById(R.id.view1);
            holder.view2 = convertView.findViewById(R.id.view2);
            holder.view3 = convertView.findViewById(R.id.view3);

            // The holder is stored as the view's tag so that the else branch can skip the
            // findViewById lookups on recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XmlValuesAutosinfraccion row_pos = (XmlValuesAutosinfraccion) getItem(position);
        // An empty folio marks the placeholder record, and a null folio throws here. For example,
        // folio "" shows the green check and "   No tiene Infracciones" in the date field.
        if (row_pos.getfolio().equals("")) {
            holder.oimgPlacas.setBackgroundResource(R.drawable.img_paloma);
            holder.otxtPlacas.setTextColor(Color.parseColor("#32CD32"));
            // placa is static (the tenencias adapter reads it as nortaVelVariables.placa), so
            // every row shows the same plate. If it is null, toString throws.
            holder.otxtPlacas.setText("Placas:  " + variables.placa.toString());
            // The date field stays visible and carries the message, while the labels and
            // separators are hidden and the other values are blanked so that a recycled row shows
            // no old data.
            holder.otxtfecha.setText("   No tiene Infracciones");
            holder.olbfolio.setVisibility(View.INVISIBLE);
            holder.olbsituacion.setVisibility(View.INVISIBLE);
            holder.olbmotivo.setVisibility(View.INVISIBLE);
            holder.olbfundamento.setVisibility(View.INVISIBLE);
            holder.olbsancion.setVisibility(View.INVISIBLE);
            holder.olbfecha.setVisibility(View.INVISIBLE);
            holder.view1.setVisibility(View.INVISIBLE);
            holder.view2.setVisibility(View.INVISIBLE);
            holder.view3.setVisibility(View.INVISIBLE);
            holder.otxtfolio.setText("");
            holder.otxtsituacion.setText("");
            holder.otxtmotivo.setText("");
            holder.otxtfundamento.setText("");
            holder.otxtsancion.setText("");

        } else {
            // A row recycled from the placeholder shows its labels and separators again.
            holder.olbfolio.setVisibility(View.VISIBLE);
            holder.olbsituacion.setVisibility(View.VISIBLE);
            holder.olbmotivo.setVisibility(View.VISIBLE);
            holder.olbfundamento.setVisibility(View.VISIBLE);
            holder.olbsancion.setVisibility(View.VISIBLE);
            holder.olbfecha.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
            holder.view3.setVisibility(View.VISIBLE);
            // Every getter used here must return non-null, or trim throws.
            holder.otxtfolio.setText(row_pos.getfolio().trim());
            holder.otxtfecha.setText(row_pos.getfecha().trim());
            holder.otxtPlacas.setText("Placas:  " + variables.placa.toString());

            // Overwritten on every bind, so it holds the folio of the row bound last, not the
            // folio of a row the user picked.
            variables.infracciones = holder.otxtfolio.getText().toString();

            // The status is compared after trimming but before entity replacement. Only the exact
            // text "No pagada" gives the red cross; any other value, including one in a different
            // case, shows the green check.
            if (row_pos.getsituacion().trim().equals("No pagada")) {
                holder.oimgPlacas.setBackgroundResource(R.drawable.img_tache);
                holder.otxtPlacas.setTextColor(Color.parseColor("#FF0000"));
            } else {
                holder.oimgPlacas.setBackgroundResource(R.drawable.img_paloma);
                holder.otxtPlacas.setTextColor(Color.parseColor("#32CD32"));
            }

            // Only these four fields pass through cambiaAmpersand, while folio and fecha are shown
            // as trimmed raw text.
            holder.otxtmotivo.setText(cambiaAmpersand(row_pos.getmotivo().trim()));
            holder.otxtfundamento.setText(cambiaAmpersand(row_pos.getfundamento().trim()));
            holder.otxtsancion.setText(cambiaAmpersand(row_pos.getsancion().trim()));
            holder.otxtsituacion.setText(cambiaAmpersand(row_pos.getsituacion().trim()));
        }
        return convertView;
    }

    /**
     * Caches a row's views so that findViewById runs once per inflated row. The olb labels and
     * view1 to view3 are hidden or shown together, and the otxt fields carry the values.
     */
    private class ViewHolder {
        TextView olbfolio;
        TextView olbfecha;
        TextView olbmotivo;
        TextView olbfundamento;
        TextView olbsituacion;
        TextView olbsancion;
        TextView otxtfolio;
        TextView otxtfecha;
        TextView otxtmotivo;
        TextView otxtfundamento;
        TextView otxtsituacion;
        TextView otxtsancion;
        ImageView  oimgPlacas;
        TextView   otxtPlacas;
        View view1;
        View view2;
        View view3;

    }

}
