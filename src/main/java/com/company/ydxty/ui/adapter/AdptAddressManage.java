/*
 * Adapter for address rows that each carry a delete control. Each bind sets the address text and a
 * click listener that passes the bound Address to whatever OnDeleteLinstener is set. The adapter
 * never removes anything itself, so any removal has to go through getList followed by
 * notifyDataSetChanged.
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
 * Saved addresses with a delete control per row; the row's own Address goes to the listener.
 */
public class AdptAddressManage extends BaseAdapter {

	private Context context;
	private List<Address> addresses = new ArrayList<Address>();
	private OnDeleteLinstener deleteLinstener;

	public AdptAddressManage(Context context) {
		this.context = context;
	}

	/**
	 * The backing list itself; changes show after notifyDataSetChanged.
	 */
	public List<Address> getList() {
		return addresses;
	}

	public void setDeleteLinstener(OnDeleteLinstener deleteLinstener) {
		this.deleteLinstener = deleteLinstener;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_address_manage, null);
			vh = new ViewHolder();
			vh.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			vh.btnDelete = convertView.findViewById(R.id.btn_delete);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Address address = addresses.get(position);
		vh.tvAddress.setText(address.getAddress());
		// A fresh listener is set on every bind so a recycled row's button targets the row's
		// current address, not the one it showed before.
		vh.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows were drawn
				// still receives clicks; with none set, the click does nothing.
				if (deleteLinstener != null) {
					deleteLinstener.onDelete(address);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvAddress;
		View btnDelete;
	}

	public interface OnDeleteLinstener {
		public void onDelete(Address address);
	}
}
