/*
 * Opens the camera on resume and releases it on pause, and starts the preview only once both the
 * camera and the preview surface exist. Each preview frame goes to decode, and the first frame
 * that yields QR text is returned to the caller and ends the activity.
 */
package com.company.ydxty.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.company.ydxty.BaseActivity;
import com.company.ydxty.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * Reads a QR code from the camera preview and returns its text as "code" with RESULT_OK.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Surface callbacks and onResume can come in either order, and this flag lets whichever comes
	 * second start the preview.
	 */
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();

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
		super.setContentView(R.layout.act_capture);
		super.setTopLabel("扫一扫");
		super.setLeftButtonImage(R.drawable.zk_nav_back_selector);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping so no frame arrives for a released camera;
			// nulling the field lets the next onResume open it again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open throws when the camera is busy or unavailable, and returns null when
			// there is no back-facing camera; either way the screen closes.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			makeText("无法打开相机");
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only where the device lists it, because setParameters rejects
		// unsupported values.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// Only the on-screen preview is rotated for portrait; the frames passed to onPreviewFrame
		// keep the sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			// The callback is cleared first so later frames cannot set the result again before
			// finish takes effect.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("code", text));
			finish();
		}
	}

	/**
	 * Decodes one preview frame (NV21: its luminance plane comes first); null when it holds no
	 * readable QR code. A QR code reads in any rotation, so the frame is not turned upright.
	 */
	String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
					false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Clears any state left from this frame so every attempt starts fresh on the shared
			// reader.
			reader.reset();
		}
	}
}
