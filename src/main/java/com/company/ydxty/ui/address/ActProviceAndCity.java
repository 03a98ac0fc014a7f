/*
 * Activity with a single list that offers either all provinces or the cities of one province,
 * chosen by the intent action. A tap returns the picked text through setResult and closes; the
 * back button closes without a result.
 */
package com.company.ydxty.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.AddressType;

import java.util.Arrays;

/**
 * Picks a province (action "省") or a city of the province in extra "provice" (action "市") and
 * returns it as "text".
 */
public class ActProviceAndCity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** In the order of R.array.province. */
	private static final int[] CITIES = { R.array.beijing, R.array.tianjing, R.array.shanghai, R.array.chongqing,
			R.array.liaoning, R.array.jilin, R.array.heilongjiang, R.array.hebei, R.array.shanxi, R.array.henan,
			R.array.shandong, R.array.jiangsu, R.array.anhui, R.array.jiangxi, R.array.zhejiang, R.array.fujian,
			R.array.guangdong, R.array.hainan, R.array.guizhou, R.array.yunnan, R.array.sichuan, R.array.hunan,
			R.array.hubei, R.array.shanxi2, R.array.gansu, R.array.qinghai, R.array.neimenggu, R.array.xizang,
			R.array.xinjiang, R.array.guangxi, R.array.ningxia };

	@Override
	public void doClickLeftBtn(View view) {
		// Finishing without setResult leaves the result at RESULT_CANCELED.
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.common_listview);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		String[] items;
		String[] provinces = getResources().getStringArray(R.array.province);
		// Any other action, including none, shows the provinces.
		if (AddressType.city.getPlace().equals(getIntent().getAction())) {
			super.setTopLabel("选择城市");
			// The name from the extra is found in R.array.province, and the same index picks the
			// city array from CITIES, so both orders must stay aligned; an absent or unknown name
			// gives -1 and an empty list.
			int i = Arrays.asList(provinces).indexOf(getIntent().getStringExtra("provice"));
			items = i < 0 ? new String[0] : getResources().getStringArray(CITIES[i]);
		} else {
			super.setTopLabel("选择省份");
			items = provinces;
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.common_textview, R.id.text, items));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter, so the same code serves both lists.
		setResult(RESULT_OK, new Intent().putExtra("text", (String) parent.getItemAtPosition(position)));
		finish();
	}
}
