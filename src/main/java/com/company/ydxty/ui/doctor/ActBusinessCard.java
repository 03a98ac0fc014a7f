/*
 * Shows a doctor's business card from the "doctor" extra. Name, department and hospital each get a
 * labelled row, hidden when the value is empty. A QR code of the doctor id, built by create2DCode
 * with ZXing at a size scaled by screen density, is shown in an image view.
 */
package com.company.ydxty.ui.doctor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.model.Doctor;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class ActBusinessCard extends BaseActivity {

	
	@Override
	public void doClickLeftBtn(View view) {
		finish();
	}
	
	@Override
	public void doClickRightBtn(View view) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_card);
		super.setTopLabel("我的名片");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		
		TextView tvName = (TextView) findViewById(R.id.name);
		TextView tvKeshi = (TextView) findViewById(R.id.keshi);
		TextView tvHospital = (TextView) findViewById(R.id.hospital);
		
		Doctor doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		String name = doctor.getName();
		String keshi = doctor.getDepartment();
		String hospital = doctor.getHospital();
		// TextUtils.isEmpty is true for null as well as "", so either value hides the row.
		if(TextUtils.isEmpty(name)){
			tvName.setVisibility(View.GONE);
		}else{
			tvName.setText("姓名:"+name);
		}
		if(TextUtils.isEmpty(keshi)){
			tvKeshi.setVisibility(View.GONE);
		}else{
			tvKeshi.setText("科室:"+keshi);
		}
		if(TextUtils.isEmpty(hospital)){
			tvHospital.setVisibility(View.GONE);
		}else{
			tvHospital.setText("医院:"+hospital);
		}
		
		// Any encoding failure, such as a WriterException, is only printed, and the image view
		// keeps its layout content.
		try
	    {
			String content = doctor.getDoctorId();
	        Bitmap bQrcode = create2DCode(content);
	        ImageView ivQrcode = (ImageView)findViewById(R.id.ivcode);
	        ivQrcode.setImageBitmap(bQrcode);
	    }
	    catch (Exception e)
	    {
				e.printStackTrace();
	    }
	 }
	
	//动态生成二维码图像
    private Bitmap create2DCode(String str) throws WriterException 
    {
        //生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm1 = this.getWindowManager();
        wm1.getDefaultDisplay().getMetrics(dm);
        
        final int dst_w=dm.widthPixels;
        final int dst_h=dm.heightPixels;
        int value = dm.densityDpi;
        // Integer division scales 200 by whole density steps. 480 dpi gives 200*3 = 600 px, 240
        // dpi gives 200*1 = 200 because 240/160 truncates to 1, and anything below 160 dpi gives
        // 0.
        int code_w = 200*(value/160);
        int code_h = 200*(value/160);
        BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, code_w, code_h);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        
        //二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) 
        {
            for (int x = 0; x < width; x++) 
            {
                if(matrix.get(x,y))
                {
                    // Pixels that are not set stay 0, fully transparent, so only the dark modules
                    // are drawn, in opaque black.
                    pixels[y * width + x] = 0xff000000;
                }
                
            }
        }
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array was filled row by row at index y * width + x.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        
        
        return bitmap;
    }
 }
