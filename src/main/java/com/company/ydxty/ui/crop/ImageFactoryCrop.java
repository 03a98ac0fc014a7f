/*
 * Crop helper that decodes a picture downsampled for display and shows it through an image matrix
 * that fits it into the overlay view, keeping a square crop rectangle in bitmap pixels. The
 * overlay maps that rectangle through the same matrix to draw the mask and outline, and converts
 * finger moves back into bitmap pixels to shift it. init must run before cropAndSave; until a
 * picture decodes, drawing, dragging and cropping do nothing.
 */
package com.company.ydxty.ui.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.company.ydxty.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picture in R.id.ivCrop of the given view (a ViewGroup) under a square crop frame that
 * the user drags, and crops the picture to that frame.
 */
public class ImageFactoryCrop {

	private ImageView imageView;
	private CropFrame frame;
	private String path;
	private Bitmap bitmap;
	/** The frame in bitmap pixels. */
	private RectF cropRect;
	/** Bitmap pixels to view pixels, fitted and centred. */
	private Matrix matrix = new Matrix();

	public ImageFactoryCrop(Activity activity, View contentRootView) {
		imageView = (ImageView) contentRootView.findViewById(R.id.ivCrop);
		// The overlay is added over the whole root so it covers the image and receives the
		// touches.
		frame = new CropFrame(activity);
		((ViewGroup) contentRootView).addView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Loads the picture at path, scaled down by powers of two while it stays at least
	 * width x height, with the frame a centred square of 80% of its shorter side.
	 */
	public void init(String path, int width, int height) {
		this.path = path;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles the sample size while the next halving still covers the target: 4000x3000 for
		// 800x600 goes to 2, then 4 (1000x750), and stops before 8 because 500 < 800.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		// For a 1000x750 bitmap the side is 600, placed at left 200 and top 75.
		float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8F;
		float left = (bitmap.getWidth() - side) / 2;
		float top = (bitmap.getHeight() - side) / 2;
		cropRect = new RectF(left, top, left + side, top + side);
		imageView.setImageBitmap(bitmap);
		// Does nothing until the overlay has a size; onSizeChanged calls fit again at that point,
		// so the order of init and layout doesn't matter.
		fit();
	}

	/**
	 * Crops the picture to the frame, writes the crop as JPEG over the picture's file and
	 * returns it; null when no picture was loaded.
	 */
	public Bitmap cropAndSave() {
		if (bitmap == null) {
			return null;
		}
		// Coordinates are truncated to whole pixels; dragging keeps the rectangle inside the
		// bitmap, so the region stays within its bounds.
		Bitmap crop = Bitmap.createBitmap(bitmap, (int) cropRect.left, (int) cropRect.top,
				(int) cropRect.width(), (int) cropRect.height());
		FileOutputStream out = null;
		try {
			// Overwrites the source file at full JPEG quality; a write failure is only printed,
			// and the crop is still returned.
			out = new FileOutputStream(path);
			crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return crop;
	}

	private void fit() {
		if (bitmap == null || frame.getWidth() == 0) {
			return;
		}
		// Scales the whole bitmap uniformly into the overlay's size and centres it, so one matrix
		// positions both the image and the frame.
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, frame.getWidth(), frame.getHeight()), Matrix.ScaleToFit.CENTER);
		// The MATRIX scale type makes the ImageView use this matrix instead of its own scaling.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(matrix);
		frame.invalidate();
	}

	private class CropFrame extends View {

		private Paint paint = new Paint();
		private float lastX, lastY;

		public CropFrame(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			fit();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (cropRect == null) {
				return;
			}
			RectF r = new RectF();
			// Converts the bitmap-space rectangle to view coordinates, then masks the four bands
			// around it.
			matrix.mapRect(r, cropRect);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.viewfinder_mask));
			canvas.drawRect(0, 0, getWidth(), r.top, paint);
			canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, r.top, r.left, r.bottom, paint);
			canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(getResources().getColor(R.color.viewfinder_frame));
			canvas.drawRect(r, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (cropRect == null) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Uniform scale from bitmap to view pixels; dividing by it turns finger moves into
				// bitmap pixels, e.g. at 0.5 a 10 px move shifts the rectangle 20.
				float scale = matrix.mapRadius(1);
				float dx = (event.getX() - lastX) / scale;
				float dy = (event.getY() - lastY) / scale;
				// The frame stays inside the picture.
				dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
				dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
				cropRect.offset(dx, dy);
				invalidate();
			}
			// Updated on every event, down included, so the first move is measured from the touch
			// point; returning true keeps later moves coming.
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	}
}
