/*
 * Binds XmlValuesNoCircula records to rows that show a comment and an image chosen by the record's
 * terminacion value. getView inflates each row once, caches its views in a ViewHolder stored as
 * the view's tag, and rebinds recycled rows from that holder. The list lives in a static field
 * that each new adapter replaces, so every instance reads the list supplied most recently.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mx.nortavel.frame.R;
import mx.nortavel.utilerias.XmlValuesNoCircula;

public class CustomBaseAdapterNoCircula extends BaseAdapter {
    Activity activity;
    /**
     * Static, but set through this in the constructor, so building a second adapter swaps the list
     * under the first one. A null list makes getCount throw.
     */
    public static List<XmlValuesNoCircula> rowItems;

    public static String URL = "";

    public CustomBaseAdapterNoCircula(Activity activity, List<XmlValuesNoCircula> rowItems) {
        this.activity = activity;
        this.rowItems = rowItems;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nortavel_adapter_nocircula, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.imgNoCircula);
            holder.otxtNoCircula = (TextView) convertView.findViewById(R.id.txtNoCircula);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        XmlValuesNoCircula row_pos = (XmlValuesNoCircula) getItem(position);
        holder.otxtNoCircula.setText(row_pos.getComentario());
        // Made visible first because the default case hides the image, and a recycled row may come
        // back hidden.
        holder.imageView.setVisibility(View.VISIBLE);
        // Matches whole strings exactly: "3 y 4" picks a3_4, but "3y4" or "3 Y 4" falls to default
        // and hides the image. A null terminacion throws.
        switch (row_pos.getTerminacion()) {
            case "H1": holder.imageView.setBackgroundResource(R.drawable.h1); break;
            case "H2": holder.imageView.setBackgroundResource(R.drawable.h2); break;
            case "1 y 2": holder.imageView.setBackgroundResource(R.drawable.a1_2); break;
            case "3 y 4": holder.imageView.setBackgroundResource(R.drawable.a3_4); break;
            case "5 y 6": holder.imageView.setBackgroundResource(R.drawable.a5_6); break;
            case "7 y 8": holder.imageView.setBackgroundResource(R.drawable.a7_8); break;
            case "9 y 0": holder.imageView.setBackgroundResource(R.drawable.a9_0); break;
            case "Foraneo": holder.imageView.setBackgroundResource(R.drawable.foraneo); break;
            default: holder.imageView.setVisibility(View.GONE); break;
        }
        return convertView;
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
        TextView otxtNoCircula;
        ImageView imageView;
    }
}
