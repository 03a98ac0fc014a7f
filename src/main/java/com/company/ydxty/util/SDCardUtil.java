/*
 * Reports whether external storage is mounted and builds app directory paths under it, creating
 * each directory on demand. Every path getter checks the mount state first. When storage is
 * unavailable, it returns the SDCARD_IS_UNMOUTED text instead of a path, so callers must compare
 * the result against that string before using it. Subdirectory getters go through getRootPath so
 * that the app root is created before its child.
 */
package com.company.ydxty.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.sql.Timestamp;

public class SDCardUtil {

	/**
	 * Returned in place of a path when storage is not mounted.
	 */
	public static String SDCARD_IS_UNMOUTED = "sdcard is not exist";

	/** 
	 * 检查SD卡是否存在
	 * @return
	 */
	public static boolean isSDCardExist() {
		String str = Environment.getExternalStorageState();
		// Only the fully mounted state counts; read-only or shared storage is reported as absent.
		boolean entryValue = str.equals(Environment.MEDIA_MOUNTED);// true:存在SD卡

		StringBuffer sb = new StringBuffer("检查SD卡结果： ");
		sb.append(entryValue == true ? "可读  " : "不可读  ").append("\n");

		sb.append("SDCard Status - ").append(str).append(" ").append("\n");
		sb.append(".....................! ").append("\n");

		sb.append(" current time is: ").append(new Timestamp(System.currentTimeMillis()).toString());
		// Logs the state and the current time on every call, including the indirect calls made by
		// each path getter.
		LogUtil.logd("SDCardUtil", sb.toString()); 
		return entryValue;
	}

	
	/** 
	 * 检查并返回SD卡的状态
	 * @return
	 */
	public static String checkAndReturnSDCardStatus() {
		String str = Environment.getExternalStorageState();
		// Returns "1" only when storage is mounted. Every other state, including null, maps to a
		// readable message, so callers test for "1".
		if (str != null) {
			if (str.equals(Environment.MEDIA_MOUNTED)) {
				str = "1";
			} else if (str.equals(Environment.MEDIA_REMOVED)) {
				str = "SD卡已经移除或不存在";
			} else if (str.equals(Environment.MEDIA_SHARED)) {
				str = "SD卡正在使用中";
			} else if (str.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				str = "SD卡只能读，不能写";
			} else {
				str = "SD卡不能使用或不存在";
			}
		} else {
			str = "SD卡不能使用或不存在";
		}
		return str;
	}

	/** 
	 * 获得SD卡路徑
	 * @return
	 */
	public static String getSdcardUrl() {
		String url = SDCARD_IS_UNMOUTED;
		if (isSDCardExist()) {
			url = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
		}
		return url;
	}

	/** 
	 * 获取根目录
	 * @return
	 */
	public static String getRootPath() {
		String file;
		if (isSDCardExist()) {
			file = getSdcardUrl() + FilePath.APP_DATA_PATH;
			File dir = new File(file);
			// mkdir makes only the last path element, so the storage directory must already exist.
			if (!dir.exists())
				dir.mkdir();
		} else {
			file = SDCARD_IS_UNMOUTED;
		}
		return file;
	}

	/** 
	 * 获得日志目录
	 * @return
	 */
	public static String getLogPath() {
		String file;
		if (isSDCardExist()) {
			// Builds on getRootPath so that the app root directory is made before the log
			// subdirectory inside it.
			file = getRootPath() + FilePath.APP_LOG_PATH;
			File dir = new File(file);
			if (!TextUtils.isEmpty(dir.getPath())) {
				if (!dir.exists())
					dir.mkdir();
			}
			LogUtil.loge("getLogPath", " - " + file);
		} else {
			file = SDCARD_IS_UNMOUTED;
		}
		return file;
	}

	/** 
	 * 获取附件目录
	 * @return
	 */
	public static String getAttachmentPath() {
		String file;
		if (isSDCardExist()) {
			file = getRootPath() + FilePath.APP_ATTACHMENT_PATH;
			File dir = new File(file);
			if (!TextUtils.isEmpty(dir.getPath())) {
				if (!dir.exists())
					dir.mkdir();
			}
			LogUtil.loge("getAttachmentPath", " - " + file);
		} else {
			file = SDCARD_IS_UNMOUTED;
		}
		return file;
	}

	/** 
	 * 获取录音文件目录
	 * @return
	 */
	public static String getAudioPath() {
		String file;
		if (isSDCardExist()) {
			file = getRootPath() + FilePath.APP_AUDIO_PATH;
			File dir = new File(file);
			if (!TextUtils.isEmpty(dir.getPath())) {
				if (!dir.exists())
					dir.mkdir();
			}
		} else {
			file = SDCARD_IS_UNMOUTED;
		}
		return file;
	}

	/** 
	 * 获取图片目录
	 * @return
	 */
	public static String getImagePath() {
		String file;
		if (isSDCardExist()) {
			file = getRootPath() + FilePath.APP_IMAGE_PATH;
			File dir = new File(file);
			if (!TextUtils.isEmpty(dir.getPath())) {
				if (!dir.exists())
					dir.mkdir();
			}
		} else {
			file = SDCARD_IS_UNMOUTED;
		}
		return file;
	}
	
	/** 
	 * 删除SD上的图片
	 * @param filePath
	 * @return
	 */
	public static boolean deletePicture(String filePath){
		boolean isDeleted=false;
		// Returns false when storage is not mounted, the file is absent or the delete fails.
		// filePath must be non-null, since the File constructor throws on null.
		if (isSDCardExist()) {
			File  file = new File(filePath);
			if (file.exists()) {
				isDeleted = file.delete();
			} 
		}
		return isDeleted;
	}

}
