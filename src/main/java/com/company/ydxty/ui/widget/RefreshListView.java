/*
 * Runs a pull-to-refresh header through four states. DONE hides the header with a negative top
 * padding equal to its height, PULL and RELEASE follow the finger, and REFRESHING shows the whole
 * header with a spinning loader. onRefreshComplete or the cancel icon returns it to DONE.
 * onTouchEvent decides the state changes and calls the listener once per release, while setState
 * updates the header views to match.
 */
package com.company.ydxty.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.ydxty.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView。列表在顶部时下拉出头部，拉过头部高度后松开即调用 OnRefreshListener.onRefresh，
 * 数据加载完后调用 onRefreshComplete 收起头部。头部不可点击，不占列表的点击位置。
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View mHeader;
	private ImageView mArrow, mLoading, mCancel;
	private TextView mTitle, mTime;
	private int mHeaderHeight;
	private int mState = DONE;
	private boolean mTracking;
	private float mStartY;
	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = LayoutInflater.from(context).inflate(R.layout.include_pull_to_refreshing_header, this, false);
		mArrow = (ImageView) mHeader.findViewById(R.id.refreshing_header_iv_arrow);
		mLoading = (ImageView) mHeader.findViewById(R.id.refreshing_header_iv_loading);
		mCancel = (ImageView) mHeader.findViewById(R.id.refreshing_header_iv_cancel);
		mTitle = (TextView) mHeader.findViewById(R.id.refreshing_header_htv_title);
		mTime = (TextView) mHeader.findViewById(R.id.refreshing_header_htv_time);
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshComplete();
			}
		});
		// The header is measured before it is attached, with no size limits, so its natural height
		// is known both for hiding it and for the release threshold.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setState(DONE);
		// The header is not selectable, and as the first child it is what
		// getFirstVisiblePosition() == 0 detects.
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束时调用；不在刷新中时什么也不做 */
	public void onRefreshComplete() {
		if (mState != REFRESHING)
			return;
		mTime.setText(getContext().getString(R.string.pull_to_refresh_date,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		mTime.setVisibility(View.VISIBLE);
		setState(DONE);
	}

	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// The arrow flips 180 degrees once the pull passes the header height.
		mArrow.setRotation(state == RELEASE ? 180 : 0);
		mLoading.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mCancel.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(800);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			mLoading.startAnimation(rotate);
			mTitle.setText(R.string.pull_to_refresh_refreshing_label);
			mHeader.setPadding(0, 0, 0, 0);
		} else {
			mLoading.clearAnimation();
			mTitle.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			// PULL keeps the padding onTouchEvent has just set; only DONE snaps the header back
			// out of view.
			if (state == DONE)
				mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start in a gesture that begins at the top of the list or reaches it
			// later.
			mTracking = getFirstVisiblePosition() == 0;
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// During a refresh, moves go straight to the list, so it scrolls normally and the
			// header stays open.
			if (mState == REFRESHING)
				break;
			if (!mTracking && getFirstVisiblePosition() == 0) {
				mTracking = true;
				mStartY = ev.getY();
			}
			// The header follows half the finger distance. With a 120 px header, a 200 px drag
			// gives pull 100, padding -20 and PULL; a 240 px drag gives pull 120 and RELEASE.
			int pull = (int) (ev.getY() - mStartY) / 2;
			if (mTracking && pull > 0) {
				mHeader.setPadding(0, pull - mHeaderHeight, 0, 0);
				setState(pull >= mHeaderHeight ? RELEASE : PULL);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			// Dragging back above the start point cancels a pull.
			if (mState != DONE)
				setState(DONE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			// Only a release past the threshold refreshes. Without a listener the header still
			// stays in REFRESHING until onRefreshComplete or the cancel icon.
			if (mState == RELEASE) {
				setState(REFRESHING);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh();
			} else if (mState == PULL) {
				setState(DONE);
			} else {
				break;
			}
			// 下拉过的手势不能再当作点击列表项
			ev.setAction(MotionEvent.ACTION_CANCEL);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
