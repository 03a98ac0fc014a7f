/*
 * Keeps a clear icon in the right compound-drawable slot only while the field is focused and not
 * empty. Text changes and focus changes both recheck this rule, and lifting a finger over the icon
 * empties the field.
 */
package com.company.ydxty.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.company.ydxty.R;

/**
 * 有输入且获得焦点时在右侧显示删除图标，点击图标清空内容。
 */
public class EditTextWithDel extends EditText {

	private Drawable mDelete;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDelete = getResources().getDrawable(R.drawable.editdel_delete);
		// setCompoundDrawables draws with the drawable's own bounds, so without this the icon
		// would have zero size.
		mDelete.setBounds(0, 0, mDelete.getIntrinsicWidth(), mDelete.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDeleteVisible();
			}
		});
		setDeleteVisible();
	}

	private void setDeleteVisible() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? mDelete : null;
		// Index 2 is the right slot; the other three slots are passed back untouched, and nothing
		// is reset when the slot already holds the wanted value.
		if (drawables[2] != right)
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setDeleteVisible();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == mDelete
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			// Clearing fires afterTextChanged, which sees length 0 and removes the icon; the event
			// still goes to super for normal touch handling.
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
