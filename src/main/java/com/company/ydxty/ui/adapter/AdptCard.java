/*
 * Adapter showing one card per Device: relationship, phone number and device number with fixed
 * labels, plus a tag shown only for the primary device. Rows come from an internal list that
 * addList appends to. getView recycles row views through a holder kept in the tag.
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
 * Health cards: one row per device user; getItem returns the Device.
 */
public class AdptCard extends BaseAdapter {

	private Context context;
	private List<Device> devices = new ArrayList<Device>();

	public AdptCard(Context context) {
		this.context = context;
	}

	/**
	 * Copies the entries: DeviceManager.addDevices clears the caller's list afterwards.
	 */
	public void addList(List<Device> list) {
		if (list != null) {
			// Appends, so repeated calls on the same adapter duplicate rows; nothing redraws until
			// notifyDataSetChanged.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_card, null);
			vh = new ViewHolder();
			vh.tvRelationship = (TextView) convertView.findViewById(R.id.tv_relationship);
			vh.tvPmobile = (TextView) convertView.findViewById(R.id.tv_pmobile);
			vh.tvSn = (TextView) convertView.findViewById(R.id.tv_sn);
			vh.tvPrimary = (TextView) convertView.findViewById(R.id.tv_primary);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Device device = devices.get(position);
		vh.tvRelationship.setText(device.getRelationShip());
		vh.tvPmobile.setText("手机号：" + device.getPmobile());
		vh.tvSn.setText("设备号：" + device.getSn());
		// Visibility is set both ways on every bind because a recycled row may still show the tag
		// from the device it held before.
		vh.tvPrimary.setVisibility(device.isPrimary() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView tvRelationship, tvPmobile, tvSn, tvPrimary;
	}
}
