/*
 * Shows an order summary taken from the launching Intent's extras, lets the user pick one of three
 * payment options, and submits the order the way the chosen option needs. The three selector
 * handlers set payType and swap the icons, and doSubmit branches on payType. For UNIONPAY,
 * HttpTask fetches a transaction number (tn) and passes it to UPPayAssistEx.startPay. The plugin's
 * outcome is then handled by onActivityResult, which forwards it to this screen's caller with the
 * orderId attached and closes. For DELIVER_PAY, DeliverPayTask submits the order and closes with
 * RESULT_OK on success.
 */
package com.company.ydxty.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.GetOrderReq;
import com.company.ydxty.http.domain.GetTnReq;
import com.company.ydxty.ui.widget.EditTextWithDel;
import com.company.ydxty.util.LogUtil;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ActPay extends BaseActivity{
	
	/**
	 * 支付方式
	 */
	private int payType = 1; 
	/**
	 * These are the three values payType can take, and doSubmit branches on them; payType's
	 * initial value 1 equals UNIONPAY.
	 */
	private static final int UNIONPAY = 1;
	private static final int ALIPAY = 2;
	private static final int DELIVER_PAY = 3;
	
    /**
     * 服务器接入模式
     * 00：表示采用的是商户服务器正式发布模式
     * 01：表示采用的是商户服务器测试模式
     */
	 public static final String MODE_PRODUCT = "00";
	 public static final String MODE_TEST = "01";
    
	/**
	 * These are the icons for UNIONPAY, ALIPAY and DELIVER_PAY, in that order. Exactly one shows
	 * its pressed drawable, which marks the current payType.
	 */
	private ImageView imageView1,imageView2,imageView3;
    
	@Override
	public void doClickLeftBtn(View resourceId) {
		finish();
	}

	@Override
	public void doClickRightBtn(View resourceId) {
		
	}

	/**
	 * Fills the summary from the num, name, price, buyerMobile and address extras. Java string
	 * concatenation turns a missing extra into the text "null". The address goes into an editable
	 * field, so the user can change it before submitting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_pay);
		super.setTopLabel("在线支付");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		
		String num = getIntent().getStringExtra("num");
		String name = getIntent().getStringExtra("name");
		String price = getIntent().getStringExtra("price");
		String buyerMobile = getIntent().getStringExtra("buyerMobile");
		String address = getIntent().getStringExtra("address");
		
		TextView tvNum = (TextView) findViewById(R.id.tv_num);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvMobile = (TextView) findViewById(R.id.tv_mobile);
		TextView tvMoney = (TextView) findViewById(R.id.tv_money);
		EditTextWithDel etAddress = (EditTextWithDel) findViewById(R.id.tv_address);
		
		tvNum.setText("订购数量：" + num);
		tvName.setText("联 系 人：" + name);
		tvMobile.setText("联系电话：" + buyerMobile);
		tvMoney.setText("总支付金额：" + price);
		// The label prefix becomes part of the field's text, so the field is not empty after
		// onCreate. doSubmit's empty check only fires if the user clears the field.
		etAddress.setText("配送地址：" + address);
		
		imageView1 = (ImageView) findViewById(R.id.imageview1);
		imageView2 = (ImageView) findViewById(R.id.imageview2);
		imageView3 = (ImageView) findViewById(R.id.imageview3);
        
		// Must run after the image views are assigned. It selects UNIONPAY so the icons agree with
		// payType's initial value.
		doYinLian(null);
	}

	/**
	 * Takes orderId from the launching Intent, not from the screen. UNIONPAY sends it in a
	 * GetTnReq and DELIVER_PAY sends it in a GetOrderReq.
	 */
	public void doSubmit(View resourceId) {
		EditTextWithDel etAddress = (EditTextWithDel) findViewById(R.id.tv_address);
		String orderId = getIntent().getStringExtra("orderId");
		
		// Checked for every payment type, including ALIPAY, before anything is sent.
		if(TextUtils.isEmpty(etAddress.getText().toString())) {
			makeText("配送地址不能为空");
		} else if (payType == UNIONPAY) {
			GetTnReq req = new GetTnReq();
			req.setOrderId(orderId);
			HttpTask task = new HttpTask();
			task.execute(req);
		} else if (payType == ALIPAY) {
			// ALIPAY only shows a notice, and no request is made.
			makeText("暂不支持");
		} else if (payType == DELIVER_PAY) {
			GetOrderReq req = new GetOrderReq();
			req.setOrderId(orderId);
			DeliverPayTask task = new DeliverPayTask();
			task.execute(req);
		}
	}
	
	/**
	 * Each selector sets payType, gives its own icon the pressed drawable and gives the other two
	 * the normal one, so the icons always match payType.
	 */
	public void doYinLian(View resourceId) {
		payType = UNIONPAY;
		imageView1.setImageResource(R.drawable.pay_union_pressed);
		imageView2.setImageResource(R.drawable.pay_zfb_normal);
		imageView3.setImageResource(R.drawable.pay_hdfk_normal);
	}
	
	public void doZhiFuBao(View resourceId) {
		payType = ALIPAY;
		imageView1.setImageResource(R.drawable.pay_union_normal);
		imageView2.setImageResource(R.drawable.pay_zfb_pressed);
		imageView3.setImageResource(R.drawable.pay_hdfk_normal);
	}
	
	public void doHuoDaoFuKuan(View resourceId) {
		payType = DELIVER_PAY;
		imageView1.setImageResource(R.drawable.pay_union_normal);
		imageView2.setImageResource(R.drawable.pay_zfb_normal);
		imageView3.setImageResource(R.drawable.pay_hdfk_pressed);
	}
	
	/**
	 * Handles the UnionPay plugin's return after HttpTask calls startPay, for any requestCode. The
	 * plugin's resultCode and extras go to this activity's caller with orderId added, so the
	 * caller knows which order they belong to. A null data is replaced by an empty Intent so the
	 * extra can still be attached.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String orderId = getIntent().getStringExtra("orderId");
		if (data == null) {
			data = new Intent();
		}
		data.putExtra("orderId", orderId);
	    this.setResult(resultCode, data);
	    this.finish();
	}
	
	/**
	 * Lifecycle: onPreExecute shows a loading dialog, doRequest asks ContentProvider.getTn for a
	 * transaction number, and handleResponse closes the dialog and starts the plugin when the
	 * server reports success.
	 */
	private class HttpTask extends AsyncReqTask {

	    @Override
	    protected void onPreExecute() {
	    	showLoadingDialog("正在获取交易流水号...");
	    }

	    @Override
	    protected BaseRes doRequest(BaseReq param) {
	    	ContentProvider dealer = ContentProvider.getInstance(ActPay.this.getApplicationContext());
	        return dealer.getTn((GetTnReq) param);
	    }

	    @Override
	    protected void handleResponse(BaseRes result) {
	    	dismissLoadingDialog();
	    	// Transport failures are recognised by the code already set on the result. Only other
	    	// codes lead to parsing the XML body.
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
		    		// Walks the start tags and takes the first attribute of the code, desc and tn
		    		// tags. code and desc overwrite the result's own fields, so the success check
		    		// below uses the code from the XML. For example, a body with a tn tag but no
		    		// code tag keeps the earlier code, and tn stays "" when no tn tag appears.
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
								// This next() steps past the tag's content, and the loop's own
								// next() below then advances again.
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
						if (UPPayAssistEx.startPay(ActPay.this, null, null, tn, MODE_PRODUCT) == -1) {
							UPPayAssistEx.installUPPayPlugin(ActPay.this);
						}
		    		} else {
		    			makeText(result.getDesc());
		    		}
				} catch (Exception e) {
					e.printStackTrace();
					makeText("系统异常");
				}
	    	}
	    }
	}
	
	/**
	 * Submits the order for the DELIVER_PAY option through deliverPay. No payment plugin is involved.
	 */
	private class DeliverPayTask extends AsyncReqTask {

	    @Override
	    protected void onPreExecute() {
	    	showLoadingDialog("正在获取交易流水号...");
	    }

	    @Override
	    protected BaseRes doRequest(BaseReq param) {
	    	ContentProvider dealer = ContentProvider.getInstance(ActPay.this.getApplicationContext());
	        return dealer.deliverPay((GetOrderReq) param);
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
		    		// Parsing follows HttpTask's, but here only the code and desc tags decide what
		    		// happens next.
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
		    			makeText("提交订单成功");
		    			// Unlike the UNIONPAY path, this result carries no data, so the caller
		    			// gets no orderId extra.
		    			ActPay.this.setResult(RESULT_OK);
		    			ActPay.this.finish();
		    		} else {
		    			makeText(result.getDesc());
		    		}
				} catch (Exception e) {
					e.printStackTrace();
					makeText("系统异常");
				}
	    	}
	    }
	}
}
