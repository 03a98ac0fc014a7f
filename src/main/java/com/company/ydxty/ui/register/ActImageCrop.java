/*
 * Crops the picture named by the "path" extra and saves the result as a new JPEG, then returns
 * that file's path to the caller. onCreate passes the source path and the screen size in pixels to
 * ImageFactoryCrop. The right button gets the cropped bitmap from it, writes the bitmap under
 * SDCardUtil.getImagePath() and sets RESULT_OK. mPath starts as the source picture and points to
 * the new file only after a successful save.
 */
package com.company.ydxty.ui.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.company.ydxty.ui.crop.ImageFactoryCrop;
import com.company.ydxty.util.SDCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 
 * 裁剪图片。
 * 
 */

public class ActImageCrop extends BaseActivity {
	private ImageFactoryCrop mImageFactoryCrop;
	// 头像路径
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.act_image_crop);
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		super.setTopLabel("裁剪图片");
		super.setRightButtonText("裁剪");
		
		// 获取启动该Activity的Intent对象
		Intent mIntent = getIntent();
		// 获等路径
		mPath = mIntent.getStringExtra("path");
		// 定义一个DisplayMetrics 对象
		DisplayMetrics dm = new DisplayMetrics();
		// 获取Window的Display
		Display display = getWindowManager().getDefaultDisplay();
		// 获取屏幕的宽度和高度
		display.getMetrics(dm);
		// 获取此屏幕的像素宽度
		int mScreenWidth = dm.widthPixels;
		// 获取此屏幕的像素高度
		int mScreenHeight = dm.heightPixels;

		mImageFactoryCrop = new ImageFactoryCrop(this, findViewById(R.id.crop_view));
		mImageFactoryCrop.init(mPath, mScreenWidth, mScreenHeight);
	}

	@Override
	public void doClickLeftBtn(View v) {
	}

	@Override
	public void doClickRightBtn(View v) {
		// 裁剪，并保存头像。
		Bitmap map = mImageFactoryCrop.cropAndSave();
		// If saving fails the activity stays open with a toast and sets no result, so the user can
		// try again.
		if (!savePhotoToSDCard(map)) {
			makeText("保存失败");
			return;
		}
		
		Intent intent = new Intent();
		// After a successful save, mPath holds the new file's path, not the source picture's.
		intent.putExtra("path", mPath);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 保存头像到SD卡，成功后mPath指向新文件
	 * 
	 * @param photoBitmap
	 * @return 是否保存成功
	 */
	public boolean savePhotoToSDCard(Bitmap photoBitmap) {
		FileOutputStream fileOutputStream = null;
		try {
			// A random UUID name gives every crop its own file, so the source picture is not
			// overwritten.
			String fileName = UUID.randomUUID().toString() + ".jpg";
			String newFilePath = SDCardUtil.getImagePath() + "/" + fileName;
			File photoFile = new File(newFilePath);
			if(!photoFile.exists()){
				photoFile.createNewFile();
			}
			fileOutputStream = new FileOutputStream(newFilePath);
			// Saves at JPEG quality 100. mPath changes only when compress returns true.
			if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
				mPath = newFilePath;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed whether compress succeeded, failed or threw.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when compress returns false or any step throws.
		return false;
	}
}
