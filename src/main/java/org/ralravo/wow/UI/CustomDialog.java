/*
 * Shows and hides one shared, centred loading dialog through static calls. startProgressDialog
 * builds it from a layout and style on first use and puts the message in its text view.
 * stopProgressDialog dismisses it and clears the shared field, so the next start builds a fresh
 * one.
 */
package org.ralravo.wow.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import org.ralravo.wow.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int dialogStyle) {
		super(context, dialogStyle);
	}

	/**
	 * The single dialog shared by every caller; null means none is open.
	 */
	private static CustomDialog customProgressDialog = null;

	private static CustomDialog createDialog(Context context) {
		customProgressDialog = new CustomDialog(context, R.style.MyDialogStyle);
		customProgressDialog.setContentView(R.layout.uc_custom_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
	}

	/**
	 * 设置显示内容
	 */
	private CustomDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.id_tv_loadingmsg);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}

	/**
	 * 显示等待提示消息
	 */
	public static void startProgressDialog(Context context, String dialogMsg) {
		// The message is set only when the dialog is created, so a second start call before stop
		// shows the old text again.
		if (customProgressDialog == null) {
			customProgressDialog = createDialog(context);
			customProgressDialog.setMessage(dialogMsg);
		}
		customProgressDialog.show();
	}

	/**
	 * 停止隐藏等待提示消息
	 */
	public static void stopProgressDialog() {
		// The field is cleared even if dismiss throws (its window already gone), so the next start
		// call makes a new dialog on its own screen.
		if (customProgressDialog != null) {
			try {
				customProgressDialog.dismiss();
			} catch (Exception e) {
			}
			customProgressDialog = null;
		}
	}
}
