/*
 * List adapter that renders Doctor rows with name, avatar, title, hospital and department, reusing
 * row views through a ViewHolder. Callers feed rows with addList, which only appends, and switch
 * isFollowed to hide the tv_right view on every row.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.App;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.model.Doctor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AdptDoctor extends BaseAdapter {

	private List<Doctor> doctors = new ArrayList<Doctor>();
	private Context context;
	public boolean isFollowed;

	public AdptDoctor(Context context) {
		this.context = context;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller has to notify before the list
	 * view shows the new rows. A null list is ignored.
	 */
	public void addList(List<Doctor> doctors) {
		if (doctors != null) {
			this.doctors.addAll(doctors);
		}
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout width and height set on the row root in XML
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_item_doctor, null);
			vh = new ViewHolder();

			vh.tvName = (TextView) convertView
					.findViewById(R.id.tv_arch);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_discuz);
			vh.tvHospital = (TextView) convertView
					.findViewById(R.id.tv_hospital);
			vh.tvDepartment = (TextView) convertView
					.findViewById(R.id.tv_address);
			
			vh.tvRight = (TextView) convertView
					.findViewById(R.id.tv_right);

			vh.avatar = (ImageView) convertView.findViewById(R.id.img_pic);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Doctor doctor = doctors.get(position);
		vh.tvName.setText(doctor.getName());
		DisplayImageOptions options = App.getOptions(R.drawable.ic_doctor);
		// The avatar URL is HttpConstants.ADDRESS with the picture path appended directly; no
		// separator is inserted, and a null picture puts the text null into the URL.
		ImageLoader.getInstance().displayImage(HttpConstants.ADDRESS + doctor.getPicture(), vh.avatar, options);
        // Each label is concatenated with a getter result, so a null field shows as the word null
        // after the label.
        vh.tvTitle.setText("职称："+doctor.getTechnicalTitle());
        vh.tvHospital.setText("医院："+doctor.getHospital());
        vh.tvDepartment.setText("科室："+doctor.getDepartment());
        // isFollowed applies to all rows alike, so tv_right is shown or hidden for the whole list
        // at once. The adapter does not refresh itself when the flag changes.
        if (isFollowed()) {
			vh.tvRight.setVisibility(View.GONE);
		} else {
			vh.tvRight.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView tvName,tvRight;
		TextView tvTitle,tvHospital,tvDepartment;
	}

}
