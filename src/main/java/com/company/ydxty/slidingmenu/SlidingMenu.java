/*
 * Left-hand sliding menu built from two full-size FrameLayout layers: the menu layer is added
 * first so it draws underneath, and the content layer on top is shifted right through
 * translationX. One openness value, mOpen from 0 to 1, drives everything: setOpen turns it into
 * both layers' offsets, the menu's visibility and a redraw, and dispatchDraw paints the fade and
 * shadow from the content's current offset. showMenu, showContent and toggle animate mOpen, while
 * the touch handlers follow horizontal drags and settle to the nearer end on release.
 */
package com.company.ydxty.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 左侧滑动菜单：菜单视图在下，内容视图在上，打开时内容向右平移，露出 behindOffset 宽的内容。
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_MARGIN = 0;

	/** 边缘拖动区域的宽度（dp） */
	private static final int MARGIN_THRESHOLD = 48;

	private FrameLayout mBehind;
	private FrameLayout mAbove;

	/**
	 * Width of content left visible when open; the slide distance is the view width minus this.
	 */
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	/**
	 * Fraction of the slide distance the menu layer travels; at 0 it stays put, at 1 it moves with
	 * the content.
	 */
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private final Paint mFadePaint = new Paint();

	/** 0 为内容全显，1 为菜单全开 */
	private float mOpen;
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;

	/**
	 * Pixels a finger must move horizontally before a drag starts; mMargin is the left-edge strip
	 * in pixels, e.g. 48dp is 144 at density 3.
	 */
	private int mTouchSlop;
	private int mMargin;
	/**
	 * Touch-down position and the openness at that moment; a drag is measured relative to both.
	 */
	private float mDownX, mDownY, mStartOpen;
	/**
	 * mCanDrag means the down landed where a drag may start; mDragging means the move has passed
	 * the slop and is mostly horizontal.
	 */
	private boolean mCanDrag, mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Hidden while fully closed so it is neither drawn nor touchable under the content;
		// setOpen switches it.
		mBehind.setVisibility(View.INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (MARGIN_THRESHOLD * getResources().getDisplayMetrics().density);
		mFadePaint.setColor(Color.BLACK);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		setMenu(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view, android.view.ViewGroup.LayoutParams params) {
		mBehind.removeAllViews();
		mBehind.addView(view, params);
	}

	/** 只支持 LEFT */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** 右侧菜单的阴影；只有左菜单，所以不用 */
	public void setSecondaryShadowDrawable(int resId) {
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		// The flag changes at once, before the animation ends, so isMenuShowing and the touch
		// handling already see the target state.
		mMenuShowing = true;
		animateTo(1);
	}

	public void showContent() {
		mMenuShowing = false;
		animateTo(0);
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	private int getMenuWidth() {
		// Slide distance in pixels, never negative; e.g. width 1080 with offset 180 gives 900.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void animateTo(float target) {
		// Cancelling stops the previous animator's updates from fighting the new one.
		if (mAnimator != null)
			mAnimator.cancel();
		// Before the first layout there is no width, so the value is set directly and onLayout
		// applies it once one exists.
		if (getWidth() == 0) {
			setOpen(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpen, target);
		// Duration scales with the distance left: from 0.4 to 1 takes 150 ms, a full swing 250 ms.
		mAnimator.setDuration((long) (250 * Math.abs(target - mOpen)));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpen((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOpen(float open) {
		mOpen = open;
		int width = getMenuWidth();
		mAbove.setTranslationX(open * width);
		// The menu starts (1 - open) * width * scale to the left and reaches 0 when fully open;
		// with scale 0.25 and width 900 it begins at -225.
		mBehind.setTranslationX((open - 1) * width * mBehindScrollScale);
		mBehind.setVisibility(open > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-applies the same openness so the offsets follow a new width after a resize.
		setOpen(mOpen);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) mAbove.getTranslationX();
		// Nothing to paint while the content covers the whole view.
		if (left <= 0)
			return;
		if (mFadeEnabled) {
			// Darkens the exposed menu as it closes: degree 0.35 at openness 0.5 gives alpha 44,
			// and fully open gives 0.
			mFadePaint.setAlpha((int) (mFadeDegree * 255 * (1 - mOpen)));
			canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			// The shadow sits just left of the content's edge, over the menu.
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	private void onDown(MotionEvent ev) {
		// A touch stops any running animation so the drag starts from the current position.
		if (mAnimator != null)
			mAnimator.cancel();
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOpen = mOpen;
		mDragging = false;
		// When closed, a drag may start anywhere unless the touch mode is margin, in which case
		// only within mMargin of the left edge.
		if (mMenuShowing)
			// 菜单打开时，点击或拖动露出的内容都交给菜单处理
			mCanDrag = mDownX >= mAbove.getTranslationX();
		else
			mCanDrag = mTouchModeAbove != TOUCHMODE_MARGIN || mDownX < mMargin;
	}

	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// Once set, mDragging stays true until release; requiring more horizontal than vertical
		// movement leaves vertical scrolling to the content.
		if (mCanDrag && !mDragging && Math.abs(dx) > mTouchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - mDownY))
			mDragging = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// With the menu open, a down on the content is taken from the children so a tap can
			// close the menu; onTouchEvent then gets the same down and repeats onDown with
			// identical values.
			return mMenuShowing && mCanDrag;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			// Once a drag is recognised, the rest of the gesture is taken from the child.
			return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// Claiming the down only when a drag may start lets the gesture go elsewhere
			// otherwise.
			return mCanDrag;
		case MotionEvent.ACTION_MOVE:
			checkDrag(ev);
			if (mDragging && getMenuWidth() > 0) {
				// Openness follows the finger: starting at 1 with width 900, a move of 450 px to
				// the left gives 0.5; the result is clamped to 0..1.
				float open = mStartOpen + (ev.getX() - mDownX) / getMenuWidth();
				setOpen(Math.max(0, Math.min(1, open)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released past halfway opens; a drag ending at 0.5 or less, or a plain tap while
			// open, closes; a tap while closed changes nothing.
			if (mDragging && mOpen > 0.5f)
				showMenu();
			else if (mDragging || mMenuShowing)
				showContent();
			mDragging = false;
			return true;
		}
		return false;
	}
}
