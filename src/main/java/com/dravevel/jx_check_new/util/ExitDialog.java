/*
 * Shows a centered confirmation dialog with a message and cancel and confirm buttons. Confirm
 * dismisses the dialog and then runs the caller's onHttpCallBack. All state is static, so a new
 * ExitDialog replaces the content, activity and dialog used by the one before.
 * dissmissNoticeDialog acts on whichever dialog was created last.
 */
package com.dravevel.jx_check_new.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;

public class ExitDialog {
    private static Dialog mWaitingDialog;
    private static TextView text;
    private static String content;
    private static TextView cancle;
    private static TextView sure;
    private static Activity activity;
    private static TextView text_msg;

    /**
     * Sets the static content and activity that showNoticeDialog reads, then shows the dialog at
     * once.
     */
    public ExitDialog(String content, Activity activity, onHttpCallBack callBack) {
        this.content = content;
        this.activity = activity;
        showNoticeDialog(callBack);
    }

    public static void showNoticeDialog(onHttpCallBack callBack) {
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_exit, null);
        AnimationUtil.enterAnimation(view);

        //加载Dialog布局文件
        text = view.findViewById(R.id.dialog_notice_content);
        text_msg = view.findViewById(R.id.dialog_notice_msg);
        cancle = view.findViewById(R.id.dialog_notice_cancle);
        sure = view.findViewById(R.id.dialog_notice_sure);
        // The text view is hidden just below, so the message reaches the user only through
        // text_msg.
        if (content.equals("终端IP无效")) {
            text.setText("请检查终端IP");
        }
        text.setVisibility(View.GONE);
        text_msg.setText(content);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitingDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the callback may open another dialog without
                // this one still on screen.
                mWaitingDialog.dismiss();
                callBack.onClick();
            }
        });

        //弹出对话框
        mWaitingDialog.setContentView(view);
        //点击屏幕的时候不取消，点击返回键的时候取消
        Window dialogWindow = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.gravity = Gravity.CENTER;
        // Width is 80% of the screen, for example 1080 px gives 864. Height follows the layout.
        lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的0.8
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.setCancelable(true);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * Must be called only after a dialog has been shown. Before that mWaitingDialog is null.
     */
    public static void dissmissNoticeDialog() {
        if (mWaitingDialog.isShowing()) mWaitingDialog.dismiss();
    }

    public interface onHttpCallBack {
        void onClick();
    }
}
