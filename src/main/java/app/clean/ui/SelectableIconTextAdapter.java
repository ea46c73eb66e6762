/*
 * Supplies rows for a list of SortOption values, each showing its key as text and an icon that
 * marks the row at selectedPosition. While not locked, rows whose key matches one of two localized
 * strings show a dropdown arrow instead. setSelectedPosition and setLocked only store values and
 * do not call notifyDataSetChanged, so rows change only when they are next drawn.
 */
package app.clean.ui;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.clean.model.SortOption;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class SelectableIconTextAdapter extends BaseAdapter {

    public List<SortOption> items = new ArrayList<>();
    public int selectedPosition = 0; // 当前选中的位置
    /**
     * Starts locked, so no dropdown arrow appears until setLocked(false) is called.
     */
    public boolean locked = true;

    public SelectableIconTextAdapter(List<SortOption> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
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
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_selected_icon_text_drop_down, viewGroup, false);
            vh.icon = convertView.findViewById(R.id.launchIconSelected);
            vh.title = convertView.findViewById(R.id.launchTextSelected);
            convertView.setTag(vh);
        } else {
            // The selection branch below sets the icon's visibility on both paths, so a recycled
            // row does not keep a stale icon.
            vh = (ViewHolder) convertView.getTag();
        }

        // 获取当前项
        SortOption item = items.get(position);

        // 设置选中状态
        if (position == selectedPosition) {
            vh.icon.setVisibility(View.VISIBLE); // 显示图标
            vh.icon.setImageResource(R.drawable.ic_icon_selected); // 替换为选中图标
        } else {
            vh.icon.setVisibility(View.GONE); // 隐藏图标
        }

        // 动态资源替换逻辑
        if (TextUtils.equals(AppUtil.getString(R.string.detl_del_detail_size),item.key)&&!locked) {
            vh.icon.setImageResource(R.drawable.ic_dropdown_arrow_down); // 替换为下拉箭头
            vh.icon.setVisibility(View.VISIBLE);
        }
        if (TextUtils.equals(AppUtil.getString(R.string.long_unuse),item.key)&&!locked) {
            // For this key the arrow is shown only on API 26 and above; below that an unselected
            // row keeps its icon hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vh.icon.setImageResource(R.drawable.ic_dropdown_arrow_down); // 替换为下拉箭头
                vh.icon.setVisibility(View.VISIBLE);
            }
        }

        // 设置标题
        vh.title.setText(item.key);

        return convertView;
    }

    public static class ViewHolder {
        public TextView title;
        public ImageView icon;
    }
}
