/*
 * Shows a list of patients passed in through the launching Intent and opens a patient's detail
 * screen when a row is tapped. onCreate fills an AdptPatientManage from the "patients" extra and
 * makes this activity the list's click listener. onItemClick then picks one of two detail
 * activities by patient type.
 */
package com.company.ydxty.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.model.Patient;
import com.company.ydxty.ui.adapter.AdptPatientManage;
import com.company.ydxty.ui.doctor.ActPatientBaseInfo;
import com.company.ydxty.ui.doctor.ActPatientBaseInfo2;

import java.util.List;

public class ActPatientManage extends BaseActivity implements OnItemClickListener {
	private AdptPatientManage adapter;
	
	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}
	
	@Override
	public void doClickRightBtn(View v) {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_listview);
		
		super.setTopLabel("用户管理");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		
		// Unchecked cast: the caller must put a serializable List of Patient under the "patients"
		// extra.
		List<Patient> patients = (List<Patient>) getIntent().getSerializableExtra("patients");
		
		adapter = new AdptPatientManage(this);
		adapter.addList(patients);

		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj instanceof Patient) {
			Patient patient = (Patient) parent.getItemAtPosition(position);
			// TextUtils.equals is null-safe, so a null patient type goes to the else branch, and
			// only type "2" opens ActPatientBaseInfo2. Both targets receive the tapped patient and
			// a "type" extra of "1".
			if (TextUtils.equals("2", patient.getPatientType())) {
				startActivity(new Intent(this, ActPatientBaseInfo2.class).putExtra("patient", patient).putExtra("type", "1"));
			} else {
				startActivity(new Intent(this, ActPatientBaseInfo.class).putExtra("patient", patient).putExtra("type", "1"));
			}
		}
	}
}
