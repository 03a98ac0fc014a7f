/*
 * Adapter showing one Record per row with name, mobile number and a labelled count from getNum.
 * addList appends records to an internal list, and rows are drawn through recycled views that keep
 * their text views in a holder tag.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * Test strips used per patient.
 */
public class AdptPaper extends BaseAdapter {

	private Context context;
	private List<Record> records = new ArrayList<Record>();

	public AdptPaper(Context context) {
		this.context = context;
	}

	public void addList(List<Record> list) {
		// Null is ignored; calls accumulate, and the list redraws only after notifyDataSetChanged.
		if (list != null) {
			records.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and change with the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_record, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			vh.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Record record = records.get(position);
		vh.tvName.setText(record.getName());
		vh.tvMobile.setText(record.getMobile());
		vh.tvNum.setText("已用试纸：" + record.getNum());
		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvMobile, tvNum;
	}
}
