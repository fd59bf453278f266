/*
 * Wraps one spinner dialog that a touch outside cannot cancel; show and dismiss check isShowing
 * first, so calling either twice in a row does nothing the second time.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.dravevel.jx_check_new.R;

/**
 * 网络请求等待框
 */
public class X5WebViewProgressDialog {
    private Dialog mWaitingDialog;

    public X5WebViewProgressDialog(Activity activity) {
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        mWaitingDialog.setContentView(new ProgressBar(activity));
        mWaitingDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    public void dismiss() {
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
