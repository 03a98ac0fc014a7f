/*
 * Final step of the health card flow. It collects name and mobile and builds an add or update
 * request from them, together with the sex, age, height, weight, relationship and patient id
 * carried in the intent extras. It then sends the request through HttpTask. The action
 * PATIENT_CARD_ADD selects AddPatientInfoReq and any other action selects UpdatePatientInfoReq;
 * HttpTask picks the matching ContentProvider call by the request's type. On a success code the
 * screen finishes with RESULT_OK, and each earlier step answers that by finishing with RESULT_OK
 * too, which closes the whole flow.
 */
package com.company.ydxty.ui.card;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.AddPatientInfoReq;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.UpdatePatientInfoReq;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActStepEnd extends BaseActivity {

    private EditText etName;
    private EditText etMobile;
    private ImageView userHead;

    /**
     * Does nothing; the top view is set to GONE, and doBack closes the screen instead.
     */
    @Override
    public void doClickLeftBtn(View view) {

    }

    @Override
    public void doClickRightBtn(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_end);
        super.setTopViewVisibility(View.GONE);

        etName = (EditText) this.findViewById(R.id.edt_name);
        etMobile = (EditText) this.findViewById(R.id.edt_mobile);
        // The stored account is used only to fill in the mobile when the relationship is 本人; for
        // anyone else the field starts empty.
        String mobile = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
        String relationship = this.getIntent().getStringExtra("relationShip");
        if("本人".equals(relationship)) {
            etMobile.setText(mobile);
        }
         userHead = (ImageView) this.findViewById(R.id.user_head);
        String sex = this.getIntent().getStringExtra("sex");
        // Sex "1" shows the boy picture; "0", null or any other value shows the girl picture.
        if(TextUtils.equals("1", sex)) {
            userHead.setImageResource(R.drawable.zk_boy);
        } else {
            userHead.setImageResource(R.drawable.zk_girl);
        }
    }

    public void doBack(View view){
        this.finish();
    }

    public void doNext(View view){
        String name = etName.getText().toString();
        String mobile = etMobile.getText().toString();
        // Both fields must be non-empty before any request is built; only emptiness is checked,
        // not the format of the mobile number.
        if(TextUtils.isEmpty(name)) {
            this.makeText("请输入使用者姓名");
            return;
        }
        if(TextUtils.isEmpty(mobile)) {
            this.makeText("请输入使用者手机号码");
            return;
        }
        // Any action other than PATIENT_CARD_ADD, including a missing one, sends an update for the
        // given patientId.
        if(TextUtils.equals(RequestAction.PATIENT_CARD_ADD.name(), this.getIntent().getAction())) {
            AddPatientInfoReq addPatientRequest = new AddPatientInfoReq();
            addPatientRequest.setId(this.getIntent().getStringExtra("patientId"));
            addPatientRequest.setSex(this.getIntent().getStringExtra("sex"));
            addPatientRequest.setAge(this.getIntent().getStringExtra("age"));
            addPatientRequest.setFhight(this.getIntent().getStringExtra("hight"));
            addPatientRequest.setFweithg(this.getIntent().getStringExtra("weight"));
            addPatientRequest.setRelationship(this.getIntent().getStringExtra("relationShip"));
            addPatientRequest.setName(name);
            addPatientRequest.setPmobile(mobile);

            HttpTask httpTask = new HttpTask();
            httpTask.execute(addPatientRequest);
        }else {
            UpdatePatientInfoReq updatePatientRequest = new UpdatePatientInfoReq();
            updatePatientRequest.setId(this.getIntent().getStringExtra("patientId"));
            updatePatientRequest.setSex(this.getIntent().getStringExtra("sex"));
            updatePatientRequest.setAge(this.getIntent().getStringExtra("age"));
            updatePatientRequest.setFhight(this.getIntent().getStringExtra("hight"));
            updatePatientRequest.setFweithg(this.getIntent().getStringExtra("weight"));
            updatePatientRequest.setRelationship(this.getIntent().getStringExtra("relationShip"));
            updatePatientRequest.setName(name);
            updatePatientRequest.setPmobile(mobile);

            HttpTask httpTask = new HttpTask();
            httpTask.execute(updatePatientRequest);
        }

    }

    /**
     * Runs one add or update request. onPreExecute shows the loading dialog and doRequest calls
     * ContentProvider. handleResponse first dismisses the dialog, before any branch, and then
     * reports the outcome.
     */
    private class HttpTask extends AsyncReqTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ActStepEnd.this.showLoadingDialog();
        }
        @Override
        protected BaseRes doRequest(BaseReq request) {
            BaseRes res = null;
            // Anything that is not an AddPatientInfoReq is cast to UpdatePatientInfoReq, so only
            // these two request types may be passed to execute.
            if (request instanceof AddPatientInfoReq) {
                res = ContentProvider.getInstance(ActStepEnd.this
                        .getApplicationContext()).addPatientInfo(
                        (AddPatientInfoReq) request);
            }
            else {
                res = ContentProvider.getInstance(ActStepEnd.this
                        .getApplicationContext()).updatePatientInfo(
                        (UpdatePatientInfoReq) request);

            }
            return res;
        }
        @Override
        protected void handleResponse(BaseRes response) {
            ActStepEnd.this.dismissLoadingDialog();
            // The three transport error codes all give the same 网络不给力 message and skip XML
            // parsing.
            if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(response.getCode())) {
                ActStepEnd.this.makeText("网络不给力");
            } else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(response.getCode())) {
                ActStepEnd.this.makeText("网络不给力");
            } else if (HttpResponseCode.HTTP_EXCEPTION.equals(response.getCode())) {
                ActStepEnd.this.makeText("网络不给力");
            } else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(response.getCode())) { // 系统异常
                ActStepEnd.this.makeText("系统异常");
            } else {
                try {
                    // Only a response without those error codes reaches here; its XML body is
                    // parsed to fill in code and desc.
                    String xml = response.getXml();
                    InputStream uin = new ByteArrayInputStream(xml.getBytes());
                    XmlPullParser xpp = Xml.newPullParser();
                    xpp.setInput(uin, "UTF-8");

                    for (int evtType = xpp.getEventType();
                         evtType != XmlPullParser.END_DOCUMENT;
                         evtType = xpp.next()) {
                        switch (evtType) {
                            case XmlPullParser.START_TAG:
                                if ("resp".equals(xpp.getName())) {
                                } else if ("code".equals(xpp.getName())) {
                                    // The first attribute of the code tag overwrites the response
                                    // code, so the success check below uses the server's value,
                                    // not the transport one.
                                    response.setCode(xpp.getAttributeValue(0));
                                    // Moves one event past the start tag; the loop's own next()
                                    // then moves one event further.
                                    xpp.next();
                                } else if ("desc".equals(xpp.getName())) {
                                    response.setDesc(xpp.getAttributeValue(0));
                                    xpp.next();
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if ("resp".equals(xpp.getName())) {
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // Any code other than SUCCESS shows the server's desc and keeps the screen
                    // open so the user can try again.
                    if (HttpResponseCode.SUCCESS.equals(response.getCode())) { // 成功
                        ActStepEnd.this.makeText("保存成功");
                        ActStepEnd.this.setResult(Activity.RESULT_OK);
                        ActStepEnd.this.finish();
                    }
                    else {
                        ActStepEnd.this.makeText(response.getDesc());
                    }
                }
                catch (Exception e) {
                    // Any failure while parsing is only logged, such as a null body or a code or
                    // desc tag with no attributes. No message is shown and the screen stays open.
                    LogUtil.loge(getClass(), "xml解析异常");
                }
            }
        }
    }
}
