/*
 * Fetches a patient's glucose readings for the last 30 days and parses the XML reply into KPI
 * records. It replaces the local KPI table with them, then groups the stored rows by date and
 * segment and sorts each row's value into five levels. onCreate binds the views and calls
 * getBloodLog, which builds the request and runs HttpTask. HttpTask.handleResponse does all the
 * parsing, storing and drawing: it fills five count labels and five percentage labels, adds a
 * PieChart to the layout and sets an AdptLog adapter on the list.
 */
package com.company.ydxty.ui.doctor;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.KPIConstants;
import com.company.ydxty.db.KPIManager;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetBloodReq;
import com.company.ydxty.model.KPI;
import com.company.ydxty.model.Patient;
import com.company.ydxty.model.PieEntity;
import com.company.ydxty.ui.adapter.AdptLog;
import com.company.ydxty.ui.widget.PieChart;
import com.company.ydxty.util.DateUtil;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActBloodRecordPie extends BaseActivity {
	
	/**
	 * Container that receives the PieChart built in handleResponse.
	 */
	LinearLayout layout;
	ListView listView;
	
	/**
	 * Count labels 1 to 5 match the KPIConstants levels from LEVEL_1 down, shown with the colours
	 * red, orange, green, light blue and blue.
	 */
	TextView tvCount1;
	TextView tvCount2;
	TextView tvCount3;
	TextView tvCount4;
	TextView tvCount5;
	
	/**
	 * Percentage labels in the same level order as the count labels.
	 */
	TextView tvDiv1;
	TextView tvDiv2;
	TextView tvDiv3;
	TextView tvDiv4;
	TextView tvDiv5;
	
	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}
	
	@Override
	public void doClickRightBtn(View view) {
		
	}
	
	/**
	 * Divides v1 by v2 and rounds half-up to one decimal place through BigDecimal. Callers pass
	 * count*100, so the result is a percentage: count 1 of sum 3 gives 100.0/3.0 = 33.3. A zero v2
	 * throws ArithmeticException, which is why the only callers run inside the sum > 0 branch.
	 */
	double div(int v1,int v2) {   
		BigDecimal b1 = new BigDecimal(Double.toString(v1));   
        BigDecimal b2 = new BigDecimal(Double.toString(v2));   
        return b1.divide(b2,1,BigDecimal.ROUND_HALF_UP).doubleValue();   
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_blood_record);
		
		// The serialized patient extra supplies the name used in the title.
		Patient patient = (Patient) getIntent().getSerializableExtra("patient");
		super.setTopLabel(patient.getName()+"的血糖记录");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		
		((TextView)findViewById(R.id.remind)).setText("注：数据为近30天统计");
		
		tvCount1 = (TextView) findViewById(R.id.count1);
		tvCount2 = (TextView) findViewById(R.id.count2);
		tvCount3 = (TextView) findViewById(R.id.count3);
		tvCount4 = (TextView) findViewById(R.id.count4);
		tvCount5 = (TextView) findViewById(R.id.count5);
		
		tvDiv1 = (TextView) findViewById(R.id.div1);
		tvDiv2 = (TextView) findViewById(R.id.div2);
		tvDiv3 = (TextView) findViewById(R.id.div3);
		tvDiv4 = (TextView) findViewById(R.id.div4);
		tvDiv5 = (TextView) findViewById(R.id.div5);
		
		layout = (LinearLayout) findViewById(R.id.piechart);
		listView = (ListView) findViewById(R.id.listview);
		getBloodLog();
	}
	
	public void getBloodLog() {
		Patient patient = (Patient) getIntent().getSerializableExtra("patient");
		LogUtil.logd(getClass(), "patient = "+patient.getId());
		GetBloodReq req = new GetBloodReq();
		if(patient!=null)
			req.setMeterId(patient.getId());
		
		// The range runs from exactly 30 days before now up to now, both formatted with
		// DateUtil.formatDateTime.
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -30);
		Date d = cal.getTime();
		req.setBeginDate(DateUtil.formatDateTime(d));
		req.setEndDate(DateUtil.formatDateTime(date));
		
		HttpTask task = new HttpTask();
		task.execute(req);
	}
	
	private class HttpTask extends AsyncReqTask{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseRes doRequest(BaseReq request) {
			BaseRes res = ContentProvider.getInstance(getApplicationContext()).getBloodLog((GetBloodReq)request);
			return res;
		}

		@Override
		protected void handleResponse(BaseRes response) {
			// The three network codes and the system code only show a message; the XML is parsed
			// only for other codes.
			if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())){
				makeText("系统异常");
			}else{
				try {
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					List<KPI> kpis = new ArrayList<KPI>();
					KPI log = null;
					XmlPullParser parser = Xml.newPullParser(); 
					parser.setInput(is, "UTF-8"); 
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// A "log" start tag opens a new KPI; the following patient, dataIndex
							// and time tags fill it, and its end tag appends it. Each value is
							// read from the tag's first attribute.
							if("log".equals(parser.getName())){
								log = new KPI();
							}else if("code".equals(parser.getName())){
								// A code tag overwrites the response code only outside a log
								// record.
								if(log==null){
									response.setCode(parser.getAttributeValue(0));
								}
								// Consumes the event after the tag; the loop's own next() then
								// moves on again.
								parser.next();
							}else if("desc".equals(parser.getName())){
								if(log==null){
									response.setDesc(parser.getAttributeValue(0));
								}
								parser.next();
							}
							else if("patient".equals(parser.getName())){
								log.setPatient(parser.getAttributeValue(0));
								parser.next();
							}
							else if("dataIndex".equals(parser.getName())){
								log.setDataIndex(parser.getAttributeValue(0));
								parser.next();
							}
							else if("time".equals(parser.getName())){
								// One time attribute is split by DateUtil into the date, clock
								// time and day segment used by the grouping query below.
								String value = parser.getAttributeValue(0);
								log.setDate(DateUtil.getDate(value));
								log.setTime(DateUtil.getTime(value));
								log.setSegment(DateUtil.getSegment(value));
								parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							if("log".equals(parser.getName())){
								kpis.add(log);
							}
							break;
						default:
							break;
						}
						eventType = parser.next();
					}
					
					// Only a SUCCESS code, possibly rewritten from the XML above, stores and draws
					// the data; any other code shows the response description.
					if(HttpResponseCode.SUCCESS.equals(response.getCode())){
						// Deleting before adding leaves the table holding only this response's
						// records.
						KPIManager.getInstance(getApplicationContext()).deleteKPIs();
						KPIManager.getInstance(getApplicationContext()).addKPIs(kpis);
						StringBuffer sBuffer = new StringBuffer();
						// Grouping by date and segment yields one row per group, so several
						// readings in the same segment of one day count once. The having clause
						// keeps dates after DateUtil.getFirstOfThirty().
						sBuffer.append("select * from kpi group by date,segment" + "  having " + " date" + " > ?");
						List<KPI> kpiList = KPIManager.getInstance(getApplicationContext()).getKPIs(sBuffer, new String[] {DateUtil.getFirstOfThirty()});
						int count1 = 0,count2 = 0,count3 = 0,count4 = 0,count5 = 0;
						LogUtil.logd(getClass(), "kpis.size ="+kpis.size());
						for(KPI kpi:kpiList){
							// Float.valueOf throws on a non-numeric dataIndex; the catch below
							// turns that into the system-error message.
							float kpiD = Float.valueOf(kpi.getDataIndex());
							LogUtil.logd(getClass(), "KPI ="+kpiD);
							// Each value goes to the first range it satisfies, checked from
							// LEVEL_1 downward. A value matching none of the five ranges is
							// counted nowhere and is left out of sum.
							if(kpiD>=KPIConstants.LEVEL_1){
								count1 ++ ;
							}else if(kpiD>=KPIConstants.LEVEL_2&&kpiD<KPIConstants.LEVEL_1){
								count2 ++ ;
							}else if(kpiD>=KPIConstants.LEVEL_3&&kpiD<KPIConstants.LEVEL_2){
								count3 ++ ;
							}else if(kpiD>=KPIConstants.LEVEL_4&&kpiD<KPIConstants.LEVEL_3){
								count4 ++ ;
							}else if(kpiD>=KPIConstants.LEVEL_5&&kpiD<KPIConstants.LEVEL_4){
								count5 ++ ;
							}
						}
						ActBloodRecordPie.this.tvCount1.setText(count1+"次");
						ActBloodRecordPie.this.tvCount2.setText(count2+"次");
						ActBloodRecordPie.this.tvCount3.setText(count3+"次");
						ActBloodRecordPie.this.tvCount4.setText(count4+"次");
						ActBloodRecordPie.this.tvCount5.setText(count5+"次");
						List<PieEntity> entities = new ArrayList<PieEntity>();
						int sum = count1+count2+count3+count4+count5;
						// When sum is 0, no slices are made, the percentage labels keep their
						// layout text, and the chart gets an empty list.
						if(sum > 0){
							PieEntity entity1 = new PieEntity();
							// Scales are fractions of the total. For counts 2, 1, 1, 0, 0 the sum
							// is 4, the scales are 0.5, 0.25, 0.25, 0, 0, and the labels read
							// 50.0%, 25.0%, 25.0%, 0.0%, 0.0%.
							entity1.setScale((double) count1 / sum);
							entity1.setColor(getResources().getColor(R.color.red));
							ActBloodRecordPie.this.tvDiv1.setText(div(count1*100, sum)+"%");
							PieEntity entity2 = new PieEntity();
							entity2.setScale((double) count2 / sum);
							entity2.setColor(getResources().getColor(R.color.orange));
							ActBloodRecordPie.this.tvDiv2.setText(div(count2*100, sum)+"%");
							PieEntity entity3 = new PieEntity();
							entity3.setScale((double) count3 / sum);
							entity3.setColor(getResources().getColor(R.color.green));
							ActBloodRecordPie.this.tvDiv3.setText(div(count3*100, sum)+"%");
							PieEntity entity4 = new PieEntity();
							entity4.setScale((double) count4 / sum);
							entity4.setColor(getResources().getColor(R.color.lightblue));
							ActBloodRecordPie.this.tvDiv4.setText(div(count4*100, sum)+"%");
							PieEntity entity5 = new PieEntity();
							entity5.setScale((double) count5 / sum);
							entity5.setColor(getResources().getColor(R.color.blue));
							ActBloodRecordPie.this.tvDiv5.setText(div(count5*100, sum)+"%");
							entities.add(entity1);
							entities.add(entity2);
							entities.add(entity3);
							entities.add(entity4);
							entities.add(entity5);
						}
						// The chart is appended to the layout without removing any earlier view.
						PieChart showdata = new PieChart(ActBloodRecordPie.this, entities);
						layout.addView(showdata);
						AdptLog adapter = new AdptLog(ActBloodRecordPie.this);
						listView.setAdapter(adapter);
					}else{
						makeText(response.getDesc());
					}
				} catch (Exception e) {
					// Any exception, parsing or otherwise, is logged and toasted.
					LogUtil.loge(getClass(), "xml解析异常");
					makeText("系统异常");
				}
			}
		}
	}
}
