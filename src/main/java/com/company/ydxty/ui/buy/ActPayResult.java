/*
 * Shows the outcome of a payment from the pay_result extra ("success", "fail" or "cancel"), then
 * loads the order from the server to fill the summary fields. onCreate and onActivityResult both
 * set the result text, icon and button from pay_result, then start HttpTask with the orderId
 * extra. doSubmit reads the same pay_result. After success it opens ActBuyPaper; after cancel it
 * starts PayTask, which fetches a tn and starts the UnionPay plugin from this activity, and the
 * plugin's return triggers onActivityResult, which refreshes the screen. The Intent's action sets
 * the quantity unit and whether the button is hidden after success.
 */
package com.company.ydxty.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestAction;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetOrderReq;
import com.company.ydxty.http.domain.GetTnReq;
import com.company.ydxty.util.LogUtil;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 支付结果
 */
public class ActPayResult extends BaseActivity {
    /**
     * These views are looked up once in onCreate, then reused by onActivityResult and by
     * HttpTask's response handler.
     */
    private TextView tvResult,tvNum,tvMobile,tvAddress,tvChargeType,tvChargeStatus;
    private ImageView icResult;
    /**
     * HttpTask's parser writes these order details, and only the same handleResponse call reads
     * them. A tag missing from the XML leaves the value from an earlier load, or null the first
     * time.
     */
    private String num,mobile,address,chargeType,chargeStatus,orderStatus;
    /**
     * The button's label and visibility follow pay_result, and doSubmit branches on the same
     * pay_result, so what a tap does changes with it.
     */
    private Button btnSubmit;
   
	@Override
	public void doClickLeftBtn(View resourceId) {
		finish();
	}

