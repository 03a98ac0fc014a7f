/*
 * Lets the user order a device. On creation it fetches the product price from the server and shows
 * a total; the plus and minus buttons change the count and total, and doBuy checks the form and
 * sends a purchase request. A successful purchase response carries an orderId, which is handed to
 * ActPay together with the form values. That screen's result comes back through onActivityResult,
 * which either opens ActPayResult or returns RESULT_OK to this screen's caller. The shared price
 * field is written only by the price load and is read by every total and by the payment amount, so
 * totals stay at 0 until that load succeeds.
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
import com.company.ydxty.http.domain.BuyDeviceReq;
import com.company.ydxty.http.domain.GetProductInfoReq;
import com.company.ydxty.model.Address;
import com.company.ydxty.model.Device;
import com.company.ydxty.ui.address.ActAddressList;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActBuyDevice extends BaseActivity implements View.OnClickListener {

    private EditText etNum;
    private EditTextWithDel etName;
    private EditTextWithDel etMobile;
    private EditTextWithDel etAddress;
    private ImageButton ibAdd;
    private ImageButton ibSub;
    private TextView tvTotal;

    /**
     * Product id sent with each purchase request; the price lookup in onCreate passes its own
     * literal "1" rather than this field, so changing one does not change the other.
     */
    private String productId = "1";

    /**
     * Unit price in whole yuan, 0 until LoadPriceTask parses a successful response; every total
     * and the payment amount multiply the count by it.
     */
    private int price = 0;

    @Override
    public void doClickLeftBtn(View view) {
        finish();
    }

    @Override
    public void doClickRightBtn(View view) {

    }

    public void doAddress(View view) {
        // Opens the address list for a result; the chosen Address returns under the requestaddress
        // code in onActivityResult, and only its address text is copied into the form.
        Intent intent = new Intent(ActBuyDevice.this, ActAddressList.class);
        startActivityForResult(intent, RequestCode.requestaddress.getCode());
    }

    /**
     * Checks count, name, mobile and address in that order and toasts only for the first empty
     * one; whitespace-only text counts as filled, and the count is not checked to be a number
     * here.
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
            BuyDeviceReq req = new BuyDeviceReq();
            req.setCount(num);
            req.setLinkName(name);
            req.setProductId(productId);
            // The meter id is the current device's patient id and is left unset when no local row
            // is flagged as current.
            Device device = getDevice();
            if (device != null) {
                req.setMeterId(device.getPatientId());
            }
            req.setBuyerMobile(buyerMobile);
            req.setAddress(address);
            // Runs in the background; the outcome is handled in HttpTask.handleResponse, not here.
            new HttpTask().execute(req);
        }
    }

    public Device getDevice() {
        StringBuffer sql = new StringBuffer();
        // Selects the row flagged isCurrentDevice=1 from the local device table, with no selection
        // arguments.
        sql.append("select * from device where isCurrentDevice=1");
        return DeviceManager.getInstance(this).getDevice(sql, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on, so a cancelled payment or address pick leaves the form as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.requestbuydevice.getCode()) {
                // 关闭页面
                if (data != null) {
                    // With data, the orderId and pay_result from the payment screen are forwarded
                    // to ActPayResult tagged with the BUY_DEVICE action before this screen
                    // finishes; without data, RESULT_OK is passed straight back to whoever opened
                    // this screen.
                    String orderId = data.getStringExtra("orderId");
                    String result = data.getExtras().getString("pay_result");
                    Intent intent = new Intent(ActBuyDevice.this, ActPayResult.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("pay_result", result);
                    intent.setAction(RequestAction.BUY_DEVICE.name());
                    startActivity(intent);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            if (requestCode == RequestCode.requestaddress.getCode()) {
                if (data != null) {
                    // A missing extra or a null Address leaves the current address text untouched.
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        etAddress.setText(address.getAddress());
                    }
                }
            }
        }
    }

    /**
     * An empty or non-integer count counts as 0 for these buttons. Subtract never goes below 1: 1
     * stays 1, and 3 becomes 2 with a total of 2 * price.
     */
    @Override
    public void onClick(View v) {

        String num = etNum.getText().toString();
        // At most nine digits keeps Integer.valueOf inside int range: 999999999 plus one gives
        // 1000000000, but that ten-digit text then fails the match, so the next press starts again
        // from 0 and add shows 1.
        if (!num.matches("\\d{1,9}")) {
            num = "0";
        }
        if (v.getId() == R.id.btn_add) {
            etNum.setText(String.valueOf(Integer.valueOf(num) + 1));
            tvTotal.setText("总价:" + (Integer.valueOf(num) + 1) * price + "元");
        }

        if (v.getId() == R.id.btn_sub) {
            int temp = Integer.valueOf(num) - 1;
            // When the text was invalid, temp is -1 and neither field changes.
            if (temp > 0) {
                etNum.setText(String.valueOf(temp));
                tvTotal.setText("总价:" + (temp) * price + "元");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_buy_device);
        super.setTopLabel("购买设备");
        super.setLeftButtonImage(R.drawable.zk_nav_back_selector);

        etNum = (EditText) findViewById(R.id.etNum);
        etName = (EditTextWithDel) findViewById(R.id.etName);
        etMobile = (EditTextWithDel) findViewById(R.id.etMobile);
        // The mobile field is prefilled from the stored USER_ACCOUNT preference, or left empty
        // when none is stored.
        etMobile.setText(PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, ""));
        etAddress = (EditTextWithDel) findViewById(R.id.etAddress);
        tvTotal = (TextView) findViewById(R.id.tv_total);

        ibAdd = (ImageButton) findViewById(R.id.btn_add);
        ibAdd.setOnClickListener(this);
        ibSub = (ImageButton) findViewById(R.id.btn_sub);
        ibSub.setOnClickListener(this);

        // No total is written before this request; tvTotal is first set once the price has been
        // parsed.
        GetProductInfoReq req = new GetProductInfoReq();
        req.setProductId("1");
        new LoadPriceTask().execute(req);
    }

    /**
     * Fetches the product info and reads price, code and desc from the returned XML, storing the
     * price in this activity's price field.
     */
    private class LoadPriceTask extends AsyncReqTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog shown here is dismissed first thing in handleResponse, whatever
            // the outcome.
            showLoadingDialog();
        }

        @Override
        protected BaseRes doRequest(BaseReq req) {
            return ContentProvider.getInstance(getApplicationContext()).getProductInfo((GetProductInfoReq) req);
        }

        @Override
        protected void handleResponse(BaseRes res) {
            dismissLoadingDialog();
            // Transport failures are recognised from the code already set on the response before
            // any XML is read; only other codes reach the parser.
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
                    String devicePrice = "";
                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                // Code, desc and price are each read from the tag's first
                                // attribute, not its text; code overwrites the response code, so
                                // the success test below judges the server's own status.
                                if ("code".equals(parser.getName())) {
                                    String code = parser.getAttributeValue(0);
                                    res.setCode(code);
                                    parser.next();
                                } else if ("desc".equals(parser.getName())) {
                                    String desc = parser.getAttributeValue(0);
                                    res.setDesc(desc);
                                    parser.next();
                                } else if ("price".equals(parser.getName())) {
                                    devicePrice = parser.getAttributeValue(0);
                                    parser.next();
                                }
                                break;
                        }
                        type = parser.next();
                    }
                    // If the XML has no code tag, res keeps its earlier code and this test uses
                    // that.
                    if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
                        try {
                            // The price string is parsed as a float and truncated, so "199.9"
                            // becomes 199; an empty or malformed price is caught, and price keeps
                            // its earlier value, 0 on first load.
                            price = (int) Float.valueOf(devicePrice).intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Shows the total for one unit, whatever the count field currently holds.
                        tvTotal.setText("总价:" + price * 1 + "元");
                    } else {
                        makeText(res.getDesc());
                    }
                } catch (Exception e) {
                    // A parse failure is only logged: no toast is shown and price stays unchanged.
                    LogUtil.loge(getClass(), "xml解析异常");
                }
            }
        }
    }

    /**
     * Sends the purchase request and, on success, moves to the payment screen with the returned
     * order id.
     */
    private class HttpTask extends AsyncReqTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected BaseRes doRequest(BaseReq req) {
            // The cast relies on doBuy passing a BuyDeviceReq to execute.
            return ContentProvider.getInstance(getApplicationContext()).buyDevice((BuyDeviceReq) req);
        }

        @Override
        protected void handleResponse(BaseRes res) {
            dismissLoadingDialog();
            // Same transport-failure handling as the price load; the XML is parsed only for other
            // codes.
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
                                if ("code".equals(parser.getName())) {
                                    String code = parser.getAttributeValue(0);
                                    res.setCode(code);
                                    parser.next();
                                } else if ("desc".equals(parser.getName())) {
                                    String desc = parser.getAttributeValue(0);
                                    res.setDesc(desc);
                                    parser.next();
                                } else if ("orderId".equals(parser.getName())) {
                                    // The order id comes from the first attribute of the orderId
                                    // tag; if the tag is absent, an empty orderId is passed on.
                                    orderId = parser.getAttributeValue(0);
                                    parser.next();
                                }
                                break;
                        }
                        type = parser.next();
                    }
                    // The payment extras are read from the form when the response arrives, so
                    // edits made while the request ran are what ActPay shows.
                    if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
                        String buyerMobile = etMobile.getText().toString();
                        String address = etAddress.getText().toString();
                        String num = etNum.getText().toString();
                        String name = etName.getText().toString();
                        // 跳转到支付Act
                        Intent intent = new Intent(ActBuyDevice.this, ActPay.class);
                        intent.putExtra("num", num + "台");
                        intent.putExtra("name", name);
                        // The amount uses the current price; for example, count "2" at price 199
                        // gives "398元". A count that is not an integer throws here and is handled
                        // by the catch below.
                        intent.putExtra("price", (Integer.valueOf(num) * price) + "元");
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("buyerMobile", buyerMobile);
                        intent.putExtra("address", address);
                        // Started for a result under requestbuydevice, so onActivityResult can
                        // route the payment outcome.
                        startActivityForResult(intent, RequestCode.requestbuydevice.getCode());
                    } else {
                        makeText(res.getDesc());
                    }
                } catch (Exception e) {
                    // Parse or navigation errors print the stack trace and toast 系统异常, and the
                    // screen stays open.
                    e.printStackTrace();
                    makeText("系统异常");
                }
            }
        }
    }

}
