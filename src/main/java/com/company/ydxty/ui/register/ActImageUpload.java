/*
 * Lets the user take a new avatar with the camera or pick one from the gallery, shows it, and
 * uploads the file. Both sources come back through onActivityResult. There the image is decoded
 * with a sample size from ImageUtil. If ImageUtil.bitmapIsLarge reports the bitmap as large,
 * ActImageCrop is started and its returned path replaces imagePath. Otherwise the bitmap is shown
 * directly. imagePath is the shared state: doTake sets it, the album and crop results set it, and
 * UploadTask reads it when the right button is pressed.
 */
package com.company.ydxty.ui.register;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.enums.RequestCode;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.util.ImageUtil;
import com.company.ydxty.util.LogUtil;
import com.company.ydxty.util.MD5;
import com.company.ydxty.util.PreferenceConstants;
import com.company.ydxty.util.PreferenceUtils;
import com.company.ydxty.util.SDCardUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 上传头像，相册，相机。
 * 
 */

public class ActImageUpload extends BaseActivity {
	// 显示图片
	private ImageView ivAvatars;
	// 文件path
	private String imagePath;


	@Override
	public void doClickLeftBtn(View v) {
		finish();
	}

	@Override
	public void doClickRightBtn(View v) {
		// The button does nothing until a picture path has been set by the camera, the gallery or
		// a crop.
		if(!TextUtils.isEmpty(imagePath)){
			//保存图片
			//封装请求参数
			String mobile = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_ACCOUNT, "");
			String userpwd = PreferenceUtils.getPrefString(this, PreferenceConstants.USER_PASSWORD, "");
			
			BaseReq req = new BaseReq();
			req.setMobile(mobile);
			
			// The same sy value is sent in the request and appended to the stored password.
			// MD5.getMD5ofStr of that combined string is what goes in the password field.
			String sy = "1234";
			req.setSy(sy);
			
			String password = new MD5().getMD5ofStr(userpwd + sy);
			req.setPassword(password);
			
			//执行上传操作
			UploadTask task = new UploadTask();
			task.execute(req);
		}
	}
	
	/**
	 * 上传请求
	 *
	 */
	class UploadTask extends AsyncReqTask{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("正在上传，请稍后");
		}

		@Override
		protected BaseRes doRequest(BaseReq req) {
			// imagePath is read when the background request runs, so whatever path is current at
			// that moment gets uploaded.
			File file = new File(imagePath);
			return ContentProvider.getInstance(getApplicationContext()).uploadFile(req, file);
		}

		@Override
		protected void handleResponse(BaseRes res) {
			// The dialog is dismissed before branching, so every outcome closes it.
			dismissLoadingDialog();
			// Three network failure codes share one message. A system exception gets its own
			// message, and only other codes go on to XML parsing.
			if(HttpResponseCode.HTTP_SOKET_TIMEOUT.equals(res.getCode())){
				makeText("网络不给力");
			} else if(HttpResponseCode.HTTP_SOKET_EXCEPTION.equals(res.getCode())){
				makeText("网络不给力");
			} else if(HttpResponseCode.HTTP_EXCEPTION.equals(res.getCode())){
				makeText("网络不给力");
			} else if(HttpResponseCode.SYSTEM_EXCEPTION.equals(res.getCode())){
				makeText("系统异常");
			} else{
				try {
					// Parsing matches the other register screens: the first attribute of code and
					// desc is copied into the response.
					String xml = res.getXml();
					InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(inputStream, "UTF-8");
					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if (!"resp".equals(parser.getName())) {
								if ("code".equals(parser.getName())) {
									res.setCode(parser.getAttributeValue(0));
									eventType = parser.next();
								} else if ("desc".equals(parser.getName())) {
									res.setDesc(parser.getAttributeValue(0));
									eventType = parser.next();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							if ("resp".equals(parser.getName())) {
							}
							break;
						default:
							break;
						}
						eventType = parser.next();
					}

					if (HttpResponseCode.SUCCESS.equals(res.getCode())) {
						//上传成功
						makeText("上传成功！");
					} else {
						makeText(res.getDesc());
					}
				} catch (Exception e) {
					// Any parse failure is logged and shown to the user as a system error.
					LogUtil.loge(this.getClass(), "xml解析异常");
					makeText("系统异常");
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_image_upload);
		super.setTopLabel("上传头像");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setRightButtonText("保存");
		
		ivAvatars = (ImageView) findViewById(R.id.ivAvatars);
	}
	
	/**
	 * 从相册选择图片
	 */
	public void doAlbum(View v) {
		// 激活系统图库，选择一张图片
		Intent getImage = new Intent(Intent.ACTION_PICK, null);
		// ACTION_PICK on the external images URI with an image type asks a gallery app to return
		// the URI of one picture.
		getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");

		startActivityForResult(getImage, RequestCode.requestalbum.getCode());
	}

	/**
	 * 拍照
	 */
	public void doTake(View v) {
		// The target path is chosen before the camera starts. The camera writes to EXTRA_OUTPUT,
		// and the camera branch of onActivityResult reads the picture back from imagePath, not
		// from the result Intent.
		imagePath = SDCardUtil.getImagePath() + "/"
				+ UUID.randomUUID().toString() + ".jpg";

		File file = new File(imagePath);
		if (!file.exists()) {
			try {
				// A failure to create the file is only logged, and the camera is still launched.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		startActivityForResult(takePhotoIntent,
				RequestCode.requestcamera.getCode());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored and imagePath keeps its current value.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCode.requestalbum.getCode()) {
				Uri uri = data.getData();
				if (uri != null) {
					// Queries the DATA column to turn the gallery's content URI into a file path
					// that can be decoded and uploaded.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(uri, proj, null,
							null, null);
					if (actualimagecursor != null) {
						// 按我个人理解 这个是获得用户选择的图片的索引值
						int actual_image_column_index = actualimagecursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// 将光标移至开头 ，这个很重要，不小心很容易引起越界
						if (actualimagecursor.getCount() > 0
								&& actualimagecursor.moveToFirst()) {
							// 最后根据索引值获取图片路径
							String path = actualimagecursor
									.getString(actual_image_column_index);

							// imagePath is set before decoding, so the upload uses this path even
							// if the steps below fail.
							imagePath = path;
							try {
								File file = new File(path);

								if (file.exists()) {
									InputStream is = new FileInputStream(file);
									BitmapFactory.Options options = new BitmapFactory.Options();
									// The sample size is derived from the file's byte count, so a
									// larger file is decoded at a lower resolution.
									options.inSampleSize =ImageUtil.inSampleSize(is.available());
									Bitmap bitmap = BitmapFactory.decodeStream(
											is, null, options);
									is.close();
									
									// A large picture goes to the crop screen with its original
									// path, and the preview waits for the crop result. A smaller
									// one is shown directly.
									if (ImageUtil.bitmapIsLarge(bitmap)) {
										Intent intent = new Intent(ActImageUpload.this, ActImageCrop.class);
										if (path != null) {
											intent.putExtra("path", path);
										}
										startActivityForResult(intent, RequestCode.requestcrop.getCode());
									} else {
										ivAvatars.setImageBitmap(bitmap);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			} else if (requestCode == RequestCode.requestcamera.getCode()) {

				try {

					// Reads back the path that doTake chose before launching the camera.
					File file = new File(imagePath);

					if (file.exists()) {
						InputStream is = new FileInputStream(file);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = ImageUtil.inSampleSize(is.available());
						Bitmap bitmap = BitmapFactory
								.decodeStream(is, null, options);
						is.close();
						
						if (ImageUtil.bitmapIsLarge(bitmap)) {
							Intent intent = new Intent(ActImageUpload.this, ActImageCrop.class);
							if (imagePath != null) {
								intent.putExtra("path", imagePath);
							}
							startActivityForResult(intent, RequestCode.requestcrop.getCode());
						} else {
							ivAvatars.setImageBitmap(bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == RequestCode.requestcrop.getCode()) {
				String path = data.getStringExtra("path");
				// The crop screen returns the path of its new JPEG file, which becomes the file to
				// upload.
				imagePath = path;
				if (path != null) {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					// 当前头像的尺寸
					Drawable d = ivAvatars.getDrawable();
					// The cropped bitmap is scaled to the current drawable's minimum size so the
					// preview keeps its size. If nothing is shown yet, the cropped image is not
					// displayed.
					if (d != null) {
						int width = d.getMinimumWidth();
						int height = d.getMinimumHeight();

						if (bitmap != null) {
							bitmap = Bitmap.createScaledBitmap(bitmap, width,
									height, true);
							ivAvatars.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	}
}
