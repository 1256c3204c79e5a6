/*
 * Wraps a styled Dialog as a yes/no alert with a title, a cancel view and a submit view, and
 * guards show and dismiss against a missing or finishing Activity. The constructor builds the
 * dialog and wires both buttons, and submit runs the callback from setDialogCallback before
 * dismissing.
 */
package com.jalnofen.www.alertdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnofen.www.R;
import com.jalnofen.www.utils.CommonUtils;

import java.lang.ref.WeakReference;

public class MyAlertDialog {

	public interface DialogCallBack {
		public void dialogDo();
	}

	DialogCallBack dialogcallback;
	Activity context;
	View bgview;
	Dialog dialog;
	TextView title, cancel, submit;

	public MyAlertDialog(Activity context) {
		this.context = context;
		this.dialog = new Dialog(context, R.style.dialog);
		// Neither the back key nor an outside touch closes it; only the two buttons or code do.
		this.dialog.setCancelable(false);
		this.dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_alert);
		bgview = dialog.findViewById(R.id.bg);
		title = (TextView) dialog.findViewById(R.id.dialog_title);
		cancel = (TextView) dialog.findViewById(R.id.dialog_cancel);
		submit = (TextView) dialog.findViewById(R.id.dialog_submit);

		// On tablets the background is forced to 450 by 200 and the texts to 18 and 16; the sizes
		// go straight into layout params, so they are in pixels.
		if (CommonUtils.isTablet()) {
			FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) bgview.getLayoutParams();
			bgParams.width = 450;// 控件的宽强制设成450
			bgParams.height = 200;
			bgview.setLayoutParams(bgParams);
			title.setTextSize(18);
			cancel.setTextSize(16);
			submit.setTextSize(16);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The callback is invoked without a check, so setDialogCallback must be called
				// before submit can be tapped.
				dialogcallback.dialogDo();
				dismiss();

			}
		});

	}

	public void setDialogCallback(DialogCallBack dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void show() {
		// Nothing is shown when the Activity is null or already finishing.
		if (!isLiving(context)) {
			return;
		}
		if (dialog != null) {
			dialog.show();
		}
	}

	public static boolean isLiving(Activity activity) {
		return !(activity == null || activity.isFinishing());
	}

	/**
	 * Unlike dismiss, hide keeps the dialog for a later show and skips the Activity check.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		// Dismisses only a showing dialog whose Activity is still alive; the WeakReference is
		// built on the spot around the context field, which itself stays a strong reference.
		if (dialog != null && dialog.isShowing() && isExist_Living(new WeakReference<Activity>(context))) {
			dialog.dismiss();
		}
	}

	private static boolean isExist_Living(WeakReference<Activity> activity) {
		if (activity != null) {
			Activity act = activity.get();
			return act != null && !act.isFinishing();
		} else {
			return false;
		}
	}

	public void setTitle(String titleText) {
		title.setText(titleText);
	}

	public void setSubmitText(String titleText) {
		submit.setText(titleText);
	}

	public void setCancelText(String titleText) {
		cancel.setText(titleText);
	}

	public void hideCancel() {
		cancel.setVisibility(View.GONE);
	}
}
