/*
 * Lets the user order boxes of test paper at a fixed unit price of 150 yuan. onCreate shows the
 * total for one box, the plus and minus buttons change the count and total, and doBuy checks the
 * form and posts a purchase request. A successful response supplies an orderId, which is passed
 * with the form values to ActPay. onActivityResult routes that screen's result to ActPayResult or
 * back to this screen's caller, and it fills the address field from the address list. Unlike the
 * device screen, no price is fetched from the server and no product id is sent.
 */
package com.company.ydxty.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.db.DeviceManager;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.BuyPaperReq;
import com.company.ydxty.model.Address;
import com.company.ydxty.model.Device;
import com.company.ydxty.ui.address.ActAddressList;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActBuyPaper extends BaseActivity implements View.OnClickListener {

    private EditText etNum;
    private EditTextWithDel etName;
    private EditTextWithDel etMobile;
    private EditTextWithDel etAddress;
    private ImageButton ibAdd;
    private ImageButton ibSub;
    private TextView tvTotal;

    /**
     * Fixed unit price in yuan, never reloaded, so every total and the amount sent to ActPay use
     * 150.
     */
    private int price = 150;

    @Override
    public void doClickLeftBtn(View view) {
        finish();
    }

    @Override
    public void doClickRightBtn(View view) {

    }

    public void doAddress(View view) {
        // The picked Address returns under the requestaddress code, and only its address text is
        // copied into the form.
        Intent intent = new Intent(ActBuyPaper.this, ActAddressList.class);
        startActivityForResult(intent, RequestCode.requestaddress.getCode());
    }

    /**
     * Only the first empty field among count, name, mobile and address is reported; whitespace
     * passes, and the count is not checked to be numeric until the success branch of HttpTask.
     */
    public void doBuy(View view) {
        String num = etNum.getText().toString();
        String name = etName.getText().toString();
        String buyerMobile = etMobile.getText().toString();
        String address = etAddress.getText().toString();
        if (TextUtils.isEmpty(num)) {
            makeText("购买数量不能为空！");
            return;
        } else if (TextUtils.isEmpty(name)) {
            makeText("姓名不能为空！");
            return;
        } else if (TextUtils.isEmpty(buyerMobile)) {
            makeText("联系电话不能为空！");
            return;
        } else if (TextUtils.isEmpty(address)) {
            makeText("联系地址不能为空！");
            return;
        } else {
            BuyPaperReq req = new BuyPaperReq();
            req.setCount(num);
            req.setLinkName(name);
            // The meter id is the patient id of the device flagged as current, and stays unset
            // when there is none.
            Device device = getDevice();
            if (device != null) {
                req.setMeterId(device.getPatientId());
            }
            req.setBuyerMobile(buyerMobile);
            req.setAddress(address);
            // The response is handled asynchronously in HttpTask.handleResponse.
            new HttpTask().execute(req);
        }
    }

    public Device getDevice() {
        StringBuffer sql = new StringBuffer();
        // Reads the row flagged isCurrentDevice=1 from the local device table, with no selection
        // arguments.
        sql.append("select * from device where isCurrentDevice=1");
        return DeviceManager.getInstance(this).getDevice(sql, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, leaving the form unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.requestbuypaper.getCode()) {
                // 关闭页面
                if (data != null) {
                    // With data, the order id and pay_result go to ActPayResult tagged BUY_PAPER
                    // and this screen finishes; without data, RESULT_OK is returned to the caller
                    // instead.
                    String orderId = data.getStringExtra("orderId");
                    String result = data.getExtras().getString("pay_result");
                    Intent intent = new Intent(ActBuyPaper.this, ActPayResult.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("pay_result", result);
                    intent.setAction(RequestAction.BUY_PAPER.name());
                    startActivity(intent);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            if (requestCode == RequestCode.requestaddress.getCode()) {
                if (data != null) {
                    // A missing extra or a null Address keeps the existing address text.
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        etAddress.setText(address.getAddress());
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_buy_paper);
        super.setTopLabel("购买试纸");
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

        etNum = (EditText) findViewById(R.id.etNum);
        etName = (EditTextWithDel) findViewById(R.id.etName);
        etMobile = (EditTextWithDel) findViewById(R.id.etMobile);
        // Prefills the mobile with the stored USER_ACCOUNT preference, or empty when unset.
        etMobile.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, ""));
        etAddress = (EditTextWithDel) findViewById(R.id.etAddress);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        // Writes the total for a count of 1, "总价:150元", without setting the count field itself.
        tvTotal.setText("总价:" + 1 * price + "元");

        ibAdd = (ImageButton) findViewById(R.id.btn_add);
        ibAdd.setOnClickListener(this);
        ibSub = (ImageButton) findViewById(R.id.btn_sub);
        ibSub.setOnClickListener(this);
    }

    /**
     * An empty or non-integer count counts as 0. Subtract stops at 1, and add from "3" gives 4 and
     * "总价:600元".
     */
    @Override
    public void onClick(View v) {

        String num = etNum.getText().toString();
        // Capping at nine digits keeps Integer.valueOf within int range; longer or non-digit text
        // is treated as 0, so add then shows 1.
        if (!num.matches("\\d{1,9}")) {
            num = "0";
        }
        if (v.getId() == R.id.btn_add) {
            etNum.setText(String.valueOf(Integer.valueOf(num) + 1));
            tvTotal.setText("总价:" + (Integer.valueOf(num) + 1) * price + "元");
        }

        if (v.getId() == R.id.btn_sub) {
            int temp = Integer.valueOf(num) - 1;
            // For invalid text, temp is -1 and both fields are left alone.
            if (temp > 0) {
                etNum.setText(String.valueOf(temp));
                tvTotal.setText("总价:" + (temp) * price + "元");
            }
        }
    }

    /**
     * Posts the paper order and, on success, opens ActPay with the returned order id and the form
     * values.
     */
    private class HttpTask extends AsyncReqTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected BaseRes doRequest(BaseReq req) {
            return ContentProvider.getInstance(getApplicationContext()).buyPaper((BuyPaperReq) req);
        }

        @Override
        protected void handleResponse(BaseRes res) {
            dismissLoadingDialog();
            // Transport failure codes are handled before any XML is parsed.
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
                    String xml = res.getXml();
                    InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(inputStream, "UTF-8");
                    int type = parser.getEventType();
                    String orderId = "";
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                // Each value comes from the tag's first attribute; the parsed code
                                // replaces the response code, and a missing orderId tag leaves
                                // orderId empty.
                                if ("code".equals(parser.getName())) {
                                    String code = parser.getAttributeValue(0);
                                    res.setCode(code);
                                    parser.next();
                                } else if ("desc".equals(parser.getName())) {
                                    String desc = parser.getAttributeValue(0);
                                    res.setDesc(desc);
                                    parser.next();
                                } else if ("orderId".equals(parser.getName())) {
                                    orderId = parser.getAttributeValue(0);
                                    parser.next();
                                }
                                break;
                        }
                        type = parser.next();
                    }
                    // Without a code tag in the XML, this test uses the code the response already
                    // had.
                    if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
                        String num = etNum.getText().toString();
                        String name = etName.getText().toString();
                        String buyerMobile = etMobile.getText().toString();
                        String address = etAddress.getText().toString();
                        // 跳转到支付Act
                        Intent intent = new Intent(ActBuyPaper.this, ActPay.class);
                        intent.putExtra("num", num + "盒");
                        intent.putExtra("name", name);
                        // The amount is count times 150; for example, count "4" gives "600元". A
                        // count that is not an integer throws here and reaches the catch below.
                        intent.putExtra("price", (Integer.valueOf(num) * price) + "元");
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("buyerMobile", buyerMobile);
                        intent.putExtra("address", address);
                        // Started under requestbuypaper, so the payment result is routed by
                        // onActivityResult.
                        startActivityForResult(intent, RequestCode.requestbuypaper.getCode());
                    } else {
                        makeText(res.getDesc());
                    }
                } catch (Exception e) {
                    // A parse failure prints the stack trace and toasts; the screen stays open.
                    e.printStackTrace();
                    makeText("系统异常");
                }
            }
        }
    }
}
