/*
 * Fills a side menu from two parallel arrays, with one label and one drawable per row. Subclasses
 * pass their own arrays through the protected constructor and inherit the row binding and view
 * recycling.
 */
package com.company.ydxty.ui.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.R;

/**
 * 患者首页的侧滑菜单，行的顺序与 ActPatientIndex.onItemClick 的位置一致。getItem 返回菜单名称。
 */
public class AdptPatientIndexMenu extends BaseAdapter {

	private Context context;
	private String[] names;
	private int[] icons;

	public AdptPatientIndexMenu(Context context) {
		this(context, new String[] { "绑定新设备", "绑定新医生", "帮助文档", "更改设备", "个人中心", "设置" },
				new int[] { R.drawable.zk_leftbar_bind_selector, R.drawable.zk_leftbar_attention_selector,
						R.drawable.zk_leftbar_help_selector, R.drawable.zk_leftbar_change_selector,
						R.drawable.zk_leftbar_user_selector, R.drawable.zk_leftbar_set_selector });
	}

	/**
	 * names sets the row count, so icons must be at least as long or getView throws for the extra
	 * rows.
	 */
	protected AdptPatientIndexMenu(Context context, String[] names, int[] icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs once per
		// inflated row instead of on every bind.
		if (view == null) {
			// Passing false takes layout params from parent but leaves attaching the row to the
			// list.
			view = LayoutInflater.from(context).inflate(R.layout.adpt_item_menu, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.menu_item_icon);
			holder.name = (TextView) view.findViewById(R.id.menu_item_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.icon.setImageResource(icons[position]);
		holder.name.setText(names[position]);
		return view;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
