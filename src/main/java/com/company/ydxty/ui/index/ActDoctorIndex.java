/*
 * Doctor's home screen: a sliding menu beside a patient list, plus a chart built from fixed sample
 * values. onCreate sends one patient-list request through HttpTask, which parses the XML reply
 * into Patient objects, collects them in the shared list and hands them to the adapter. Tapping a
 * patient starts GetPatientTask, which writes the detail fields into the shared patient field and
 * then opens one of two detail screens chosen by patientType. Menu rows open management or
 * settings screens. VersionService is bound in onResume and unbound in onPause, and its version
 * check runs once per activity instance.
 */
package com.company.ydxty.ui.index;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetPatientInfoReq;
import com.company.ydxty.http.domain.GetPatientListReq;
import com.company.ydxty.model.Doctor;
import com.company.ydxty.model.Patient;
import com.company.ydxty.slidingmenu.BaseSlidingFragmentActivity;
import com.company.ydxty.slidingmenu.SlidingMenu;
import com.company.ydxty.ui.adapter.AdptPatient;
import com.company.ydxty.ui.doctor.ActInfoManage;
import com.company.ydxty.ui.doctor.ActPatientBaseInfo;
import com.company.ydxty.ui.doctor.ActPatientBaseInfo2;
import com.company.ydxty.ui.login.ActLogin;
import com.company.ydxty.ui.patient.ActSetting;
import com.company.ydxty.ui.widget.LineChart;
import com.company.ydxty.util.DateUtil;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;
import com.company.ydxty.version.VersionService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * One OnItemClickListener serves both the patient list and the menu list; onItemClick tells them
 * apart by the type of the clicked item.
 */
public class ActDoctorIndex extends BaseSlidingFragmentActivity implements AdapterView.OnItemClickListener{
	private SlidingMenu mSlidingMenu;
	private AdptPatient adapter;
	/**
	 * Shared between onItemClick and GetPatientTask.handleResponse: the click stores the tapped
	 * item here, and the response parser then writes the parsed fields into that same object.
	 */
	private Patient patient = null;
	/**
	 * Only HttpTask adds to this list, and nothing here clears it, so a second list request would
	 * append duplicates. It is also sent whole to ActPatientManage.
	 */
	private ArrayList<Patient> list = new ArrayList<Patient>();
	/**
	 * True only while a bind is outstanding, so unbindService runs once even when onDestroy
	 * follows onPause.
	 */
	private boolean isBind;
	private Intent serviceIntent = null;
	/**
	 * Stays true for the life of this activity, so getVersion runs on the first connection only,
	 * even though every onResume binds again.
	 */
	private boolean isShowed;
	private VersionService versionService = null;
	
	/**
	 * Receives the binder from VersionService, gives the service this activity, and starts the
	 * version check the first time.
	 */
	private ServiceConnection connection = new ServiceConnection() {  
        @Override  
        public void onServiceDisconnected(ComponentName name) {  
            // Dropped on disconnect; a later onServiceConnected sets it again but does not repeat
            // getVersion once isShowed is true.
            versionService = null;  
        }  
          
        @Override  
        public void onServiceConnected(ComponentName name, IBinder service) {  
              
            //获取服务的引用  
        	versionService = ((VersionService.VersionBinder)service).getService();
        	versionService.setActivity(ActDoctorIndex.this);
            //调用服务的方法  
            if(versionService != null && !isShowed){
            	isShowed = true;
            	versionService.getVersion();
            }  
        }  
    };  
    
    /**
     * Back-press window: true for about 2000 ms after the first Back press while the menu is open.
     */
    boolean flag = false;
    private Handler handler = new Handler(){};
    /**
     * This Thread is never started. It only serves as a Runnable posted to handler, so run
     * executes on the handler's thread. Because onBackPressed sets flag to true just before
     * posting, the toggle turns it back to false.
     */
    private Thread thread = new Thread(){
		@Override
		public void run() {
			flag = !flag;
		}
	};
    
