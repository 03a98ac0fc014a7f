/*
 * Adapter showing each Option's label with a checkbox set from isChecked on every bind. addList
 * fills the list and getList exposes it, so callers may change entries or check state directly and
 * then call notifyDataSetChanged to redraw.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Options with a check mark that follows Option.isChecked(). The rows keep the caller's Option
 * objects, so checking one through the caller is seen here.
 */
public class AdptOption extends BaseAdapter {

	private Context context;
	private List<Option> options = new ArrayList<Option>();

	public AdptOption(Context context) {
		this.context = context;
	}

	public List<Option> getList() {
		return options;
	}

	public void addList(List<Option> list) {
		// Appends; null is ignored.
		if (list != null) {
			options.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not anything stored in the Option.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_option, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Option option = options.get(position);
		vh.tvName.setText(option.getLabel());
		// Set from the model on every bind, since a recycled row may still hold another option's
		// check state.
		vh.checkbox.setChecked(option.isChecked());
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		CheckBox checkbox;
	}
}
