/*
 * List adapter whose row 0 is a seven-page chart of recent blood glucose readings, one page per
 * meal segment, and whose other rows show Message entries with a type icon. Row 0 rebuilds its
 * pager on every bind by asking KPIManager for the latest reading per segment and date label, then
 * wraps the LineChart views in an AdptPagerView. MyPageChangedListener moves the page indicator
 * and label, and MyListener opens ActBloodRecordPie for the tapped segment.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.db.KPIManager;
import com.company.ydxty.model.KPI;
import com.company.ydxty.model.Message;
import com.company.ydxty.ui.patient.ActBloodRecordPie;
import com.company.ydxty.ui.widget.LineChart;
import com.company.ydxty.util.DateUtil;
import com.company.ydxty.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdptIndex extends BaseAdapter {

	private List<Message> list = new ArrayList<Message>();
	private Context context;
	/**
	 * Replaced with a fresh adapter every time row 0 is bound.
	 */
	private AdptPagerView pagerViewAdapter;
	private int screenWidth;

	/**
	 * Segment codes indexed by chart page. The same index picks the query segment, the reminds
	 * label and the value sent to ActBloodRecordPie.
	 */
	private String segments[] = { "0", "1", "2", "3", "4", "5", "6" };
	private String reminds[] = { "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后",
			"睡前" };
	
	public AdptIndex(Context context, int width) {
		this.context = context;
		this.screenWidth = width;
	}

	@Override
	public int getCount() {
		// Counts every entry, index 0 included, but row 0 shows the chart instead of that Message.
		// The chart therefore appears only when the list holds at least one entry.
		return list.size();
	}

	/**
	 * Appends without notifying, so the caller calls notifyDataSetChanged afterwards. Call clear
	 * first to replace the rows rather than extend them.
	 */
	public void addList(List<Message> list) {
		if (list != null) {
			this.list.addAll(list);
		}
	}

	public void clear() {
		this.list.clear();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The chart row and the message rows use different layouts, so they must not be recycled into each other
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// Only message rows get a ViewHolder; the chart row looks up its views afresh on each
			// bind.
			if (position == 0) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.include_linechart, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adpt_item_message, null);
				vh = new ViewHolder();
				vh.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				vh.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(vh);
			}
		} else {
			// Row 0's view carries no tag, so the holder is fetched only for message rows. The two
			// view types keep a chart view from being handed back for a message row.
			if (position != 0) {
				vh = (ViewHolder) convertView.getTag();
			}
		}

		if (position == 0) {
			// The listener keeps this row view so it can find the indicator dots and the label
			// inside it.
			ViewPager viewPager = (ViewPager) convertView
					.findViewById(R.id.viewPager);
			viewPager
					.setOnPageChangeListener(new MyPageChangedListener(convertView));
			// AllData has room for seven values, so XLabel must hold no more than seven labels or
			// the inner loop overruns the array.
			String[] XLabel = DateUtil.getSeven();
			List<View> views = new ArrayList<View>();
			// Page i covers segments[i] and issues one query per date label. With seven labels
			// that is 7 × 7 = 49 queries on every bind of row 0.
			for (int i = 0; i < 7; i++) {
				String[] AllData = new String[7];
				for (int j = 0; j < XLabel.length; j++) {
					StringBuffer sb = new StringBuffer();
					// Picks the latest reading by time for this segment and date. When none
					// exists, AllData[j] stays null.
					sb.append("select * from kpi where segment=? and date=? order by time desc limit 1");
					KPI kpi = KPIManager.getInstance(context).getKPI(sb,
							new String[] { segments[i], XLabel[j] });
					LogUtil.logd(getClass(), "kpi = " + kpi);
					if (kpi != null) {
						AllData[j] = kpi.getDataIndex();
					}
				}
				float maxY = 0;
				for (int j = 0; j < AllData.length; j++) {
					LogUtil.logd(getClass(), "AllData[j] = " + AllData[j]);
					// Null or empty entries are skipped, so a page with no readings keeps maxY at
					// 0.
					if (!TextUtils.isEmpty(AllData[j])) {
						if (Float.valueOf(AllData[j]) > maxY) {
							maxY = Float.valueOf(AllData[j]);
						}
					}
				}
				LogUtil.logd(getClass(), "maxY = " + maxY);
				// Splits the Y axis into three steps whose top label always exceeds maxY. For
				// example, maxY 7.8 gives 7 / 3 + 1 = 3 and labels 0, 3, 6, 9, while maxY 0 gives
				// 1 and labels 0, 1, 2, 3.
				int by = ((int) maxY) / 3 + 1;
				String[] YLabel = new String[] { "0", String.valueOf(by * 1),
						String.valueOf(by * 2), String.valueOf(by * 3) };
				LineChart view = new LineChart(context, screenWidth, YLabel,
						AllData, XLabel, by);
				// Each chart keeps its own page index, so a tap opens the record view for that
				// segment.
				view.setOnClickListener(new MyListener(i));
				view.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				views.add(view);
			}
			pagerViewAdapter = new AdptPagerView(views);
			viewPager.setAdapter(pagerViewAdapter);
		} else {
			Message message = list.get(position);
			vh.tvTitle.setText(message.getMessageContent());
			vh.tvContent.setText(DateUtil.formatDateTime(message.getPushTime()));
			// Types 2 and 3 share an icon. Any other type sets no image, so a recycled row keeps
			// the icon of the message it last showed.
			if ("1".equals(message.getMessageType())) {
				vh.icon.setImageResource(R.drawable.ic_main_list_type5);
			} else if ("2".equals(message.getMessageType())) {
				vh.icon.setImageResource(R.drawable.ic_main_list_type1);
			} else if ("3".equals(message.getMessageType())) {
				vh.icon.setImageResource(R.drawable.ic_main_list_type1);
			} else if ("4".equals(message.getMessageType())) {
				vh.icon.setImageResource(R.drawable.ic_main_list_type6);
			} else if ("5".equals(message.getMessageType())) {
				vh.icon.setImageResource(R.drawable.ic_main_list_type2);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle, tvContent;
		ImageView icon;
	}

	/**
	 * Highlights the dot for the selected page and sets the segment label when the user swipes.
	 * Pages outside 0 to 6 leave the dots and label unchanged.
	 */
	private class MyPageChangedListener implements ViewPager.OnPageChangeListener {

		private View view = null;

		public MyPageChangedListener(View view) {
			this.view = view;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			ImageView iv1 = (ImageView) view.findViewById(R.id.iv_point1);
			ImageView iv2 = (ImageView) view.findViewById(R.id.iv_point2);
			ImageView iv3 = (ImageView) view.findViewById(R.id.iv_point3);
			ImageView iv4 = (ImageView) view.findViewById(R.id.iv_point4);
			ImageView iv5 = (ImageView) view.findViewById(R.id.iv_point5);
			ImageView iv6 = (ImageView) view.findViewById(R.id.iv_point6);
			ImageView iv7 = (ImageView) view.findViewById(R.id.iv_point7);
			TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
			if (page == 0) {
				iv1.setImageResource(R.drawable.page_indicator_focused);
				iv2.setImageResource(R.drawable.page_indicator);
				iv3.setImageResource(R.drawable.page_indicator);
				iv4.setImageResource(R.drawable.page_indicator);
				iv5.setImageResource(R.drawable.page_indicator);
				iv6.setImageResource(R.drawable.page_indicator);
				iv7.setImageResource(R.drawable.page_indicator);
				tvLabel.setText("早餐前");
			} else if (page == 1) {
				iv1.setImageResource(R.drawable.page_indicator);
				iv2.setImageResource(R.drawable.page_indicator_focused);
				iv3.setImageResource(R.drawable.page_indicator);
				iv4.setImageResource(R.drawable.page_indicator);
				iv5.setImageResource(R.drawable.page_indicator);
				iv6.setImageResource(R.drawable.page_indicator);
				iv7.setImageResource(R.drawable.page_indicator);
				tvLabel.setText("早餐后");
			} else if (page == 2) {
				iv1.setImageResource(R.drawable.page_indicator);
				iv2.setImageResource(R.drawable.page_indicator);
				iv3.setImageResource(R.drawable.page_indicator_focused);
				iv4.setImageResource(R.drawable.page_indicator);
				iv5.setImageResource(R.drawable.page_indicator);
				iv6.setImageResource(R.drawable.page_indicator);
				iv7.setImageResource(R.drawable.page_indicator);
				tvLabel.setText("午餐前");
			} else if (page == 3) {
				iv1.setImageResource(R.drawable.page_indicator);
				iv2.setImageResource(R.drawable.page_indicator);
				iv3.setImageResource(R.drawable.page_indicator);
				iv4.setImageResource(R.drawable.page_indicator_focused);
				iv5.setImageResource(R.drawable.page_indicator);
				iv6.setImageResource(R.drawable.page_indicator);
				iv7.setImageResource(R.drawable.page_indicator);
				tvLabel.setText("午餐后");
			} else if (page == 4) {
				iv1.setImageResource(R.drawable.page_indicator);
				iv2.setImageResource(R.drawable.page_indicator);
				iv3.setImageResource(R.drawable.page_indicator);
				iv4.setImageResource(R.drawable.page_indicator);
				iv5.setImageResource(R.drawable.page_indicator_focused);
				iv6.setImageResource(R.drawable.page_indicator);
				iv7.setImageResource(R.drawable.page_indicator);
				tvLabel.setText("晚餐前");
			} else if (page == 5) {
				iv1.setImageResource(R.drawable.page_indicator);
				iv2.setImageResource(R.drawable.page_indicator);
				iv3.setImageResource(R.drawable.page_indicator);
				iv4.setImageResource(R.drawable.page_indicator);
				iv5.setImageResource(R.drawable.page_indicator);
				iv6.setImageResource(R.drawable.page_indicator_focused);
				iv7.setImageResource(R.drawable.page_indicator);
				tvLabel.setText("晚餐后");
			} else if (page == 6) {
				iv1.setImageResource(R.drawable.page_indicator);
				iv2.setImageResource(R.drawable.page_indicator);
				iv3.setImageResource(R.drawable.page_indicator);
				iv4.setImageResource(R.drawable.page_indicator);
				iv5.setImageResource(R.drawable.page_indicator);
				iv6.setImageResource(R.drawable.page_indicator);
				iv7.setImageResource(R.drawable.page_indicator_focused);
				tvLabel.setText("睡觉前");
			}
		}
	}

	/**
	 * Carries the page index into the click, so ActBloodRecordPie receives segments[page] and
	 * reminds[page]; for example, page 2 sends "2" and reminds[2].
	 */
	private class MyListener implements View.OnClickListener {

		private int page;

		public MyListener(int page) {
			this.page = page;
		}

		@Override
		public void onClick(View view) {
			Intent i = new Intent(context, ActBloodRecordPie.class);
			i.putExtra("segment", segments[page]);
			i.putExtra("remind", reminds[page]);
			context.startActivity(i);
		}
	}

}
