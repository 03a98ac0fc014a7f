/*
 * Loads the stored readings for one segment and sorts each value that parses into one of five
 * bands, from highest to lowest. It then shows each band's count, its rounded percentage and a pie
 * chart built from the exact shares. Values that fail to parse or fall below the lowest level are
 * left out of both the counts and the total.
 */
package com.company.ydxty.ui.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.KPIConstants;
import com.company.ydxty.db.KPIManager;
import com.company.ydxty.model.KPI;
import com.company.ydxty.model.PieEntity;
import com.company.ydxty.ui.adapter.AdptLog;
import com.company.ydxty.ui.widget.PieChart;
import com.company.ydxty.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One meal segment ("segment" "0".."6", label "remind") of the current device over the last 30
 * days, counted in the same bands as ui.doctor.ActBloodRecordPie. The readings are the local kpi
 * rows that ActPatientIndex stores from searchBloodLog.
 */
public class ActBloodRecordPie extends BaseActivity {

	private static final int[] COUNTS = { R.id.count1, R.id.count2, R.id.count3, R.id.count4, R.id.count5 };
	private static final int[] DIVS = { R.id.div1, R.id.div2, R.id.div3, R.id.div4, R.id.div5 };
	private static final int[] COLORS = { R.color.red, R.color.orange, R.color.green, R.color.lightblue, R.color.blue };

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_blood_record);
		String segment = getIntent().getStringExtra("segment");
		String remind = getIntent().getStringExtra("remind");
		super.setTopLabel(remind + "血糖记录");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		((TextView) findViewById(R.id.remind)).setText("注：数据为近30天" + remind + "统计");

		// One reading per day, as on the doctor side.
		StringBuffer sql = new StringBuffer("select * from kpi where segment = ? group by date having date > ?");
		List<KPI> kpis = KPIManager.getInstance(getApplicationContext()).getKPIs(sql,
				new String[] { segment, DateUtil.getFirstOfThirty() });
		int[] counts = new int[5];
		int sum = 0;
		// A null list is treated as no readings: every count shows 0次 and no slices are added.
		if (kpis != null) {
			for (KPI kpi : kpis) {
				float f;
				try {
					f = Float.valueOf(kpi.getDataIndex());
				} catch (Exception e) {
					continue;
				}
				// The chain assumes LEVEL_1 > LEVEL_2 > LEVEL_3 > LEVEL_4 > LEVEL_5, so the first
				// threshold the value reaches wins; anything under LEVEL_5 gets -1 and is skipped.
				int band = f >= KPIConstants.LEVEL_1 ? 0 : f >= KPIConstants.LEVEL_2 ? 1 : f >= KPIConstants.LEVEL_3 ? 2
						: f >= KPIConstants.LEVEL_4 ? 3 : f >= KPIConstants.LEVEL_5 ? 4 : -1;
				if (band >= 0) {
					counts[band]++;
					sum++;
				}
			}
		}
		List<PieEntity> entities = new ArrayList<PieEntity>();
		for (int i = 0; i < 5; i++) {
			((TextView) findViewById(COUNTS[i])).setText(counts[i] + "次");
			// With sum 0, counts[i] * 100.0 / sum would be NaN, which the BigDecimal constructor
			// rejects. So the percentage views keep their layout text and the chart gets an empty
			// list.
			if (sum > 0) {
				((TextView) findViewById(DIVS[i])).setText(new BigDecimal(counts[i] * 100.0 / sum)
						.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "%");
				PieEntity entity = new PieEntity();
				// The exact share, so the slices close the ring.
				entity.setScale(counts[i] / (double) sum);
				entity.setColor(getResources().getColor(COLORS[i]));
				entities.add(entity);
			}
		}
		((LinearLayout) findViewById(R.id.piechart)).addView(new PieChart(this, entities));
		((ListView) findViewById(R.id.listview)).setAdapter(new AdptLog(this));
	}
}
