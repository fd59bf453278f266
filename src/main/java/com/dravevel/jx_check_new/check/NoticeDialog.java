/*
 * Shows a centred confirm/cancel dialog whose message is the given content and reports the chosen
 * button through onHttpCallBack. The constructor stores content and activity in static fields and
 * calls showNoticeDialog at once, so only one notice dialog exists at a time, and a new one
 * dismisses any that is still showing.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.util.CustomClickListener;

public class NoticeDialog {
    private static Dialog mWaitingDialog;
    private static String content;
    private static Activity activity;
    private static TextView text,  cancle, sure,text_msg;

    public NoticeDialog(String content, Activity activity,onHttpCallBack callBack) {
        this.content = content;
        this.activity = activity;
        showNoticeDialog(callBack);
    }

    public interface onHttpCallBack {
        void onClick();
        void onCancle();
    }

    /**
     * Requires a dialog to have been shown already, since mWaitingDialog is read without a null
     * check.
     */
    public void dissmissdialog() {
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    public static void showNoticeDialog(onHttpCallBack callBack) {
        if (mWaitingDialog != null&&mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(
                R.layout.dialog_notice, null);
        mWaitingDialog.setContentView(view);
        text =  view.findViewById(R.id.dialog_notice_content);
        text_msg = view.findViewById(R.id.dialog_notice_msg);
        cancle = view.findViewById(R.id.dialog_notice_cancle);
        sure = view.findViewById(R.id.dialog_notice_sure);
        // Only this exact message swaps the title text; any other content keeps the layout's own
        // title.
        if(content.equals("终端IP无效")){
            text.setText("请检查终端IP");
        }
        text_msg.setText(content);
        cancle.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Dismissing before the callback lets the callback open another notice dialog
                // without this handler then closing it.
                mWaitingDialog.dismiss();
                callBack.onCancle();
            }
        });

        sure.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mWaitingDialog.dismiss();
                callBack.onClick();
            }
        });
        Window dialogWindow = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.gravity = Gravity.CENTER; // 设置提示框的位置
        // Width is 80% of the display width, truncated: a 1080-pixel screen gives 864.
        lp.width = (int) (d.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        mWaitingDialog.setCanceledOnTouchOutside(false);
        // Back closes the dialog without calling onCancle, since no cancel listener is set;
        // touches outside are ignored.
        mWaitingDialog.setCancelable(true); // 响应返回按钮
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }
    public static void dissmissNoticeDialog() {
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
