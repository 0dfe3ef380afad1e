/*
 * Feeds a ListView with comment rows, each showing a comment and its date. getView inflates the
 * row layout only when no recycled view is passed in, and stores a ViewHolder in that view's tag.
 * When a view is reused, the holder comes back from the tag instead of a new view search. Both
 * text fields are then filled from the row at that position.
 */
package mx.nortavel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mx.nortavel.frame.R;
import mx.nortavel.utilerias.XmlValuesComentarios;

public class CustomBaseAdaptercomentarios extends BaseAdapter {
	List<XmlValuesComentarios> rowItems;
	Activity activity;

	public CustomBaseAdaptercomentarios(Activity activity,
			List<XmlValuesComentarios> rowItems) {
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
		// Returns the index of the first equal element, which matches position unless an equal
		// comment comes earlier.
		return rowItems.indexOf(getItem(position));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nortavel_adapter_comentario, null);
			holder = new ViewHolder();
			holder.otxtfecha= (TextView) convertView.findViewById(R.id.txtfechac);
			holder.otxtcomen=(TextView) convertView.findViewById(R.id.txtcomentarioc);

			// Storing the holder in the tag is what lets the else branch recover it for a recycled
			// view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		XmlValuesComentarios row_pos = (XmlValuesComentarios) getItem(position);
		holder.otxtcomen.setText(row_pos.getcomment());
		holder.otxtfecha.setText(row_pos.getfecha());
		return convertView;
	}

	private class ViewHolder {
		TextView otxtcomen;
		TextView otxtfecha;
	}
}
