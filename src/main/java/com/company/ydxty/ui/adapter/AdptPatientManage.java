/*
 * Adapter listing Patient rows with name, sex label, age and mobile. addList appends to an
 * internal list, and getView recycles rows with a holder and formats sex and age from the
 * Patient's strings.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * All of the doctor's patients with sex and age; getItem returns the Patient.
 */
public class AdptPatientManage extends BaseAdapter {

	private Context context;
	private List<Patient> patients = new ArrayList<Patient>();

	public AdptPatientManage(Context context) {
		this.context = context;
	}

	/**
	 * Ignores null: the "patients" extra may be absent.
	 */
	public void addList(List<Patient> list) {
		if (list != null) {
			// Entries accumulate across calls until the adapter is replaced.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_patient_manage, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvSex = (TextView) convertView.findViewById(R.id.tv_sex);
			vh.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
			vh.tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Patient patient = patients.get(position);
		vh.tvName.setText(patient.getName());
		// Sex "0" is 女 and anything else 男, as on the base info screens.
		vh.tvSex.setText(TextUtils.equals("0", patient.getSex()) ? "女" : "男");
		// An empty or null age leaves the field blank, and otherwise the unit is appended, e.g. 65
		// becomes 65岁; TextUtils.equals above likewise counts a null sex as not "0".
		vh.tvAge.setText(TextUtils.isEmpty(patient.getAge()) ? "" : patient.getAge() + "岁");
		vh.tvMobile.setText(patient.getMobile());
		return convertView;
	}

	private class ViewHolder {
		TextView tvName, tvSex, tvAge, tvMobile;
	}
}