    @Override  
    public void onResume() {  
        super.onResume();  
        // Binds on every resume and unbinds in onPause, so the service stays bound only while this
        // screen is in the foreground.
        isBind = true;  
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);//绑定服务  
        LogUtil.logd(getClass(), "绑定了服务");  
    }  
      
    @Override  
    protected void onPause() {  
        super.onPause();  
        if(isBind){  
            isBind = false;  
            unbindService(connection);  
              
        }  
    }  
      
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        if (isBind) {  
            isBind = false;  
            unbindService(connection);  
        }  
    }  
	
    @Override
	public void doClickLeftBtn(View view) {
    	mSlidingMenu.showMenu();
    }
    
    @Override
	public void doClickRightBtn(View view) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 10000 is the request code used for ActSetting in onItemClick; when that screen returns
    	// RESULT_OK, this activity opens login and closes itself.
    	if(resultCode == RESULT_OK && requestCode == 10000){
    		startActivity(new Intent(this,ActLogin.class));
    		finish();
    	}
    }
    
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setBehindContentView(R.layout.main_left_layout);
        setContentView(R.layout.act_doctor_index);
        serviceIntent = new Intent(this,VersionService.class);
        // Both values default to empty, so the label reads "()" when neither preference has been
        // saved; otherwise it has the form name(account).
        String usrName = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_NAME, "");
        String account = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
        setTopLabel(usrName+"("+account+")");
        setLeftButtonImage(R.drawable.zk_nav_menu_selector);
        // Menu geometry is derived from the screen width with integer division; for example, 1080
        // px gives a 1080/40 = 27 px shadow and a 1080/4 = 270 px behind offset.
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(0);
        mSlidingMenu.setShadowWidth(mScreenWidth / 40);  //设置阴影
        mSlidingMenu.setBehindOffset(mScreenWidth / 4);  //设置菜单宽度
        mSlidingMenu.setFadeDegree(0.35f);   //设置淡入淡出的比例
        mSlidingMenu.setTouchModeAbove(0);  //设置可滑动区域
        mSlidingMenu.setShadowDrawable(R.drawable.shadow_left);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
        mSlidingMenu.setFadeEnabled(true);
        mSlidingMenu.setBehindScrollScale(0.333f);  //设置滑动时拉动效果 
        // The adapter starts empty; HttpTask.handleResponse fills it once the list reply succeeds.
        adapter = new AdptPatient(this);
		ListView listview= (ListView)findViewById(R.id.listview);
	    listview.setAdapter(adapter);
	    listview.setOnItemClickListener(this);
	    ListView menu_listview= (ListView)findViewById(R.id.menu_listview);
	    // The menu list uses the same item listener; its rows are not Patient objects, so
	    // onItemClick handles them by position.
	    menu_listview.setAdapter(new AdptDoctorIndexMenu(this));
	    menu_listview.setOnItemClickListener(this);
		// The chart gets the fixed strings in texts, not fetched readings. YLabel runs from 0 to
		// 20 in steps of 4, and the last constructor argument is passed as 4.
		String texts[] = {"5","10","12","9","11","15","8"};
		String XLabel[] = DateUtil.getSeven();
		String[] YLabel = new String[] { "0", "4", "8", "12", "16", "20" };
		LineChart view = new LineChart(this,mScreenWidth,YLabel,texts,XLabel,4);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		LinearLayout top = (LinearLayout)findViewById(R.id.top);
		top.addView(view);
		// Ensures the screen opens with the menu closed.
		mSlidingMenu.showContent();
		
		// The doctor extra may be absent; the request is then sent without a user id.
		doctor = (Doctor)getIntent().getSerializableExtra("doctor");
		GetPatientListReq req = new GetPatientListReq();
		if(doctor != null){
			req.setUserId(doctor.getDoctorId());
		}
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Patient items start a detail request. Any other item counts as a menu row: positions 1
		// to 3 open screens, and every other position only closes the menu.
		Object object = parent.getItemAtPosition(position);
		if(object instanceof Patient){
			// Kept in the field rather than a local because GetPatientTask fills this object when
			// the response arrives.
			patient = (Patient)parent.getItemAtPosition(position);
			GetPatientInfoReq req = new GetPatientInfoReq();
			if(patient != null){
				req.setUserId(patient.getId());
			}
			GetPatientTask task =  new GetPatientTask();
			task.execute(req);
		}else{
			if(position == 1){
				Intent patients = new Intent(this,ActPatientManage.class);
				// The whole accumulated list goes along as an extra, in the state HttpTask left
				// it.
				patients.putExtra("patients", list);
				startActivity(patients);
			}else if(position == 2){
				Intent infoManage = new Intent(this,ActInfoManage.class);
				infoManage.putExtra("doctor", doctor);
				startActivity(infoManage);
			}else if(position == 3){
				// The doctor goes along to ActSetting; the result comes back in onActivityResult
				// under request code 10000.
				startActivityForResult(new Intent(this,ActSetting.class).putExtra("doctor", doctor),10000);
			}
			// Any menu choice, including positions that open nothing, closes the menu and shows
			// the content again.
			mSlidingMenu.showContent();
		}
	}
	/**
	 * Fetches one patient's details with the tapped patient's id, merges the reply into the shared
	 * patient field, and opens the matching detail screen on success.
	 */
	private class GetPatientTask extends AsyncReqTask{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		@Override
		protected BaseRes doRequest(BaseReq request) {
			// The request is always a GetPatientInfoReq built in onItemClick, so the cast holds.
			ContentProvider provider = ContentProvider.getInstance(getApplicationContext());
			return provider.getSelfPatientInfo((GetPatientInfoReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			dismissLoadingDialog();
			// The three network error codes all produce the same toast, and a system error
			// produces another; the XML is read only when none of these codes match.
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				makeText("系统异常");
			} else {
				try {
					// Every recognised START_TAG takes its value from the tag's first attribute.
					// After a match, parser.next() runs here and again at the bottom of the loop,
					// so the event right after a matched tag is skipped.
					String xml = response.getXml();
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(is, "UTF-8");
					int type = parser.getEventType();
					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
						case XmlPullParser.START_TAG:
							// The root element carries no data and only passes through.
							if ("resp".equals(parser.getName())) {
							
							} else if ("code".equals(parser.getName())) {
								// The code inside the XML replaces the transport code, and the
								// success check after the loop reads this replaced value.
								response.setCode(parser.getAttributeValue(0));
								type = parser.next();
							} else if("desc".equals(parser.getName())) {
								response.setDesc(parser.getAttributeValue(0));
								type = parser.next();
							}else if("name".equals(parser.getName())){
								// When no patient was stored, each field tag is read and dropped
								// rather than failing.
								if(patient != null){
									patient.setName(parser.getAttributeValue(0));
								}
								type = parser.next();
							}else if("id".equals(parser.getName())){
								if(patient != null){
									patient.setId(parser.getAttributeValue(0));
								}
								type = parser.next();
							}else if("patientType".equals(parser.getName())){
								if(patient != null){
									patient.setPatientType(parser.getAttributeValue(0));
								}
								type= parser.next();
							}else if("sex".equals(parser.getName())){
								if(patient != null){
									patient.setSex(parser.getAttributeValue(0));
								}
								type = parser.next();
							}else if("age".equals(parser.getName())){
								if(patient != null){
									patient.setAge(parser.getAttributeValue(0));
								}
								type = parser.next();
							}else if("mobile".equals(parser.getName())){
								if(patient != null){
									patient.setMobile(parser.getAttributeValue(0));
								}
								type= parser.next();
							}else if("relationship".equals(parser.getName())){
								if(patient != null){
									patient.setRelationship(parser.getAttributeValue(0));
								}
								type = parser.next();
							}else if("fhight".equals(parser.getName())){
								if(patient != null){
									patient.setFhight(parser.getAttributeValue(0));
								}
								type = parser.next();
							}else if("fweithg".equals(parser.getName())){
								if(patient != null){
									patient.setFweithg(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req1".equals(parser.getName())){
								if(patient != null){
									patient.setReq1(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req2".equals(parser.getName())){
								if(patient != null){
									patient.setReq2(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req3".equals(parser.getName())){
								if(patient != null){
									patient.setReq3(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req4".equals(parser.getName())){
								if(patient != null){
									patient.setReq4(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req5".equals(parser.getName())){
								if(patient != null){
									patient.setReq5(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req6".equals(parser.getName())){
								if(patient != null){
									patient.setReq6(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req7".equals(parser.getName())){
								if(patient != null){
									patient.setReq7(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req8".equals(parser.getName())){
								if(patient != null){
									patient.setReq8(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("req9".equals(parser.getName())){
								if(patient != null){
									patient.setReq9(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("reqDescription1".equals(parser.getName())){
								if(patient != null){
									patient.setReqDescription1(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("reqDescription2".equals(parser.getName())){
								if(patient != null){
									patient.setReqDescription2(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("reqDescription3".equals(parser.getName())){
								if(patient != null){
									patient.setReqDescription3(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							else if("reqDescription4".equals(parser.getName())){
								if(patient != null){
									patient.setReqDescription4(parser.getAttributeValue(0));
								}
								type = parser.next();
							}
							break;

						case XmlPullParser.END_TAG:
							if ("resp".equals(parser.getName())) {
								
							}
						}
						type = parser.next();
					}
					// Opens a screen only when the XML code equals SUCCESS; patientType "2"
					// chooses ActPatientBaseInfo2, and any other value, including null, chooses
					// ActPatientBaseInfo. Both receive type "0".
					if (HttpResponseCode.SUCCESS.equals(response.getCode())) {
						if(TextUtils.equals("2", patient.getPatientType())){
							startActivity(new Intent(ActDoctorIndex.this,ActPatientBaseInfo2.class).putExtra("patient", patient).putExtra("type", "0"));
						} else{
							startActivity(new Intent(ActDoctorIndex.this,ActPatientBaseInfo.class).putExtra("patient", patient).putExtra("type", "0"));
						}
					} else {
						// For a failed request, the server's desc text is shown.
						makeText(response.getDesc());
					}

				} catch (Exception e) {
					// Parse failures here are logged and toasted, and no screen is opened.
					LogUtil.loge(getClass(), "xml解析异常");
					makeText("系统异常");
				}
				}
		}
	}
	
	
	
	
	/**
	 * Loads the doctor's patient list once from onCreate; each <patient> element becomes a new
	 * Patient that is added to the shared list when its end tag is reached.
	 */
	class HttpTask extends AsyncReqTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		@Override
		protected BaseRes doRequest(BaseReq request) {
			ContentProvider provider = ContentProvider.getInstance(getApplicationContext());
			// The cast holds because onCreate always starts this task with a GetPatientListReq.
			return provider.getPatientList((GetPatientListReq) request);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			dismissLoadingDialog();
			if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
				makeText("网络不给力");
			} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) {
				makeText("系统异常");
			} else {
				try{
				String xml = response.getXml();
	            InputStream is = new ByteArrayInputStream(xml.getBytes());  
	            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例  
	            parser.setInput(is, "UTF-8");               // 设置输入流 并指明编码方式  
	            // This local hides the field of the same name, so list parsing never touches the
	            // patient chosen for the detail request.
	            Patient patient = null;
	            int type = parser.getEventType();  
	            while (type != XmlPullParser.END_DOCUMENT) {  
	                switch (type) {  
	                case XmlPullParser.START_TAG:  
	                	// A fresh object for each <patient> element; later field tags fill the
	                	// most recent one.
	                	if ("patient".equals(parser.getName())) {  
	                		patient = new Patient();  
	                	} else if ("code".equals(parser.getName())) {  
						// The response code is taken only before the first <patient> element,
						// since patient never returns to null afterwards. A code tag inside or
						// after the patients is ignored, so the top-level code must come first.
						if(patient == null){
						response.setCode(parser.getAttributeValue(0));
						}
	                	type = parser.next();  
	                } else if ("desc".equals(parser.getName())) {
						// Unlike code, desc is always overwritten, so the last desc tag in the
						// document wins.
						response.setDesc(parser.getAttributeValue(0));
						type = parser.next();
	                	}else if ("userId".equals(parser.getName())) {
	                		// A field tag that appears before any <patient> element dereferences
	                		// null; the catch below then shows the exception message and nothing
	                		// is added to the adapter.
	                		patient.setId(parser.getAttributeValue(0));
	                		type = parser.next();  
	                	}else if ("patientType".equals(parser.getName())) {
	                		patient.setPatientType(parser.getAttributeValue(0));
	                		type = parser.next();
	                	}else if ("mobile".equals(parser.getName())) {
	                		patient.setMobile(parser.getAttributeValue(0));
	                		type = parser.next();
	                	}else if ("name".equals(parser.getName())) {
	                		patient.setName(parser.getAttributeValue(0));
	                		type = parser.next();  
	                	}else if ("sex".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setSex(attributeValue);
	                		type = parser.next();  
	                	}else if ("age".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setAge(attributeValue);
	                		type = parser.next();  
	                	}else if ("fhight".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setFhight(attributeValue);
	                		type = parser.next();  
	                	}else if ("fweithg".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setFweithg(attributeValue);
	                		type = parser.next();  
	                	}else if ("req1".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq1(attributeValue);
	                		type = parser.next();  
	                	}else if ("req2".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq2(attributeValue);
	                		type = parser.next();  
	                	}else if ("req3".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq3(attributeValue);
	                		type = parser.next();  
	                	}else if ("req4".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq4(attributeValue);
	                		type = parser.next();  
	                	}else if ("req5".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq5(attributeValue);
	                		type = parser.next();  
	                	}else if ("req6".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq6(attributeValue);
	                		type = parser.next();  
	                	}else if ("req7".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq7(attributeValue);
	                		type = parser.next();  
	                	}else if ("req8".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq8(attributeValue);
	                		type = parser.next();  
	                	}else if ("req9".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReq9(attributeValue);
	                		type = parser.next();  
	                	}else if ("reqDescription1".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReqDescription1(attributeValue);
	                		type = parser.next();  
	                	}else if ("reqDescription2".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReqDescription2(attributeValue);
	                		type = parser.next();  
	                	}else if ("reqDescription3".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReqDescription3(attributeValue);
	                		type = parser.next();  
	                	}else if ("reqDescription4".equals(parser.getName())) {
	                		String attributeValue = parser.getAttributeValue(0);
	                		patient.setReqDescription4(attributeValue);
	                		type = parser.next();  
	                	}
	                break;  
	                case  XmlPullParser.END_TAG:  
	                	if ("patient".equals(parser.getName())) {
	                		// Adds the same object the field tags filled in; a <patient> element
	                		// with no fields still adds an empty Patient.
	                		list.add(patient);
	                	}
	                break;  
	                }  
	                type  = parser.next();  
	            } 
	            LogUtil.logd(getClass(), "code = " + response.getCode());
				// The list reaches the adapter only when the parsed code is SUCCESS; on failure,
				// patients already collected stay in list but are not shown.
				if(HttpResponseCode.SUCCESS.equals(response.getCode())){
					adapter.addList(list);
					adapter.notifyDataSetChanged();
				}else{
					makeText(response.getDesc());
				}
				}catch(Exception e){
					e.printStackTrace();
					// Shows the raw exception message, which may be null for some exceptions.
					makeText(e.getMessage());
				}}
		}
	}
	/** 
   	 * 菜单打开时连按两次Back键退出程序，
   	 * 菜单关闭时按Back键打开菜单
   	 */  
   	@Override  
   	public void onBackPressed() { 
   		// With the menu closed, Back only opens it. With it open, the first press shows a toast
   		// and arms flag, and a second press within 2000 ms finishes the activity.
   		LogUtil.logd(getClass(), "mSlidingMenu.isMenuShowing() = "+mSlidingMenu.isMenuShowing());
   		if(mSlidingMenu.isMenuShowing()){
   			if(flag){
   				finish();
   			}else{
   				makeText("再按一次退出程序");
   				flag = true;
   				// After 2000 ms the posted Runnable flips flag back, so a later press must arm it
   				// again.
   				handler.postDelayed(thread, 2000);
   			}
   		}else{
   			mSlidingMenu.showMenu();
   		}
   	}
	/**
	 * Set from the "doctor" intent extra in onCreate and passed on to ActInfoManage and
	 * ActSetting; it may be null when the extra is missing.
	 */
	private Doctor doctor;
 }
