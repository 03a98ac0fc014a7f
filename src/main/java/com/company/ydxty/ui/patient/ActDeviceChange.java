/*
 * Lets the patient pick one of the locally stored devices and asks the server to switch to it.
 * onCreate reads every row of the device table through getDevices, keeps only devices with a
 * non-empty serial number and shows them in the list. A tap sends a DeviceChangeReq carrying that
 * device's patient id through HttpTask. The task shows a loading dialog, calls
 * ContentProvider.changeDevice and reads code and desc from the XML reply; on success the screen
 * returns RESULT_OK to its caller and closes.
 */
package com.company.ydxty.ui.patient;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.DeviceChangeReq;
import com.company.ydxty.model.Device;
import com.company.ydxty.ui.adapter.AdptDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 设备切换
 */
public class ActDeviceChange extends BaseActivity implements AdapterView.OnItemClickListener {

	private AdptDevice adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_device_change);
		super.setTopLabel("设备切换");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

		// Devices with an empty or null sn are dropped here, so they never appear in the list and
		// cannot be chosen.
		List<Device> list = getDevices();
		List<Device> devicesWithSn = new ArrayList<Device>();
		for(Device d: list){
			if(!TextUtils.isEmpty(d.getSn())){
				devicesWithSn.add(d);
			}
		}
		adapter = new AdptDevice(this);
		adapter.addList(devicesWithSn);

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds an unfiltered query over the whole device table; the sn filtering is done afterwards
	 * in onCreate.
	 */
	public List<Device> getDevices() {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from device");
		return DeviceManager.getInstance(getApplicationContext()).getDevices(sql, null);
	}

	@Override
	public void doClickLeftBtn(View view) {
		super.finish();
	}

	@Override
	public void doClickRightBtn(View view) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the device's patient id goes into the request; no other Device field is sent.
		Device device = (Device)parent.getItemAtPosition(position);
		DeviceChangeReq req = new DeviceChangeReq();
		req.setPatientId(device.getPatientId());
		new HttpTask().execute(req);
	}

	class HttpTask extends AsyncReqTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		@Override
		protected BaseRes doRequest(BaseReq baseReq) {
			DeviceChangeReq req = (DeviceChangeReq) baseReq;
			return ContentProvider.getInstance(getApplicationContext()).changeDevice(req);
		}
		@Override
		protected void handleResponse(BaseRes baseRes) {
			try {
				String xml = baseRes.getXml();
				InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inputStream, "UTF-8");
				int eventType = parser.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// The first attribute of a code or desc tag is stored, then the parser
							// advances once more before the loop's own next(), so the event right
							// after that tag is skipped.
							if("code".equals(parser.getName())){
								baseRes.setCode(parser.getAttributeValue(0));
								eventType = parser.next();
							}else if("desc".equals(parser.getName())){
								baseRes.setDesc(parser.getAttributeValue(0));
								eventType = parser.next();
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					eventType = parser.next();
				}

				// A success code closes the screen with RESULT_OK; otherwise an empty desc falls
				// back to a generic network message, and a non-empty desc is shown as the server
				// sent it.
				if(HttpResponseCode.SUCCESS.equals(baseRes.getCode())){
					makeText("切换成功");
					setResult(RESULT_OK);
					finish();
				}else if(TextUtils.isEmpty(baseRes.getDesc())){
					makeText("网络不给力");
				}else{
					makeText(baseRes.getDesc());
				}
			} catch (Exception e) {
				e.printStackTrace();
				makeText(e.getMessage());
			}
			// Runs after both the normal path and the catch, so the dialog opened in onPreExecute
			// is always dismissed.
			dismissLoadingDialog();
		}
	}
}
