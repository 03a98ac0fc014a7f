/*
 * Adapter listing Device rows with device number, phone number and relationship, and a status
 * marker visible only on the device flagged as current. addList appends data to an internal list,
 * and rows are drawn through recycled views cached in a holder.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound meters to switch between; getItem returns the Device.
 */
public class AdptDevice extends BaseAdapter {

	private Context context;
	private List<Device> devices = new ArrayList<Device>();

	public AdptDevice(Context context) {
		this.context = context;
	}

	public void addList(List<Device> list) {
		// Null is ignored and entries are appended, not replaced; the caller triggers the redraw.
		if (list != null) {
			devices.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_device, null);
			vh = new ViewHolder();
			vh.tvSn = (TextView) convertView.findViewById(R.id.tv_sn);
			vh.tvPmobile = (TextView) convertView.findViewById(R.id.tv_pmobile);
			vh.tvRelationship = (TextView) convertView.findViewById(R.id.tv_relationship);
			vh.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Device device = devices.get(position);
		vh.tvSn.setText("设备号：" + device.getSn());
		vh.tvPmobile.setText("手机号：" + device.getPmobile());
		vh.tvRelationship.setText(device.getRelationShip());
		// Set on every bind, GONE included, so a recycled row never keeps another device's marker.
		vh.tvStatus.setVisibility(device.isCurrentDevice() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView tvSn, tvPmobile, tvRelationship, tvStatus;
	}
}
