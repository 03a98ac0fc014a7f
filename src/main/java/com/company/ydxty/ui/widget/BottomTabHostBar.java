/*
 * Bottom bar view that inflates a four-button layout into itself and reports taps to one
 * registered listener as zero-based tab indexes. Both constructors run the same setup, which looks
 * up the four text views by id and routes their clicks back to this view. onClick then maps btn1
 * to btn4 onto indexes 0 to 3, and does nothing while no listener is set.
 */
package com.company.ydxty.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.ydxty.R;

@SuppressLint("NewApi")
public class BottomTabHostBar extends LinearLayout implements View.OnClickListener {
	private TextView btn1;
	private TextView btn2;
	private TextView btn3;
	private TextView btn4;

	private OnTabChangeListener mOnTabChangeListener;

	public BottomTabHostBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public BottomTabHostBar(Context context) {
		super(context);
		setupView(context);
	}

	private void setupView(Context context) {
		// Passing true attaches the inflated children to this bar, so the findViewById calls below
		// can find them. The layout must contain all four ids, or setOnClickListener is called on
		// null.
		LayoutInflater.from(context).inflate(R.layout.common_bottombar, this,
				true);
		btn1 = (TextView) findViewById(R.id.btn1);
		btn2 = (TextView) findViewById(R.id.btn2);
		btn3 = (TextView) findViewById(R.id.btn3);
		btn4 = (TextView) findViewById(R.id.btn4);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);

	}

	/**
	 * Replaces any earlier listener; passing null turns tab events off.
	 */
	public void setOnTabChangeListener(OnTabChangeListener mOnTabChangeListener) {
		this.mOnTabChangeListener = mOnTabChangeListener;
	}

	@Override
	public void onClick(View v) {
		// Clicks from views other than the four buttons match no branch and are ignored.
		if (v.getId() == R.id.btn1) {
			if (mOnTabChangeListener != null) {
				mOnTabChangeListener.onTabChange(0);
			}

		} else if (v.getId() == R.id.btn2) {
			if (mOnTabChangeListener != null) {
				mOnTabChangeListener.onTabChange(1);
			}

		} else if (v.getId() == R.id.btn3) {
			if (mOnTabChangeListener != null) {
				mOnTabChangeListener.onTabChange(2);
			}
		} else if (v.getId() == R.id.btn4) {
			if (mOnTabChangeListener != null) {
				mOnTabChangeListener.onTabChange(3);
			}
		}
	}

	public interface OnTabChangeListener {

		public void onTabChange(int index);
	}


}
