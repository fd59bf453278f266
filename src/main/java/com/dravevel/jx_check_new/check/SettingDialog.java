/*
 * Shows a centred settings dialog with three text fields and a checkbox, prefilled from SpFile and
 * from MyApplication's voice host, and hands the edited values to onHttpCallBack when confirmed.
 * As in NoticeDialog, the constructor keeps content and activity in static fields and builds the
 * dialog straight away. Nothing is saved here, so storing the values is left to the callback.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.util.SpFile;

public class SettingDialog {
    private static Dialog mWaitingDialog;
    private static String content;
    private static Activity activity;
    private static EditText text, device, voice;
    private static TextView cancle, sure;
    private static CheckBox cb_check;

    public SettingDialog(String content, Activity activity, SettingDialog.onHttpCallBack callBack) {
        this.content = content;
        this.activity = activity;
        showNoticeDialog(callBack);
    }

    public interface onHttpCallBack {
        void onClick(String ip, String device, String voice,boolean check);

        void onCancle();
    }

    public static void showNoticeDialog(SettingDialog.onHttpCallBack callBack) {
        // Unlike NoticeDialog, a dialog that is already showing is not dismissed first; the static
        // field simply moves to the new one.
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(
                R.layout.dialog_setting, null);
        mWaitingDialog.setContentView(view);
        text = view.findViewById(R.id.dialog_setting_content);
        device = view.findViewById(R.id.dialog_setting_device);
        voice = view.findViewById(R.id.dialog_setting_voice);
        cancle = view.findViewById(R.id.dialog_setting_cancle);
        sure = view.findViewById(R.id.dialog_setting_sure);
        cb_check = view.findViewById(R.id.cb_check);

        cb_check.setChecked(SpFile.getBoolean("check"));

        // The first field shows content, while the device field is filled from the stored "ip"
        // value.
        text.setText(content);
        device.setText(SpFile.getString("ip"));
        voice.setText(MyApplication.getAppContext().voice);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitingDialog.dismiss();
                callBack.onCancle();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWaitingDialog.dismiss();
                // Each text value is trimmed, so "  abc " reaches the callback as "abc"; the first
                // argument comes from the content field and the second from the device field.
                callBack.onClick(text.getText().toString().trim(), device.getText().toString().trim(), voice.getText().toString().trim(),cb_check.isChecked());
            }
        });
        Window dialogWindow = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.gravity = Gravity.CENTER; // 设置提示框的位置
        // 80% of the display width, truncated, so a 720-pixel screen gives 576.
        lp.width = (int) (d.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.setCancelable(true); // 响应返回按钮
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * Expects showNoticeDialog to have run first, since mWaitingDialog is dereferenced without a
     * check.
     */
    public static void dissmissNoticeDialog() {
        if (mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
