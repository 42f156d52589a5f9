/*
 * Keeps at most one alert dialog and one progress dialog in static fields, shared by all callers.
 * init supplies the string resource ids for the OK and Cancel buttons and the title, so it should
 * run before showDialog. Every showDialog call first removes any dialog already showing, progress
 * dialog included, then builds a new non-cancelable one. The Context passed in must be an
 * Activity, because both show methods cast it to check isFinishing.
 */
package org.ralravo.wow.Lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogTools {
    private static AlertDialog.Builder dialog;
    private static AlertDialog mDialog = null;
    private static Object lock = new Object();

    /**
     * Zero means unset; only the title is skipped when zero, while the button ids are passed to
     * the builder as they are.
     */
    private static int btnOKStringId = 0;
    private static int btnCancelStringId = 0;
    private static int titleId = 0;


    public static final int T_INFO = 110;
    public static final int T_CONFIRM = 130;


    private static boolean isDialogShow = false;

    private static ProgressDialog mProcessDialog;
    /**
     * Prevents stacking progress dialogs: showProcessDialog does nothing while this is true.
     */
    private static boolean isProgressShow = false;//progressDialog显示标记

    public static void init(int OkId, int cancelId, int _titleId) {
        btnOKStringId = OkId;
        btnCancelStringId = cancelId;
        titleId = _titleId;
    }

    public static void showDialog(Context context, int msgType, int msgId, DialogInterface.OnClickListener callback) {
        String msgContent = null;
        msgContent = context.getString(msgId);
        showDialog(context, msgType, msgContent, callback);
    }

    /**
     * Any msgType other than T_CONFIRM, unknown values included, gets a single OK button. With
     * T_CONFIRM the same callback handles both buttons and must tell them apart by the button
     * argument it receives.
     */
    public static void showDialog(Context context, int msgType, String msgContent, DialogInterface.OnClickListener callback) {
        int btnType = 1;
        removeDialog();
        // The lock keeps dialog, mDialog and isDialogShow consistent with removeDialog.
        synchronized (lock) {

            dialog = new AlertDialog.Builder(context);
            switch (msgType) {
                case T_INFO:
                    btnType = 1;
                    break;
                case T_CONFIRM:
                    btnType = 2;
                    break;
            }
            if (msgContent != null) {
                dialog.setMessage(msgContent);
            }
            if (titleId != 0) {
                dialog.setTitle(titleId);
            }
            if (btnType == 1) {
                dialog.setPositiveButton(btnOKStringId, callback);
            } else {
                dialog.setPositiveButton(btnOKStringId, callback);
                dialog.setNegativeButton(btnCancelStringId, callback);
            }
            dialog.setCancelable(false);
            // Showing a window for a finishing Activity fails, so in that case the builder is
            // discarded and nothing is shown.
            if (!((Activity) context).isFinishing()) {
                mDialog = dialog.show();
                isDialogShow = true;
            }else{
                mDialog=null;
                dialog=null;
            }
        }
    }

    public static void showProcessDialog(Context context) {
        showProcessDialog(context, true);
    }

    /**
     * With isModal false the dialog keeps ProgressDialog's default of being cancelable.
     */
    public static void showProcessDialog(Context context, boolean isModal) {
        if (isProgressShow != true) {
            if (!((Activity) context).isFinishing()) {
                mProcessDialog = new ProgressDialog(context);
                mProcessDialog.setMessage("正在处理,请稍等...");
                mProcessDialog.setIndeterminate(true);
                if (isModal) {
                    mProcessDialog.setCancelable(false);
                }
                mProcessDialog.show();
                isProgressShow = true;
            }else{
                isProgressShow=false;
                mProcessDialog=null;
            }
        }
    }


    public static void dismissProcessDialog() {
        // The flag is cleared only when a dialog was actually showing and got dismissed.
        if (isProgressShow == true && mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            isProgressShow = false;
        }
    }

    /**
     * The progress dialog is dismissed outside the lock; only the alert dialog state is guarded by
     * it.
     */
    public static void removeDialog() {
        dismissProcessDialog();
        synchronized (lock) {
            if (isDialogShow && mDialog != null && mDialog.isShowing()) {
                    LogFile.v("mDialog.isShowing():"+mDialog.isShowing());
                    mDialog.dismiss();
                    mDialog = null;
                    isDialogShow = false;
            }
        }
    }
}
