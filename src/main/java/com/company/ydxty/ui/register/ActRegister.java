/*
 * A phone-number sign-up screen, opened by ActRegisterIndex with "type" and "title" extras.
 * sendSmsCode and doRegister check the fields and hand a request to an AsyncReqTask subclass. Each
 * handleResponse turns transport failure codes into toasts; otherwise it reads code and desc from
 * the response XML into the same BaseRes and acts on success. A successful SMS request starts a
 * Timer whose MyTimerTask posts to mHandler once a second, and mHandler counts the shared count
 * field down while the send button stays locked. onCreate must bind the views before any click
 * method runs, since every method reads them.
 */
package com.company.ydxty.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.RegisterReq;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * 注册页面
 */
public class ActRegister extends BaseActivity {
/**
 * Seconds the send button stays locked after a code is sent, and the value count is reset to.
 */
public static final int INTERVAL_TIME = 60;// 等待时间60秒
    
    private EditTextWithDel etUserName;
    private EditTextWithDel etPassword;
    private EditTextWithDel etMakeSurePassWord;
    private EditTextWithDel etSmsCode;
    private Button btnSendSmsCode;
    private CheckBox cBox;
    /**
     * Remaining seconds shown on the button; mHandler decrements it on each tick and
     * SendSmsCodeTask resets it on each successful send.
     */
    public  int count = INTERVAL_TIME;
    /**
     * Replaced on each successful send, and the previous one is cancelled first so two countdowns
     * never run at once.
     */
    private Timer timer;
    private TimerTask timerTask;
    
 // 处理计时的Handler
    public Handler mHandler = new Handler() {
        // Runs once per timer tick. Example: count starts at 60, so the first tick shows 重新获取(60s)
        // and leaves 59. After 60 ticks count is 0, and the 61st tick, about 60.2 s in, stops the
        // timer and unlocks the button.
        public void handleMessage(Message msg) {
            if (count == 0) {
                // Both are cancelled here so no further ticks arrive after the button is unlocked.
                timer.cancel();
                timerTask.cancel();
                btnSendSmsCode.setText("重新获取");
                btnSendSmsCode.setClickable(true);
                btnSendSmsCode.setTextColor(getResources().getColor(R.color.white));
            } else {
                btnSendSmsCode.setText("重新获取(" + String.valueOf(count) + "s)");
                // Keeps the button unclickable for the whole countdown, so another code request
                // can't be sent mid-wait.
                btnSendSmsCode.setClickable(false);
                btnSendSmsCode.setTextColor(getResources().getColor(R.color.white));
                count--;
            }
        };
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer stays null until the first successful SMS send, hence the check; cancelling stops
        // MyTimerTask from posting to mHandler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
    
    @Override
    public void doClickLeftBtn(View v) {
        finish();
    }
    
    @Override
    public void doClickRightBtn(View v) {
        
    }
    
    /*** 服务条款 */
    public void doService(View v) {
        // Passes on the action ActRegisterIndex set (patient or doctor), so ActIntimate receives
        // the same one.
        Intent intent = new Intent(this, ActIntimate.class);
        intent.setAction(getIntent().getAction());
        startActivity(intent);
    }
    
    
    /***短信验证码*/
    public void sendSmsCode(View v) {
        String username = etUserName.getText().toString();
        
        // Only the phone number is needed here; the other fields are checked later in doRegister.
        if (TextUtils.isEmpty(username)) {
            makeText("手机号码不能为空!");
        }else{
            // A plain BaseReq carrying only the mobile number is enough for this request.
            BaseReq mreq = new BaseReq();
            mreq.setMobile(username);
            SendSmsCodeTask mtask = new SendSmsCodeTask();
            mtask.execute(mreq);
        }
       
    }
    /**发送短息验证码*/
    private class SendSmsCodeTask extends AsyncReqTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }
        
        @Override
        protected BaseRes doRequest(BaseReq req) {
            // Sends the request through the shared ContentProvider instance and returns its
            // BaseRes for handleResponse.
            return ContentProvider.getInstance(getApplicationContext()).sendSmsCode(req);
        }
        
