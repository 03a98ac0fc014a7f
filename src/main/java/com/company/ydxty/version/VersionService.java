/*
 * A bound service: a client gets the instance through VersionBinder, calls setActivity, then
 * getVersion. VersionTask parses the reply, and if the server's versionCode is higher than the
 * installed one, a dialog appears on the stored activity. Accepting calls download, which posts a
 * progress notification and copies the package on a background thread, then opens the installer.
 * isDownloading keeps a second accept from starting a second copy.
 */
package com.company.ydxty.version;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.company.ydxty.AsyncReqTask;
import com.company.ydxty.R;
import com.company.ydxty.http.HttpConstants;
import com.company.ydxty.http.HttpResponseCode;
import com.company.ydxty.http.business.ContentProvider;
import com.company.ydxty.http.domain.BaseReq;
import com.company.ydxty.http.domain.BaseRes;
import com.company.ydxty.http.domain.VersionReq;
import com.company.ydxty.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 版本检查：向服务器取最新版本（updateAppVersion），比本应用的 versionCode 新时在 activity 上询问，
 * 确认后在通知栏显示进度下载安装包，下载完打开安装界面。已是最新版本或请求失败时不提示。
 */
public class VersionService extends Service {

	/**
	 * Every progress update uses the same id, so each notify replaces the entry instead of adding
	 * one.
	 */
	private static final int NOTIFY_ID = 1001;
	private static final String CHANNEL_ID = "download";

	private final IBinder binder = new VersionBinder();

	/**
	 * Must be set before the reply is handled, or no dialog appears.
	 */
	private Activity activity;

	/**
	 * Set when a copy starts and cleared in the worker's finally block, whether the copy succeeds
	 * or fails.
	 */
	private boolean isDownloading;

	public class VersionBinder extends Binder {
		public VersionService getService() {
			return VersionService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** 用来显示更新对话框的界面 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void getVersion() {
		VersionReq req = new VersionReq();
		req.setSysType("1");
		new VersionTask().execute(req);
	}

	class VersionTask extends AsyncReqTask {

		@Override
		protected BaseRes doRequest(BaseReq req) {
			return ContentProvider.getInstance(getApplicationContext()).getVersion((VersionReq) req);
		}

		@Override
		protected void handleResponse(BaseRes response) {
			try {
				// <resp><code/><desc/><versionCode/><versionName/><url/></resp>，值在第一个属性里
				String versionCode = null, versionName = null, url = null;
				InputStream is = new ByteArrayInputStream(response.getXml().getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					if (event == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if ("code".equals(name)) {
							response.setCode(parser.getAttributeValue(0));
						} else if ("desc".equals(name)) {
							response.setDesc(parser.getAttributeValue(0));
						} else if ("versionCode".equals(name)) {
							versionCode = parser.getAttributeValue(0);
						} else if ("versionName".equals(name)) {
							versionName = parser.getAttributeValue(0);
						} else if ("url".equals(name)) {
							url = parser.getAttributeValue(0);
						}
					}
					event = parser.next();
				}
				int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				LogUtil.logd(VersionService.class, "server version " + versionCode + ", app " + current);
				// A missing or non-numeric versionCode throws here and is logged like any parse
				// error, so the user sees nothing. Example: server 12 against installed 11 shows
				// the dialog, while 11 against 11 does not.
				if (HttpResponseCode.SUCCESS.equals(response.getCode()) && url != null
						&& Integer.parseInt(versionCode.trim()) > current) {
					showUpdateDialog(versionName, url);
				}
			} catch (Exception e) {
				LogUtil.loge(VersionService.class, LogUtil.getStackTrace(e));
			}
		}
	}

	private void showUpdateDialog(String versionName, final String url) {
		// An activity that is gone or finishing cannot host the dialog, so the update offer is
		// skipped.
		if (activity == null || activity.isFinishing())
			return;
		final Dialog dialog = new Dialog(activity, R.style.BaseDialog);
		dialog.setContentView(R.layout.common_dialog_generic);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText("版本更新");
		((TextView) dialog.findViewById(R.id.tvMessage)).setText("发现新版本" + versionName + "，是否立即下载更新？");
		Button ok = (Button) dialog.findViewById(R.id.btnButton1);
		ok.setText("立即更新");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first; download returns at once because the copy runs on
				// its own thread.
				dialog.dismiss();
				download(url);
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.btnButton2);
		cancel.setText("以后再说");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	private void download(final String url) {
		if (isDownloading)
			return;
		isDownloading = true;
		final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		// API 26 and later need a channel before anything can be posted on it; calling this again
		// on a later download is allowed.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		final RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification);
		views.setTextViewText(R.id.notification_title, getString(R.string.app_name) + " 正在下载");
		views.setProgressBar(R.id.ProgressBar01, 100, 0, false);
		views.setTextViewText(R.id.notification_value, "0%");
		// Ongoing keeps the user from swiping the progress entry away while the copy runs.
		builder.setSmallIcon(R.drawable.downloading).setContent(views).setOngoing(true);
		nm.notify(NOTIFY_ID, builder.build());

		// Falls back to internal storage when there is no external files directory; the fixed file
		// name means each download overwrites the last one.
		File dir = getExternalFilesDir(null);
		if (dir == null)
			dir = getFilesDir();
		final File file = new File(dir, getPackageName() + ".apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(HttpConstants.CONNECT_TIME_OUT);
					conn.setReadTimeout(HttpConstants.READ_TIME_OUT);
					// getContentLength gives -1 when the server sends no length, and progress then
					// stays at 0%.
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long count = 0;
					int len, last = 0;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						count += len;
						int progress = total > 0 ? (int) (count * 100 / total) : 0;
						// A repost happens only when the whole percent changes, so at most about
						// 100 times. With total 2,000,000, the first repost comes after 20,000
						// bytes.
						if (progress != last) {
							last = progress;
							views.setProgressBar(R.id.ProgressBar01, 100, progress, false);
							views.setTextViewText(R.id.notification_value, progress + "%");
							nm.notify(NOTIFY_ID, builder.build());
						}
					}
					os.close();
					is.close();
					conn.disconnect();
					// On success the progress entry is removed. On failure it stays, retitled and
					// no longer ongoing, so the user can swipe it away.
					nm.cancel(NOTIFY_ID);
				} catch (Exception e) {
					LogUtil.loge(VersionService.class, LogUtil.getStackTrace(e));
					views.setTextViewText(R.id.notification_title, "下载失败");
					builder.setOngoing(false);
					nm.notify(NOTIFY_ID, builder.build());
					// The finally block still clears isDownloading before this return completes,
					// and the installer is not opened.
					return;
				} finally {
					isDownloading = false;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// A service has no task of its own, so starting an activity from it needs
				// NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (Exception e) {
					LogUtil.loge(VersionService.class, LogUtil.getStackTrace(e));
				}
			}
		}.start();
	}
}
