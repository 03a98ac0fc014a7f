/*
 * Health card management screen. onCreate starts a background request through the login call with
 * an empty request. The XML reply is parsed into account fields on the LoginRes and into one
 * Device per patient element. On a success code the devices are shown in the list and replace the
 * local device table. Tapping a row opens one of two card screens, chosen by the device's
 * patientType, and passes the device along.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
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
import com.company.ydxty.http.domain.LoginRes;
import com.company.ydxty.model.Device;
import com.company.ydxty.ui.adapter.AdptCard;
import com.company.ydxty.ui.card.ActPatientCard;
import com.company.ydxty.ui.card.ActPatientCard2;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ActPatientCardManage extends BaseActivity implements AdapterView.OnItemClickListener
{

	/* (non-Javadoc)
	 * @see com.company.ydxty.BaseActivity#doClickLeftBtn(android.view.View)
	 */
	@Override
	public void doClickLeftBtn (View v)
	{
		finish();
	}

	/* (non-Javadoc)
	 * @see com.company.ydxty.BaseActivity#doClickRightBtn(android.view.View)
	 */
	@Override
	public void doClickRightBtn (View v)
	{
	}
	/**
	 * Created in onCreate before the task starts, so handleResponse always has an adapter to fill.
	 */
	AdptCard adapter;
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_card_manager);
		super.setTopLabel("健康卡管理");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		adapter = new AdptCard(this);
		ListView listview = (ListView) this.findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		listview.setAdapter(adapter);
		HttpTask task = new HttpTask();
		// Sends a base request with no fields set here; the login call is what returns the card
		// list.
		task.execute(new BaseReq());
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{
		Device device =(Device)parent.getItemAtPosition(position);
		// A patientType of "2" opens ActPatientCard2. Any other type, including null, opens
		// ActPatientCard, and so does a null item. The device travels under the "device" extra.
		if(device!=null && TextUtils.equals("2", device.getPatientType()))
		{
			Intent intent = new Intent(this,ActPatientCard2.class);
			intent.putExtra("device", device);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this,ActPatientCard.class);
			intent.putExtra("device", device);
			startActivity(intent);
		}
	}
	
	private class HttpTask extends AsyncReqTask
	{
		@Override
        protected void onPreExecute ()
        {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected BaseRes doRequest (BaseReq req)
        {
            // Reuses the login call because its reply carries the patient list this screen shows.
            return ContentProvider.getInstance(getApplicationContext()).login(req);
        }

        @Override
        protected void handleResponse (BaseRes res)
        {
        	dismissLoadingDialog();
            // The cast relies on the login call returning a LoginRes; every branch below reads and
            // writes through it.
            LoginRes loginRes = (LoginRes) res;
            // The four error codes are checked before parsing and just toast; none of them touches
            // the list or the database.
            if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(loginRes.getCode()))
            {
                makeText("网络不给力");
            }
            else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(loginRes.getCode()))
            {
                makeText("网络不给力");
            }
            else if (HttpResponseCode.HTTP_EXCEPTION.equals(loginRes.getCode()))
            {
                makeText("网络不给力");
            }
            else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(loginRes.getCode()))
            {
            	makeText("系统异常");
            }
            else
            {
                try
                {
                    String xml = res.getXml();
                    InputStream is = new ByteArrayInputStream(xml.getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    int eventType = parser.getEventType();
                    // devices gathers the finished records in document order, and device points at
                    // the one being filled.
                    List<Device> devices = new ArrayList<Device>();
                    Device device = null;
                    while (eventType != XmlPullParser.END_DOCUMENT)
                    {
                        switch (eventType)
                            {
                            case XmlPullParser.START_TAG:
                                // Each patient start tag begins a fresh Device, and the patient
                                // fields that follow are written into it until the matching end
                                // tag.
                                if ("patient".equals(parser.getName()))
                                {
                                    device = new Device();
                                }
                                else if ("id".equals(parser.getName()))
                                {
                                    // Account-level fields such as id, code, name, desc, userType
                                    // and the doctor fields go to loginRes wherever they appear in
                                    // the document.
                                    loginRes.setId(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("code".equals(parser.getName()))
                                {
                                    loginRes.setCode(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("name".equals(parser.getName()))
                                {
                                    loginRes.setName(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("desc".equals(parser.getName()))
                                {
                                    loginRes.setDesc(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("userType".equals(parser.getName()))
                                {
                                    loginRes.setUserType(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("patientId".equals(parser.getName()))
                                {
                                    // Patient-level fields go to the Device created at the most
                                    // recent patient start tag.
                                    device.setPatientId(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("patientType".equals(parser.getName()))
                                {
                                    device.setPatientType(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("relationShip".equals(parser.getName()))
                                {
                                    device.setRelationShip(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("isPrimary".equals(parser.getName()))
                                {
                                    // The flag fields treat the attribute text "1" as true and any
                                    // other value as false.
                                    device.setPrimary("1".equals(parser.getAttributeValue(0)));
                                    parser.next();
                                }
                                else if ("isReceiveMessage".equals(parser.getName()))
                                {
                                    device.setReceiveMessage("1".equals(parser.getAttributeValue(0)));
                                    parser.next();
                                }
                                else if ("isCurrentDevice".equals(parser.getName()))
                                {
                                    device.setCurrentDevice("1".equals(parser.getAttributeValue(0)));
                                    parser.next();
                                }
                                else if ("pmobile".equals(parser.getName()))
                                {
                                    device.setPmobile(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("sn".equals(parser.getName()))
                                {
                                    device.setSn(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("deviceMobile".equals(parser.getName()))
                                {
                                    device.setDeviceMobile(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("leftPage".equals(parser.getName()))
                                {
                                    device.setLeftPage(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("technicalTitle".equals(parser.getName()))
                                {
                                    loginRes.setTechnicalTitle(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("hospital".equals(parser.getName()))
                                {
                                    loginRes.setHospital(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("department".equals(parser.getName()))
                                {
                                    loginRes.setDepartment(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("expertIn".equals(parser.getName()))
                                {
                                    loginRes.setExpertIn(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                else if ("doctorId".equals(parser.getName()))
                                {
                                    loginRes.setDoctorId(parser.getAttributeValue(0));
                                    parser.next();
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                // The record is added on the closing tag, once all its fields are
                                // set. For example, two patient elements yield a two-item list in
                                // the same order.
                                if ("patient".equals(parser.getName()))devices.add(device);
                                break;
                            default:
                                break;
                            }
                        eventType = parser.next();
                    }
                    // Tested against the code parsed from the reply. On any other code the list
                    // and the database are left as they were, and no message is shown.
                    if (HttpResponseCode.SUCCESS.equals(loginRes.getCode()))
                    {
                    	// 更新数据库
                    	adapter.addList(devices);
                    	adapter.notifyDataSetChanged();
                    	// Delete comes before add so the device table ends up holding exactly the
                    	// server's list, with no leftover rows. The current-device flag stored
                    	// here is what the message screen queries.
                    	DeviceManager.getInstance(getApplicationContext()).deleteDevices();
                    	DeviceManager.getInstance(getApplicationContext()).addDevices(devices);
                    	
                    }
                }
                catch (Exception e)
                {
                    // Any parse error is logged and toasted, and the list and database keep their
                    // previous contents.
                    LogUtil.loge(getClass(), "xml解析异常");
                    makeText("系统异常");
                }
            }
        
		}
	}
}
