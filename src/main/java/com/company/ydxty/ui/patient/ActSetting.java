/*
 * Settings screen with links to about, feedback, the intimate page and version checking, plus
 * logout and a message-receive switch. onCreate reads the current device row to draw the switch.
 * Binding to VersionService in onResume gives the version button a service to call. A switch tap
 * sends an OpenAndCloseReq through HttpTask, and its XML answer decides whether isOpen flips and
 * is written back to the device row. Logout and a matching activity result both clear stored
 * credentials and finish with RESULT_OK.
 */
package com.company.ydxty.ui.patient;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.OpenAndCloseReq;
import com.company.ydxty.model.Device;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.ui.register.ActIntimate;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;
import com.company.ydxty.version.VersionService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Description 设置Activity
 */
public class ActSetting extends BaseActivity implements View.OnClickListener
{
	private Intent serviceIntent = null;
	
	/**
	 * Set on connect and cleared on disconnect; while it is null the version button does nothing.
	 */
	private VersionService versionService = null;

	private ImageView remindSwitch = null;

	/**
	 * The device table row flagged as current, or null; the switch state is read from it and saved
	 * back to it.
	 */
	private Device device = null;
	
	/**
	 * Present only when the caller passed a "doctor" extra; it hides the switch and picks the
	 * doctor action for the intimate page.
	 */
	private Doctor doctor = null;

	@Override
	public void doClickLeftBtn(View view)
	{
		finish();
	}
	
	@Override
	public void doClickRightBtn(View view)
	{
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK coming back for request code 10000 clears the stored password and closes
		// this screen with RESULT_OK as well.
		if (requestCode == 10000 && resultCode == RESULT_OK)
		{
			PreferenceUtils.setPrefString(this, PreferenceConstants.USER_PASSWORD, "");
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_set);
		super.setTopLabel("设置");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		device = getDevice();
		findViewById(R.id.btn_switch).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.btn_intimate).setOnClickListener(this);
		findViewById(R.id.btn_version).setOnClickListener(this);
		remindSwitch = (ImageView) findViewById(R.id.msg_switch);
		
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		if (doctor != null){
			findViewById(R.id.btn_switch).setVisibility(View.GONE);
		}
		serviceIntent = new Intent(ActSetting.this, VersionService.class);
		// Without a current device, isOpen keeps its default false and the switch image stays as
		// the layout sets it.
		if(device!=null){
			if (device.isReceiveMessage())
			{
				isOpen = true;
				remindSwitch.setImageResource(R.drawable.zk_btn_switcher_on);
			} else{
				isOpen = false;
				remindSwitch.setImageResource(R.drawable.zk_btn_switcher_off);
			}
		}
	}

	private boolean isOpen;

	public Device getDevice()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("select * from device where isCurrentDevice=1");
		// The whole SQL text goes in the buffer, with null passed as the second argument.
		return DeviceManager.getInstance(getApplicationContext()).getDevice(buffer, null);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Binding with BIND_AUTO_CREATE creates VersionService if needed; onServiceConnected then
		// hands it this activity.
		bindService(serviceIntent, connection, BIND_AUTO_CREATE);
		LogUtil.logd(getClass(), "绑定了服务");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unbindService(connection);
		LogUtil.logd(getClass(), "解绑服务");
	}
	
	private ServiceConnection connection = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
			versionService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			versionService = ((VersionService.VersionBinder) service).getService();
			versionService.setActivity(ActSetting.this);
		}
	};
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_about)
		{
			Intent intent = new Intent(ActSetting.this, ActAbout.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.btn_feedback)
		{
			Intent intent = new Intent(ActSetting.this, ActFeedBack.class);
			startActivity(intent);
		}if (v.getId() == R.id.btn_intimate)
		{
			Intent intent = new Intent(ActSetting.this, ActIntimate.class);
			if (doctor != null)
				intent.setAction(RequestAction.INTIMATE_DOCTOR.name());
			else 
				intent.setAction(RequestAction.INTIMATE_PATIENT.name());
			startActivity(intent);
		}
		
		if (v.getId() == R.id.btn_version)
		{
			if (versionService != null)
			{
				versionService.getVersion();
			}
		}
		
		if (v.getId() == R.id.btn_exit)
		{
			// Blanks the saved account and password and returns RESULT_OK to the caller.
			PreferenceUtils.setPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
			PreferenceUtils.setPrefString(this, PreferenceConstants.USER_PASSWORD, "");
			setResult(RESULT_OK);
			finish();
		}
		if (v.getId() == R.id.btn_switch)
		{
			OpenAndCloseReq req = new OpenAndCloseReq();
			// The value sent depends on the current state, "2" while on and "1" while off; isOpen
			// itself changes only after the server reports success.
			req.setIsReceiveMessage(isOpen ? "2" : "1");
			HttpTask task = new HttpTask();
			task.execute(req);
		}
	}

	class HttpTask extends AsyncReqTask
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected BaseRes doRequest(BaseReq request)
		{
			ContentProvider pro = ContentProvider.getInstance(getApplicationContext());
			// The cast holds because onClick only executes this task with an OpenAndCloseReq.
			return pro.openAndClose((OpenAndCloseReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response)
		{
			// The dialog is dismissed before parsing, so it closes even when parsing throws.
			dismissLoadingDialog();
			try
			{
				// Code and desc are taken from the first attribute of the code and desc tags; the
				// extra next() after each steps past that tag's following event.
				String xml = response.getXml();
				InputStream is = new ByteArrayInputStream(xml.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT)
				{
					switch (event)
					{
					case XmlPullParser.START_TAG:
						if ("code".equals(parser.getName()))
						{
							response.setCode(parser.getAttributeValue(0));
							parser.next();
						}
						else if ("desc".equals(parser.getName()))
						{
							response.setDesc(parser.getAttributeValue(0));
							parser.next();
						}
						break;
					}
					event = parser.next();
				}
				// "0000" means success. The switch flips, its image follows, and the new state is
				// saved to the current device row, when there is one; any other code shows desc.
				if (HttpResponseCode.SUCCESS.equals(response.getCode()))
				{
					isOpen = !isOpen ? true : false;
					if (isOpen)
						remindSwitch.setImageResource(R.drawable.zk_btn_switcher_on);
					else
						remindSwitch.setImageResource(R.drawable.zk_btn_switcher_off);
					
					if (device != null) {
						device.setReceiveMessage(isOpen);
						DeviceManager.getInstance(getApplicationContext()).updateDevice(device);
					}
				}
				else
					makeText(response.getDesc());
			}
			catch (Exception e)
			{
				// A null or unparsable XML body ends here, and its exception message is shown
				// instead.
				makeText(e.getMessage());
			}
		}
	}
}
