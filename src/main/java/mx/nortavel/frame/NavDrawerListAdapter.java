/*
 * Binds a list of NavDrawerItem to drawer rows, reusing the row view that the ListView passes
 * back. Each getView call resets the icon, title, counter visibility and background from the item,
 * so a recycled row never keeps another item's state.
 */
package mx.nortavel.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Adapter of the drawer's ListView: one nortavel_drawer_item row per NavDrawerItem.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored as given, not copied. Every getView reads it afresh, so changes to the list show up
     * the next time rows are drawn.
     */
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id changes whenever the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle. The parent supplies layout
        // parameters but the row is not attached to it, because ListView adds the row itself.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.nortavel_drawer_item, parent, false);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIconMenu);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitleMenu);
        TextView txtCount = (TextView) convertView.findViewById(R.id.txtCounterMenu);

        NavDrawerItem item = navDrawerItems.get(position);

        // An icon id of -1 (no icon in the array) leaves the image empty.
        if (item.getIcon() > 0) {
            imgIcon.setImageResource(item.getIcon());
        } else {
            imgIcon.setImageDrawable(null);
        }
        txtTitle.setText(item.getTitle());

        // The counter shows only when it has text.
        if (item.getCount() != null && !item.getCount().equals("")) {
            txtCount.setText(item.getCount());
            txtCount.setVisibility(View.VISIBLE);
        } else {
            txtCount.setVisibility(View.GONE);
        }

        // Both branches set a background, so a highlighted row that is recycled for a plain item
        // loses its highlight.
        if (item.isResaltado()) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.menuResaltado));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        return convertView;
    }
}
