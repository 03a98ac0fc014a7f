/*
 * Lists the doctors of one category, chosen by the Intent action, which ActDoctor sets to a
 * DoctorType type string. onCreate sets the title from that action, marks the adapter as followed
 * for myfollowed, attaches the list and calls getDoctors. getDoctors maps the action to a search
 * type and sends a GetDoctorListReq through HttpTask. The task shows a loading dialog, calls
 * ContentProvider.getDoctorList and stops on transport or system error codes; otherwise it parses
 * the XML reply into Doctor objects and gives them to the adapter on success. Tapping a row opens
 * ActDoctorInfo with that Doctor and whether it is already followed.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.DoctorType;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetDoctorListReq;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.adapter.AdptDoctor;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 医生列表
 * */
public class ActDoctorList extends BaseActivity implements AdapterView.OnItemClickListener,ViewPager.OnPageChangeListener {

	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	public void doConsult(View view){
		startActivity(new Intent(this, ActConsult.class));
	}

	/**
	 * Each of the three actions maps to its DoctorType value. bottom is hidden for sugardisease
	 * and allother and stays visible only for myfollowed. If the action matches none of them, no
	 * search type is set but the request is still sent.
	 */
	public void getDoctors(){
		GetDoctorListReq req = new GetDoctorListReq();
		if(DoctorType.sugardisease.getType().equals(getIntent().getAction())){
			req.setSearchType(DoctorType.sugardisease.getValue());
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}else if(DoctorType.allother.getType().equals(getIntent().getAction())){
			req.setSearchType(DoctorType.allother.getValue());
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}else if(DoctorType.myfollowed.getType().equals(getIntent().getAction())){
			req.setSearchType(DoctorType.myfollowed.getValue());
		}
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	private AdptDoctor adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_doctor_list);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		adapter = new AdptDoctor(this);
		// The title is the action string itself, and an action that matches none of the three
		// leaves the title unset. setFollowed(true) is applied only for myfollowed, before the
		// adapter receives any data.
		if(DoctorType.sugardisease.getType().equals(getIntent().getAction())){
			super.setTopLabel(DoctorType.sugardisease.getType());
		}else if(DoctorType.allother.getType().equals(getIntent().getAction())){
			super.setTopLabel(DoctorType.allother.getType());
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}else if(DoctorType.myfollowed.getType().equals(getIntent().getAction())){
			super.setTopLabel(DoctorType.myfollowed.getType());
			adapter.setFollowed(true);
		}
		ListView listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Called after the adapter is attached to the list, because the reply handler adds rows to
		// adapter.
		getDoctors();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Doctor doctor = (Doctor)parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ActDoctorInfo.class);
		intent.putExtra("doctor", doctor);
		// isFollowed is true only in the myfollowed list, and ActDoctorInfo then hides its follow
		// button. For an unmatched action the extra is not set, which ActDoctorInfo reads as
		// false.
		if(DoctorType.sugardisease.getType().equals(getIntent().getAction())){
			intent.putExtra("isFollowed", false);
		}else if(DoctorType.allother.getType().equals(getIntent().getAction())){
			intent.putExtra("isFollowed", false);
		}else if(DoctorType.myfollowed.getType().equals(getIntent().getAction())){
			intent.putExtra("isFollowed", true);
		}
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ImageView iv1 = (ImageView) findViewById(R.id.iv_point1);
		ImageView iv2 = (ImageView) findViewById(R.id.iv_point2);
		ImageView iv3 = (ImageView) findViewById(R.id.iv_point3);

		// Highlights the dot that matches position 0, 1 or 2; any other position leaves the dots
		// as they are.
		if (position == 0) {
			iv1.setImageResource(R.drawable.page_indicator_focused);
			iv2.setImageResource(R.drawable.page_indicator);
			iv3.setImageResource(R.drawable.page_indicator);
		} else if (position == 1) {
			iv1.setImageResource(R.drawable.page_indicator);
			iv2.setImageResource(R.drawable.page_indicator_focused);
			iv3.setImageResource(R.drawable.page_indicator);
		} else if (position == 2) {
			iv1.setImageResource(R.drawable.page_indicator);
			iv2.setImageResource(R.drawable.page_indicator);
			iv3.setImageResource(R.drawable.page_indicator_focused);
		}
	}

	private class HttpTask extends AsyncReqTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		@Override
		protected BaseRes doRequest(BaseReq baseReq) {
			GetDoctorListReq req = (GetDoctorListReq)baseReq;
			return ContentProvider.getInstance(getApplicationContext()).getDoctorList(req);
		}
		@Override
		protected void handleResponse(BaseRes baseRes) {
			// Dismissed before the error checks so the early returns leave no dialog open. For the
			// four listed codes nothing is parsed and the list keeps its current rows.
			dismissLoadingDialog();
			if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())){
				//网络不给力
				makeText("网络不给力");
				return;
			}else if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())){
				makeText("网络不给力");
				return;
			}else if(HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())){
				makeText("网络不给力");
				return;
			}else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())){
				//系统异常
				makeText("系统异常");
				return;
			}

			try {
				String xml = baseRes.getXml();
				InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
				// doctor holds the element being read: a doctor start tag replaces it with a new
				// Doctor, the field tags below fill it in, and the matching end tag appends it to
				// list. Field tags must sit inside a doctor element, since doctor is null before
				// the first one.
				List<Doctor> list = new ArrayList<Doctor>();
				Doctor doctor = null;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if("doctor".equals(parser.getName())){
								doctor = new Doctor();
								break;
							}

							// Every value is taken from the tag's first attribute, not from its
							// text, so a name tag's first attribute becomes the current doctor's
							// name whatever that attribute is called. As with code and desc, each
							// matched tag advances the parser one extra event before the loop's
							// own next().
							if("code".equals(parser.getName())){
								baseRes.setCode(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("desc".equals(parser.getName())){
								baseRes.setDesc(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("mobile".equals(parser.getName())){
								doctor.setMobile(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("doctorId".equals(parser.getName())){
								doctor.setDoctorId(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("name".equals(parser.getName())){
								doctor.setName(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("age".equals(parser.getName())){
								doctor.setAge(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("technicalTitle".equals(parser.getName())){
								doctor.setTechnicalTitle(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("province".equals(parser.getName())){
								doctor.setProvince(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("city".equals(parser.getName())){
								doctor.setCity(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("hospital".equals(parser.getName())){
								doctor.setHospital(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("department".equals(parser.getName())){
								doctor.setDepartment(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("expertIn".equals(parser.getName())){
								doctor.setExpertIn(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("summary".equals(parser.getName())){
								doctor.setSummary(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("bankCard".equals(parser.getName())){
								doctor.setBankCard(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("picture".equals(parser.getName())){
								doctor.setPicture(parser.getAttributeValue(0));
								eventType = parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							// Each doctor element adds one entry, in document order; a reply with
							// two doctor elements yields a list of two.
							if("doctor".equals(parser.getName())){
								list.add(doctor);
							}
							break;
					}
					eventType = parser.next();
				}

				// Rows are added only when the parsed code equals SUCCESS. Otherwise the parsed
				// list is dropped and the server's desc is shown.
				if(HttpResponseCode.SUCCESS.equals(baseRes.getCode())){
					adapter.addList(list);
					adapter.notifyDataSetChanged();
				}else{
					makeText(baseRes.getDesc());
				}
			} catch (Exception e) {
				//解析xml数据异常
				LogUtil.loge(getClass(), "xml解析异常");
				// Any exception while reading or parsing the reply ends up here, including a null
				// xml failing at getBytes. It shows the system error message and adds no rows.
				makeText("系统异常");
			}
		}
	}
}
