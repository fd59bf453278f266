/*
 * Shows an update prompt and, on confirm, downloads an APK and opens it in the system installer.
 * The JSON constructor compares the reply's version with the installed versionName, throws when
 * they match, and uses a generated message when AppUpdateInfo is empty. The other constructor
 * shows the given message and url directly. Both end in showDialog, which builds the dialog, wires
 * both buttons and sizes the window. The download callback moves back to the UI thread before it
 * starts the install activity.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.util.Common;
import com.dravevel.jx_check_new.util.CustomClickListener;

import org.json.JSONObject;

/**
 * 版本更新提示框: confirm downloads the APK and hands it to the system installer.
 */
public class UpdateDialog {
    private Dialog mWaitingDialog;
    private Activity activity;

    /**
     * Takes the version reply (version, url, AppUpdateInfo). The same version as the installed
     * one throws "无需更新", which the callers treat as up to date.
     */
    public UpdateDialog(Activity activity, JSONObject json) throws Exception {
        String version = json.getString("version");
        // Only equality is checked, so any different version string, older or newer, leads to the
        // prompt.
        if (version.equals(PackageUtils.getVersionName(activity))) {
            throw new Exception("无需更新");
        }
        String msg = json.optString("AppUpdateInfo");
        // optString yields an empty string when the key is missing, so a missing and an empty
        // AppUpdateInfo both get the default text.
        if (msg.equals("")) {
            msg = "检测到新版本 " + version + " ，是否更新？";
        }
        // activity must be set before showDialog, which inflates the views and builds the dialog
        // from it.
        this.activity = activity;
        showDialog(msg, json.getString("url"));
    }

    public UpdateDialog(Activity activity, String message, String url) {
        this.activity = activity;
        showDialog(message, url);
    }

    private void showDialog(String message, final String url) {
        mWaitingDialog = new Dialog(activity, R.style.progress_dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_notice, null);
        mWaitingDialog.setContentView(view);
        ((TextView) view.findViewById(R.id.dialog_notice_content)).setText("版本更新");
        ((TextView) view.findViewById(R.id.dialog_notice_msg)).setText(message);
        view.findViewById(R.id.dialog_notice_cancle).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mWaitingDialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_notice_sure).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                mWaitingDialog.dismiss();
                Toast.makeText(activity, "正在下载新版本...", Toast.LENGTH_SHORT).show();
                // Each download gets its own name, because fileApkDownload hands on a file that
                // already exists instead of downloading it again.
                Common.fileApkDownload(url, "jx_check_new_" + System.currentTimeMillis(), file -> activity.runOnUiThread(() -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".fileprovider", so it must match the
                    // provider declared for the app.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // NEW_TASK lets the installer start as its own task, and the read grant lets
                    // it open the content uri.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                }));
            }
        });
        Window dialogWindow = mWaitingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay();
        lp.gravity = Gravity.CENTER;
        // The dialog takes 80% of the display width, e.g. 864 px on a 1080 px wide screen.
        lp.width = (int) (d.getWidth() * 0.8);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.show();
    }
}