        @Override
        protected void handleResponse(BaseRes res) {
            dismissLoadingDialog();
            // The three network failure codes share one message; the body is parsed only when none
            // of the four failure codes match.
            if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(res.getCode())) {
                makeText("网络不给力");
            } else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(res.getCode())) {
                makeText("网络不给力");
            } else if (HttpResponseCode.HTTP_EXCEPTION.equals(res.getCode())) {
                makeText("网络不给力");
            } else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(res.getCode())) {
                makeText("系统异常");
            } else {
                try {
                    InputStream is = new ByteArrayInputStream(res.getXml().getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");// 设置解析XML文件的编码
                    int eventType = parser.getEventType();
                    // Walks the response events, skipping the resp root and copying the first
                    // attribute of each code and desc element into res, which overwrites the
                    // transport code checked above.
                    while (eventType != XmlPullParser.END_DOCUMENT) { // 没有处理到结尾
                        switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (!"resp".equals(parser.getName())) {
                                if ("code".equals(parser.getName())) {
                                    res.setCode(parser.getAttributeValue(0));
                                    // The extra next() steps past this element's following event;
                                    // the loop's own next() then advances again.
                                    parser.next(); // 该标签无需解析内容值,故跳至下一个标签
                                } else if ("desc".equals(parser.getName())) {
                                    res.setDesc(parser.getAttributeValue(0));
                                    parser.next(); // 该标签无需解析内容值,故跳至下一个标签
                                }
                            }
                            break;
                        }
                        eventType = parser.next();
                    }
                    // 1.判断返回码
                    if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
                        makeText("短信验证码已发送，3分钟有效，请注意查收！");
                        if (timer != null) {
                            timer.cancel();
                        }
                        // A fresh Timer is needed because a cancelled java.util.Timer cannot
                        // schedule again.
                        timer = new Timer();
                        timerTask = new MyTimerTask();
                        // 表示过200毫秒之后，每隔1000毫秒就执行一次timerTask中的run方法。
                        timer.schedule(timerTask, 200, 1000);
                        // Reset after scheduling; the first tick comes 200 ms later, so a
                        // countdown restarted over an earlier one begins at 60 again.
                        count = INTERVAL_TIME;
                        // 2.判断返回数据
                    } else {
                        makeText(res.getDesc());
                    }
                } catch (Exception e) {
                    // Any exception from parsing is shown as its message.
                    makeText(e.getMessage());
                }
            }
        }
    }
    
    
    /**
     * Runs on the Timer's background thread, so it only posts a message; mHandler then updates the
     * button on the thread it was created on.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);// 发送空消息
        }
    }
    
    /***注册**/
    public void doRegister(View v){  
        String username = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        String makesurepassword = etMakeSurePassWord.getText().toString();
        String smscode = etSmsCode.getText().toString();
        
        // Checks run in this order and stop at the first failure, so each tap shows only one
        // message.
        if (TextUtils.isEmpty(username)) {
            makeText("手机号码不能为空!");
            return;
        }
        if (TextUtils.isEmpty(smscode)) {
            makeText("验证码不能为空!");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            makeText("密码不能为空!");
            return;
        }
        if (TextUtils.isEmpty(makesurepassword)) {
            makeText("确认密码不能为空!");
            return;
        }
        // Both entries are already known to be non-empty; they must match as text.
        if (!TextUtils.equals(password, makesurepassword)) {
            makeText("两次输入密码不一致!");
            return;
        }
        // The terms checkbox must be ticked before anything is sent.
        if (!cBox.isChecked()) {
            makeText("请仔细阅读服务条款!");
            return;
        }
        
        RegisterReq req = new RegisterReq();
        req.setMobile(username);
        req.setPassword(password);
        // type comes from ActRegisterIndex: "3" for a patient, "1" for a doctor.
        req.setUserType(getIntent().getStringExtra("type"));
        // Sex is always sent as "1"; this screen has no field for it.
        req.setSex("1");//性别
        // The SMS code travels in the sy field.
        req.setSy(smscode);//短信验证码
        
        HttpTask task = new HttpTask();
        task.execute(req);
    }
    

    class HttpTask extends AsyncReqTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }
        
        @Override
        protected BaseRes doRequest(BaseReq req) {
            // The cast holds because doRegister only ever runs this task with a RegisterReq.
            return ContentProvider.getInstance(getApplicationContext()).register((RegisterReq) req);
        }
        
        @Override
        protected void handleResponse(BaseRes res) {
            dismissLoadingDialog();
            if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(res.getCode())) {
                makeText("网络不给力");
            } else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(res.getCode())) {
                makeText("网络不给力");
            } else if (HttpResponseCode.HTTP_EXCEPTION.equals(res.getCode())) {
                makeText("网络不给力");
            } else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(res.getCode())) {
                makeText("系统异常");
            } else {
                try {
                    InputStream is = new ByteArrayInputStream(res.getXml().getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");// 设置解析XML文件的编码
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) { // 没有处理到结尾
                        switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (!"resp".equals(parser.getName())) {
                                if ("code".equals(parser.getName())) {
                                    res.setCode(parser.getAttributeValue(0));
                                    parser.next(); // 该标签无需解析内容值,故跳至下一个标签
                                } else if ("desc".equals(parser.getName())) {
                                    res.setDesc(parser.getAttributeValue(0));
                                    parser.next(); // 该标签无需解析内容值,故跳至下一个标签
                                }
                            }
                            break;
                        }
                        eventType = parser.next();
                    }
                    // 1.判断返回码
                    if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
                        makeText("注册成功！");
                        String username = etUserName.getText().toString();
                        String password = etPassword.getText().toString();
                        
                        // Re-reads the fields at response time and stores them as the saved
                        // account and password.
                        PreferenceUtils.setPrefString(ActRegister.this, PreferenceConstants.USER_ACCOUNT, username);
                        PreferenceUtils.setPrefString(ActRegister.this, PreferenceConstants.USER_PASSWORD, password);
                        // RESULT_OK lets ActRegisterIndex, which started this screen for a result,
                        // close as well.
                        setResult(RESULT_OK);
                        finish();
                        // 2.判断返回数据
                    } else {
                        makeText(res.getDesc());
                    }
                } catch (Exception e) {
                    makeText(e.getMessage());
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_register_patient);
        super.setTopLabel(getIntent().getStringExtra("title"));
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
        
       // Binds every field that the click methods and mHandler use; the layout must contain these
       // ids.
       btnSendSmsCode = (Button) findViewById(R.id.btn_smscode); 
       etUserName = (EditTextWithDel) findViewById(R.id.etUserName);
       etPassword = (EditTextWithDel) findViewById(R.id.etPassWord);
       etMakeSurePassWord = (EditTextWithDel) findViewById(R.id.etMakeSurePassWord);
       etSmsCode = (EditTextWithDel)findViewById(R.id. etCode);
       cBox = (CheckBox)findViewById(R.id.checkbox);
       

    } 
}
