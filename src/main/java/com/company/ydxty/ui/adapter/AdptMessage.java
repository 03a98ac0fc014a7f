/*
 * Adapter for Message rows: the first text line shows the message content, the second its push
 * time through DateUtil.formatDateTime, and the icon is chosen from the message type. addList
 * appends entries, and rows are recycled with a holder kept in the tag.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Message;
import com.company.ydxty.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored messages, drawn like the message rows of AdptIndex.
 */
public class AdptMessage extends BaseAdapter {

	private Context context;
	private List<Message> messages = new ArrayList<Message>();

	public AdptMessage(Context context) {
		this.context = context;
	}

	/**
	 * Ignores null, which MsgManager returns on a database error.
	 */
	public void addList(List<Message> list) {
		if (list != null) {
			// Entries accumulate across calls; the list redraws only after notifyDataSetChanged.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_message, null);
			vh = new ViewHolder();
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			vh.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Message message = messages.get(position);
		// The title field carries the content, not getMessageTitle.
		vh.tvTitle.setText(message.getMessageContent());
		vh.tvContent.setText(DateUtil.formatDateTime(message.getPushTime()));
		// Types "1", "4" and "5" each get their own icon, and any other type, null included, falls
		// to the default; the icon is set on every bind so a recycled row never keeps an old one.
		if ("1".equals(message.getMessageType())) {
			vh.icon.setImageResource(R.drawable.ic_main_list_type5);
		} else if ("4".equals(message.getMessageType())) {
			vh.icon.setImageResource(R.drawable.ic_main_list_type6);
		} else if ("5".equals(message.getMessageType())) {
			vh.icon.setImageResource(R.drawable.ic_main_list_type2);
		} else {
			vh.icon.setImageResource(R.drawable.ic_main_list_type1);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle, tvContent;
		ImageView icon;
	}
}
