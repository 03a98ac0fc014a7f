/*
 * Personal center screen: five buttons open the order list, patient cards, addresses, phone
 * binding and password screens, and the stored account is shown as text and as a QR code.
 * create2DCode sizes the code from screen density, encodes it with ZXing's MultiFormatWriter and
 * turns the bit matrix into an ARGB bitmap for the ivcode view.
 */
package com.company.ydxty.ui.patient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.ui.address.ActAddressManage;
import com.company.ydxty.ui.buy.ActOrderList;
import com.company.ydxty.ui.doctor.ActEditMobilePhone;
import com.company.ydxty.ui.doctor.ActEditPassword;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 
 *用户中心
 */
public class ActUserCenter extends BaseActivity implements View.OnClickListener {

		@Override
		public void doClickLeftBtn(View view) {
			finish();
		}
		
		@Override
		public void doClickRightBtn(View view) 
		{
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_order) {
				Intent intent = new Intent(ActUserCenter.this, ActOrderList.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.btn_card) {
				Intent intent = new Intent(ActUserCenter.this, ActPatientCardManage.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.btn_address) {
				Intent intent = new Intent(ActUserCenter.this, ActAddressManage.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.btn_bound) {
				Intent intent = new Intent(ActUserCenter.this, ActEditMobilePhone.class);
				startActivity(intent);
			}
			if (v.getId() == R.id.btn_password) {
				Intent intent = new Intent(ActUserCenter.this, ActEditPassword.class);
				startActivity(intent);
			}
		}

			
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.setContentView(R.layout.act_user_center);
			super.setTopLabel("个人中心");
			super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
			
			findViewById(R.id.btn_order).setOnClickListener(this);
			findViewById(R.id.btn_card).setOnClickListener(this);
			findViewById(R.id.btn_address).setOnClickListener(this);
			findViewById(R.id.btn_bound).setOnClickListener(this);
			findViewById(R.id.btn_password).setOnClickListener(this);
			// The saved account, with an empty default, is both the phone number shown and the QR
			// content.
			String mobile = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
			TextView tel = (TextView)findViewById(R.id.mobile);
			tel.setText("我的电话："+mobile);
		
			
			//生成二维码(mobile)
			Bitmap qrCode;
			// Any encoding failure is only printed; the QR view then keeps whatever the layout
			// gives it.
			try {
				qrCode = create2DCode(mobile);
				ImageView ivcode=(ImageView)findViewById(R.id.ivcode);
				ivcode.setImageBitmap(qrCode);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
		
		//生成二维码
		private Bitmap create2DCode(String str) throws WriterException {
			//生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			//zxing提供的MultiFormatWriter
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm); 
			int width = dm.widthPixels;  
			int height = dm.heightPixels;  
			int densityDpi = dm.densityDpi;  
			
			//根据屏幕的密度来生成二维码的图片
			int w=densityDpi*200/160;
	        int h=densityDpi*200/160;
	         
			BitMatrix matrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, w, h);
			//二维矩阵转为一维像素数组,也就是一直横着排了
			int width1 = matrix.getWidth();
			int height1 = matrix.getHeight();
			// Row-major layout: module (x, y) lands at y * width1 + x, so in a 600-wide matrix (3,
			// 2) is index 1203.
			int[] pixels = new int[width1 * height1];
			
			for (int y = 0; y < height1; y++) {
				for (int x = 0; x < width1; x++) {
					if (matrix.get(x, y)) {
						// Set modules become opaque black; the rest stay 0, which ARGB_8888 draws
						// as fully transparent.
						pixels[y * width1 + x] = 0xff000000;
					}
				}
			}
			
			Bitmap bitmap = Bitmap.createBitmap(width1, height1,
					Bitmap.Config.ARGB_8888);
			//通过像素数组生成bitmap	
			bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
			return bitmap;
		}


		
	}
