/*
 * Adapter over a fixed array of relationship labels; getItem returns the label String itself, and
 * getView only sets the text, reusing recycled rows.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;

/**
 * Relationship of the meter user to the account holder. The item String is the value sent to
 * the server; "本人" must stay, since ActStepEnd compares against it.
 */
public class AdptRelationship extends BaseAdapter {

	/**
	 * The array order defines positions, so reordering changes which position maps to which value.
	 */
	private static final String[] RELATIONSHIPS = { "本人", "父亲", "母亲", "配偶", "子女", "其他" };

	private Context context;

	public AdptRelationship(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return RELATIONSHIPS.length;
	}

	@Override
	public Object getItem(int position) {
		return RELATIONSHIPS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The check image (R.id.imageview) is left to the caller, which shows it on the tapped cell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_relationship, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(RELATIONSHIPS[position]);
		return convertView;
	}
}
