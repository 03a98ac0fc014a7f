/*
 * Shows the test-strip usage records of one user in a list. onCreate binds an AdptPaper to the
 * ListView and builds a GetPaperUsedListReq from the "userId" intent extra with a page size of
 * "10". It then starts HttpTask, which shows a loading dialog and fetches the list through
 * ContentProvider. handleResponse turns transport failure codes into toasts. For any other code it
 * pull-parses the response XML into Record objects, and it hands them to the shared adapter only
 * when the code parsed from the XML equals SUCCESS.
 */
package com.company.ydxty.ui.doctor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetPaperUsedListReq;
import com.company.ydxty.model.Record;
import com.company.ydxty.ui.adapter.AdptPaper;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 功能： 试纸使用记录
 *
 */
@SuppressLint("NewApi")
public class ActPaperRecord extends BaseActivity{

	/**
	 * Created and bound in onCreate before the task starts, so handleResponse always finds it set
	 * when it adds records.
	 */
	private AdptPaper adapter;

	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_paper_used_list);
		super.setTopLabel("试纸使用记录");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		adapter = new AdptPaper(this);
		ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(adapter);

		GetPaperUsedListReq req = new GetPaperUsedListReq();
		req.setUserId(getIntent().getStringExtra("userId"));
		// Only the user id and the page size are set on the request, so each screen creation sends
		// one request.
		req.setPageSize("10");

		HttpTask textTask = new HttpTask();
		textTask.execute(req);
	}

	private class HttpTask extends AsyncReqTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			GetPaperUsedListReq tReq = (GetPaperUsedListReq) req;
			return ContentProvider.getInstance(getApplicationContext()).getPaperUsedList(tReq);
		}

		@Override
		protected void handleResponse(BaseRes baseRes) {
			dismissLoadingDialog();

			// The four transport codes are checked before any parsing; every other code, SUCCESS
			// included, goes on to parsing, where the XML's own code element overwrites it.
			if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(baseRes.getCode())){//网络异常
				makeText("网络不给力");
			}else if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(baseRes.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.HTTP_EXCEPTION.equals(baseRes.getCode())){
				makeText("网络不给力");
			}else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(baseRes.getCode())){
				makeText("系统异常");
			}else{
				try{
					String xml = baseRes.getXml();
					// A null XML string throws here, and the catch below turns that into the 系统异常
					// toast.
					InputStream input = new ByteArrayInputStream(xml.getBytes());

					List<Record> records = null;
					Record record = null;

					int event;

					XmlPullParser pullParser = Xml.newPullParser();
					pullParser.setInput(input, "UTF-8");
					event = pullParser.getEventType();
					while(event != XmlPullParser.END_DOCUMENT){
						switch(event){
							case XmlPullParser.START_DOCUMENT:
								// A fresh parser reports START_DOCUMENT first, so the list exists
								// before any record's END_TAG adds to it.
								records = new ArrayList<Record>();
								break;
							case XmlPullParser.START_TAG:
								// Field values come from each tag's first attribute (index 0), not
								// its text. An id, name, mobile or num tag seen before any record
								// tag dereferences a null record, which ends in the catch block.
								if("record".equals(pullParser.getName())){
									record = new Record();
								}else if("code".equals(pullParser.getName())){
									baseRes.setCode(pullParser.getAttributeValue(0));
									// This inner next() consumes the event after the start tag,
									// and the loop's next() then moves past it. For an empty tag
									// such as code with one attribute, it swallows that tag's own
									// END_TAG.
									pullParser.next();
								}else if("desc".equals(pullParser.getName())){
									baseRes.setDesc(pullParser.getAttributeValue(0));
									pullParser.next();
								}else if("id".equals(pullParser.getName())){
									record.setId(pullParser.getAttributeValue(0));
									pullParser.next();
								}else if("name".equals(pullParser.getName())){
									record.setName(pullParser.getAttributeValue(0));
									pullParser.next();
								}else if("mobile".equals(pullParser.getName())){
									record.setMobile(pullParser.getAttributeValue(0));
									pullParser.next();
								}else if("num".equals(pullParser.getName())){
									record.setNum(pullParser.getAttributeValue(0));
									pullParser.next();
								}
								break;
							case XmlPullParser.END_TAG:
								if("record".equals(pullParser.getName())){
									// A Record is stored only when its closing tag is reached, so
									// an unclosed record element is never added.
									records.add(record);
								}
								break;
						}
						event = pullParser.next();
					}

					// Success is judged by the code parsed from the XML. Otherwise the parsed desc
					// is shown, or whatever desc baseRes already held if the XML had none.
					if( HttpResponseCode.SUCCESS.equals(baseRes.getCode()) ){
						adapter.addList(records);
						adapter.notifyDataSetChanged();
					}else{
						makeText(baseRes.getDesc());
					}
				}catch(Exception e){
					// Logged and toasted; the list stays as it was.
					LogUtil.loge(getClass(), "xml解析异常");
					makeText("系统异常");
				}

			}
		}
	}
}
