/*
 * List adapter that shows one address text per row from an internal list, which callers fill with
 * addList and empty with clear. getView reuses recycled row views and keeps the text view in a
 * holder stored as the row's tag.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved addresses to pick from; getItem returns the Address.
 */
public class AdptAddressList extends BaseAdapter {

	private Context context;
	private List<Address> addresses = new ArrayList<Address>();

	public AdptAddressList(Context context) {
		this.context = context;
	}

	public void clear() {
		// Doesn't notify; the caller must call notifyDataSetChanged for the list to redraw.
		addresses.clear();
	}

	/**
	 * Copies the entries, so the caller may reuse its list.
	 */
	public void addList(List<Address> list) {
		if (list != null) {
			// Appends rather than replaces, so entries build up across calls until clear; null is
			// ignored.
			addresses.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_address_list, null);
			vh = new ViewHolder();
			vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvAddress.setText(addresses.get(position).getAddress());
		return convertView;
	}

	private class ViewHolder {
		TextView tvAddress;
	}
}
