/*
 * Adapter that renders each Message as a single title row, appending entries through addList and
 * recycling row views with a holder in the tag.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Health articles and folders by title; getItem returns the Message.
 */
public class AdptHealth extends BaseAdapter {

	private Context context;
	private List<Message> messages = new ArrayList<Message>();

	public AdptHealth(Context context) {
		this.context = context;
	}

	public void addList(List<Message> list) {
		// Null is ignored; entries accumulate across calls and show after notifyDataSetChanged.
		if (list != null) {
			messages.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_health, null);
			vh = new ViewHolder();
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the title is bound; no other Message field is used here.
		vh.tvTitle.setText(messages.get(position).getMessageTitle());
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
	}
}
