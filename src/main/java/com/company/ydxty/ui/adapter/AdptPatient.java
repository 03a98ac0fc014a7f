/*
 * Adapter listing Patient rows with name and mobile number. addList appends to an internal list,
 * getItem returns the Patient at a position, and getView recycles rows through a holder in the
 * view's tag.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor's patients on the doctor home; getItem returns the Patient.
 */
public class AdptPatient extends BaseAdapter {

	private Context context;
	private List<Patient> patients = new ArrayList<Patient>();

	public AdptPatient(Context context) {
		this.context = context;
	}

	/**
	 * Copies the entries; the caller keeps its own list.
	 */
	public void addList(List<Patient> list) {
		if (list != null) {
			patients.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return patients.size();
	}

	@Override
	public Object getItem(int position) {
		return patients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and are not stable across changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// The layout is inflated only when no recycled row is offered; otherwise the holder saved
		// in the tag saves the view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_patient, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Patient patient = patients.get(position);
		vh.tvName.setText(patient.getName());
		vh.tvMobile.setText(patient.getMobile());
		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvMobile;
	}
}