	@Override
	public void doClickRightBtn(View resourceId) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_pay_result);
		super.setTopLabel("支付结果");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		
		tvResult = (TextView) findViewById(R.id.success_text);
		icResult = (ImageView) findViewById(R.id.success_icon);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvChargeType = (TextView) findViewById(R.id.charge_type);
		tvChargeStatus = (TextView) findViewById(R.id.charge_status);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		// The launching Intent must carry extras with a pay_result key; otherwise the calls below
		// throw. A value other than the three strings leaves the layout's default text and button.
		String payResult= this.getIntent().getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			tvResult.setText(getResources().getString(R.string.pay_success));
			icResult.setImageResource(R.drawable.icon_suceed);
			
			// endsWith is called on BUY_DEVICE's name with the action as its argument, so an
			// action equal to that name hides the button. The action must not be null here.
			if(RequestAction.BUY_DEVICE.name().endsWith(getIntent().getAction())) {
				btnSubmit.setVisibility(View.GONE);
			} else {
				btnSubmit.setText("继续购买");
			}
		} else if (payResult.equalsIgnoreCase("fail")) {
			tvResult.setText(getResources().getString(R.string.pay_fail));
			icResult.setImageResource(R.drawable.icon_fail);
			
			btnSubmit.setVisibility(View.GONE);
		} else if (payResult.equalsIgnoreCase("cancel")) {
			tvResult.setText(getResources().getString(R.string.pay_cancel));
			icResult.setImageResource(R.drawable.icon_fail);
			
			btnSubmit.setText("立即支付");
		}
		
		// The order is fetched whatever pay_result says, so the details also show after a failure
		// or a cancel.
		String orderId = getIntent().getStringExtra("orderId");
		GetOrderReq req = new GetOrderReq();
		req.setOrderId(orderId);
		HttpTask task = new HttpTask();
		task.execute(req);
	}

	
	/**
	 * Runs when the plugin started by PayTask returns. requestCode, resultCode and data are
	 * ignored, and the screen is redrawn from the original pay_result extra, which nothing here
	 * changes. Unlike onCreate, the success branch always shows 继续购买 and does not look at the
	 * action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String payResult= this.getIntent().getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			tvResult.setText(getResources().getString(R.string.pay_success));
			icResult.setImageResource(R.drawable.icon_suceed);
			btnSubmit.setText("继续购买");
		} else if (payResult.equalsIgnoreCase("fail")) {
			tvResult.setText(getResources().getString(R.string.pay_fail));
			icResult.setImageResource(R.drawable.icon_fail);
			btnSubmit.setVisibility(View.GONE);
		} else if (payResult.equalsIgnoreCase("cancel")) {
			tvResult.setText(getResources().getString(R.string.pay_cancel));
			icResult.setImageResource(R.drawable.icon_fail);
			btnSubmit.setText("立即支付");
		}
		
		String orderId = getIntent().getStringExtra("orderId");
		GetOrderReq req = new GetOrderReq();
		req.setOrderId(orderId);
		HttpTask task = new HttpTask();
		task.execute(req);
	}
	
	/**
	 * Only success and cancel have an action, because after fail the button is hidden. On success
	 * this screen is replaced by ActBuyPaper; on cancel the same orderId is paid again through
	 * PayTask.
	 */
	public void doSubmit(View resourceId) {
		String payResult= this.getIntent().getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			Intent intent = new Intent(this, ActBuyPaper.class);
			this.startActivity(intent);
			finish();
		} else if (payResult.equalsIgnoreCase("cancel")) {
			String orderId = getIntent().getStringExtra("orderId");
			GetTnReq req = new GetTnReq();
			req.setOrderId(orderId);
			PayTask task = new PayTask();
			task.execute(req);
		}
	}
	
	/**
	 * Loads the order through ContentProvider.getOrder and copies the parsed fields into the
	 * summary views.
	 */
	private class HttpTask extends AsyncReqTask {

	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	        showLoadingDialog();
	    }

	    @Override
	    protected BaseRes doRequest(BaseReq param) {
	    	ContentProvider dealer = ContentProvider.getInstance(ActPayResult.this.getApplicationContext());
	        return dealer.getOrder((GetOrderReq) param);
	    }

	    @Override
	    protected void handleResponse(BaseRes result) {
	    	dismissLoadingDialog();
	    	// Transport failures are shown by the code already set on the result, and only other
	    	// codes lead to parsing the body.
	    	if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(result.getCode())) {
	    		makeText("网络不给力");
	    	} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(result.getCode())) {
	    		makeText("网络不给力");
	    	} else if (HttpResponseCode.HTTP_EXCEPTION.equals(result.getCode())) {
	    		makeText("网络不给力");
	    	} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(result.getCode())) {
	    		makeText("系统异常");
	    	} else {
	    		try {
		    		// Each recognised tag supplies its first attribute. code overwrites the
		    		// result's code, so the check below uses the XML's value. No desc tag is read,
		    		// so a failure toast shows whatever desc the result already held.
		    		String xml = result.getXml();
		    	    
		    		InputStream in = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("resp".equals(parser.getName())) {
								// 根节点本身不带数据
							} else if ("code".equals(parser.getName())) {
								result.setCode(parser.getAttributeValue(0));
								parser.next();
							} else if ("count".equals(parser.getName())) {
								num = parser.getAttributeValue(0);
								parser.next();
							} else if ("buyerMobile".equals(parser.getName())) {
								mobile = parser.getAttributeValue(0);
								parser.next();
							} else if ("address".equals(parser.getName())) {
								address = parser.getAttributeValue(0);
								parser.next();
							} else if ("chargeType".equals(parser.getName())) {
								chargeType = parser.getAttributeValue(0);
								parser.next();
							} else if ("orderStatus".equals(parser.getName())) {
								orderStatus = parser.getAttributeValue(0);
								parser.next();
							} else if ("payStatus".equals(parser.getName())) {
								chargeStatus = parser.getAttributeValue(0);
								parser.next();
							} 
							break;
						default:
							break;
						}
						eventType = parser.next();
					}
					
					if (HttpResponseCode.SUCCESS.equals(result.getCode())) {
						// The unit depends on the action: an action equal to BUY_DEVICE's name
						// gives 台, and any other gives 盒. For example, a count of 2 on a device
						// order reads 订购数量：2台.
						tvNum.setText("订购数量：" + num + (RequestAction.BUY_DEVICE.name().equals(getIntent().getAction()) ? "台" : "盒"));
						tvMobile.setText("联系电话：" + mobile);
						tvAddress.setText("配送地址：" + address);
						tvChargeType.setText("支付类型：" + chargeType);
						// payStatus values "0" to "4" each map to a fixed text. TextUtils.equals
						// accepts null, so a missing tag or any other value leaves the field's
						// earlier text.
						if(TextUtils.equals("0", chargeStatus)) {
							tvChargeStatus.setText("支付状态：未支付");
						} else if(TextUtils.equals("1", chargeStatus)) {
							tvChargeStatus.setText("支付状态：支付成功");
						} else if(TextUtils.equals("2", chargeStatus)) {
							tvChargeStatus.setText("支付状态：支付失败");
						} else if(TextUtils.equals("3", chargeStatus)) {
							tvChargeStatus.setText("支付状态：退款成功");
						} else if(TextUtils.equals("4", chargeStatus)) {
							tvChargeStatus.setText("支付状态：订单已关闭");
						}
		 			} else {
		    			makeText(result.getDesc());
		    		}
	    		} catch(Exception e) {
					LogUtil.loge(getClass(), "xml解析异常");
				}
	    	}
	    }
	 }
	
	/**
	 * Makes the same tn request and plugin start as ActPay's HttpTask, but startPay is given this
	 * activity, so the return is handled by this class's onActivityResult.
	 */
	private class PayTask extends AsyncReqTask {

	    @Override
	    protected void onPreExecute() {
	    	showLoadingDialog("正在获取交易流水号...");
	    }

	    @Override
	    protected BaseRes doRequest(BaseReq param) {
	    	ContentProvider dealer = ContentProvider.getInstance(ActPayResult.this.getApplicationContext());
	        return dealer.getTn((GetTnReq) param);
	    }

	    @Override
	    protected void handleResponse(BaseRes result) {
	    	dismissLoadingDialog();
	    	if (HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(result.getCode())) {
	    		makeText("网络不给力");
	    	} else if (HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(result.getCode())) {
	    		makeText("网络不给力");
	    	} else if (HttpResponseCode.HTTP_EXCEPTION.equals(result.getCode())) {
	    		makeText("网络不给力");
	    	} else if (HttpResponseCode.SYSTEM_EXCEPTION.equals(result.getCode())) {
	    		makeText("系统异常");
	    	} else {
	    		try {
		    		String xml = result.getXml();
		    		String tn = "";
		    		
		    		InputStream in = new ByteArrayInputStream(xml.getBytes());
		    		XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "UTF-8");
					
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if ("code".equals(parser.getName())) {
								result.setCode(parser.getAttributeValue(0));
								parser.next();
							} else if ("desc".equals(parser.getName())) {
								result.setDesc(parser.getAttributeValue(0));
								parser.next();
							} else if ("tn".equals(parser.getName())) {
								tn = parser.getAttributeValue(0);
								LogUtil.logd(getClass(), "tn=" + tn);
								parser.next();
							}
							break;
						default:
							break;
						}
						eventType = parser.next();
					}
					if (HttpResponseCode.SUCCESS.equals(result.getCode())) {
						// 接入模式 00：正式模式；01：测试模式
						if (UPPayAssistEx.startPay(ActPayResult.this, null, null, tn, ActPay.MODE_PRODUCT) == -1) {
							UPPayAssistEx.installUPPayPlugin(ActPayResult.this);
						}
		    		} else {
		    			makeText(result.getDesc());
		    		}
				} catch (Exception e) {
					// Exceptions here are only printed, so the user sees no message, unlike the
					// system-error toast in ActPay.
					e.printStackTrace();
				}
	    	}
	    }
	}
}
