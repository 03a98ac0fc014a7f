/*
 * Inflates the common_loading_dialog layout under the BaseDialog style and keeps its tvMessage
 * view, so the text can be changed while the dialog is up.
 */
package com.company.ydxty;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Spinner with a line of text, for requests in progress.
 */
public class LoadingDialog extends Dialog {

	private TextView message;

	public LoadingDialog(Context context, String text) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_loading_dialog);
		message = (TextView) findViewById(R.id.tvMessage);
		setText(text);
	}

	/**
	 * Works at any time after construction, since the constructor always sets message first.
	 */
	public void setText(String text) {
		message.setText(text);
	}
}
