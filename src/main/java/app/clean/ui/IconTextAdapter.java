/*
 * Supplies icon-and-label rows for a ClickableItem list to a ListView-style widget, reusing
 * recycled rows through a ViewHolder stored in the view tag.
 */
package app.clean.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.clean.model.ClickableItem;

import snap.clean.boost.fast.security.master.R;

public class IconTextAdapter extends BaseAdapter {

    /**
     * The constructor copies the given items into this list; a null argument leaves it empty.
     */
    public List<ClickableItem> items = new ArrayList<>();


    public IconTextAdapter(List<ClickableItem> items) {
        if (items != null) {
            this.items.addAll(items);
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row position doubles as its id, so ids do not stay with an item if the list changes.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh = null;
        // Only a fresh row is inflated and searched for its views; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_icon_text_drop_down, viewGroup, false);
            vh.icon = convertView.findViewById(R.id.launchIcon);
            vh.title = convertView.findViewById(R.id.launchText);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ClickableItem item = items.get(position);
        vh.title.setText(item.label);
        // The item's kind field is used directly as a drawable resource id.
        vh.icon.setImageResource(item.kind);
        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }


}
