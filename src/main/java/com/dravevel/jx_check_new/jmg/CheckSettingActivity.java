/*
 * Settings screen for the check app. On creation it saves "CheckSettingActivity" under the "cur"
 * key and shows the app version name prefixed with "V". It wires four clickable views: one opens
 * RecordActivity, one logs out after a confirmation dialog, one starts a barcode scan, and one
 * closes the screen. Every resume calls WebServiceImpl.updateVersion. A finished scan comes back
 * through onActivityResult, where text that looks like an APK address opens an UpdateDialog and
 * any other text shows a format error toast.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.check.UpdateDialog;
import com.dravevel.jx_check_new.http.WebServiceImpl;
import com.dravevel.jx_check_new.util.CustomClickListener;
import com.dravevel.jx_check_new.util.ExitDialog;
import com.dravevel.jx_check_new.check.PackageUtils;
import com.dravevel.jx_check_new.util.SpFile;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 设置界面
 */
public class CheckSettingActivity extends Activity {

    private TextView tv_mine_ordersearche,tv_mine_version,tv_mine_versionname;
    private Button btn_loginout;
    private RelativeLayout iv_sua_back;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_setting);
        SpFile.putString("cur",
                "CheckSettingActivity");
        // initView must run before the next line, because tv_mine_versionname stays null until
        // findViewById assigns it.
        initView();
        // For example, a version name of 1.2.0 is shown as "V1.2.0".
        tv_mine_versionname.setText("V"+ PackageUtils.getVersionName(CheckSettingActivity.this));
    }

    private void initView() {
        tv_mine_ordersearche = findViewById(R.id.tv_mine_ordersearche);
        btn_loginout = findViewById(R.id.btn_loginout);
        tv_mine_version = findViewById(R.id.tv_mine_version);
        tv_mine_versionname = findViewById(R.id.tv_mine_versionname);
        iv_sua_back = findViewById(R.id.iv_sua_back);
        tv_mine_ordersearche.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Intent intent = new Intent(CheckSettingActivity.this, RecordActivity.class);
                startActivity(intent);
            }
        });
        btn_loginout.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Logout happens only inside the dialog's onClick callback, so closing the dialog
                // any other way leaves the stored login state as it is.
                new ExitDialog("确定要退出系统?", CheckSettingActivity.this, new ExitDialog.onHttpCallBack() {
                    @Override
                    public void onClick() {
                        // Clearing the login flag and the saved site before starting LoginActivity
                        // means the stored state already shows a logged-out user when the login
                        // screen opens.
                        SpFile.putBoolean("login", false);
                        SpFile.putString("site", "");
                        Intent intent = new Intent(CheckSettingActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the current
                        // task, so Back from the login screen cannot return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // RESULT_FIRST_USER lets an activity that started this one for a result
                        // tell logout apart from plain back navigation, which gives
                        // RESULT_CANCELED.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                });
            }
        });

        tv_mine_version.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // initiateScan only starts the scanner; the scanned text comes back later through
                // onActivityResult below.
                IntentIntegrator intentIntegrator = new IntentIntegrator(CheckSettingActivity.this);
                intentIntegrator.setCaptureActivity(CaptureActivity.class);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                intentIntegrator.setPrompt("");// 自定义文字
                intentIntegrator.setCameraId(0);// 前置或后置摄像头
                intentIntegrator.setBeepEnabled(false);// 扫描成功的声音提示
                intentIntegrator.setBarcodeImageEnabled(false);// 是否保存图片
                intentIntegrator.setOrientationLocked(true);
                intentIntegrator.initiateScan();
            }
        });

        iv_sua_back.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // This runs on the first resume after onCreate and again each time the user comes back
        // from the scanner, RecordActivity or another app.
        WebServiceImpl.updateVersion(this);
    }

    /**
     * 更新版本升级
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null when requestCode is not the integrator's request code,
        // so results from any other activity are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (null != result) {
            // Contents are null when the scan is cancelled, and in that case no dialog or toast is
            // shown.
            if (null != result.getContents()) {
                // This is only a substring test: "http" and ".apk" must both appear somewhere in
                // the text, in any order. Text with only one of them gets the toast.
                if (result.getContents().contains("http") && result.getContents().contains(".apk")) {
                    new UpdateDialog(this, "检测到新版本，是否更新？", result.getContents());
                } else {
                    Toast.makeText(this, "格式不正确！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
