/*
 * Lists the departments of one group, picked by an index from the intent, and returns the tapped
 * name to the caller. The caller gets RESULT_OK with the chosen string under "text", and the
 * screen closes at once.
 */
package com.company.ydxty.ui.doctor;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;

/*
 * 科室
 */
public class ActKeshi extends BaseActivity implements AdapterView.OnItemClickListener {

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
		super.setTopLabel("请选择科室");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		Resources res = getResources();
		// A missing "i" extra defaults to group 0.
		int depzh = getIntent().getIntExtra("i", 0);
		// Thirteen string-array ids, so the index must be 0 to 12; any other value throws
		// ArrayIndexOutOfBoundsException in onCreate.
		int keshi[] = { R.array.keshi_1, R.array.keshi_2, R.array.keshi_3, R.array.keshi_4, R.array.keshi_5,
				R.array.keshi_6, R.array.keshi_7, R.array.keshi_8, R.array.keshi_9, R.array.keshi_10, R.array.keshi_11,
				R.array.keshi_12, R.array.keshi_13 };
		String deparray[] = res.getStringArray(keshi[depzh]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.common_textview, R.id.text, deparray);
		ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The adapter holds the array's strings, so the item is the department name as shown in
		// the list.
		String item = (String) adapterView.getItemAtPosition(position);
		this.setResult(RESULT_OK, new Intent().putExtra("text", item));
		finish();
	}
}
