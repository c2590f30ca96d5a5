/*
 * Wraps a translucent loading Dialog that shows one message line, either a fixed waiting text or
 * the text passed to the constructor. The constructors only create the dialog. showDialog or
 * initDialog inflates the view, locks cancelling and shows it, so setText needs one of those calls
 * first.
 */
package com.evtatec.project.app59;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomLoading {

	private TextView msg_init;
	private Dialog dialog;
	private Context context;
	private String down_msg = "数据请求中,请稍后...";

	/**
	 * Dismisses the dialog if it is cancelled.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	};

	public CustomLoading(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.cdialog);
		dialog.setOnCancelListener(onCancelListener);
	}

	public CustomLoading(Context context, String msg) {
		this.context = context;
		down_msg = msg;
		dialog = new Dialog(context, R.style.cdialog);
		dialog.setOnCancelListener(onCancelListener);
	}

	@SuppressLint("NewApi")
	public void initDialog() {
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.progressbar, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Window alpha 0.7 makes the whole dialog 70% opaque.
		lp.alpha = 0.7f; 
		dialog.getWindow().setAttributes(lp);
		msg_init = (TextView) dialog.findViewById(R.id.down_msg);
		// A null message from the second constructor leaves the layout's own text in place.
		if (down_msg != null)
			msg_init.setText(down_msg);
		dialog.show();
	}

	public void setProgress(long progressValue) {
	}

	public void setText(String string) {
		msg_init.setText(string);
	}

	public void showDialog() {
		initDialog();
	}

	public void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
