/*
 * Runs the registration screen for a ticket-checking terminal. It collects a server address and
 * terminal number, stores them, and registers the device with the server before opening the main
 * page. onCreate skips the screen when the stored "login" flag is already true; otherwise it
 * requests permissions. initView then fills the fields from stored preferences, and onCumClickView
 * wires up the buttons. The address can also come from a QR scan, which returns through
 * onActivityResult, or from the settings dialog. A successful deviceRegist stores the login flag,
 * device number, id and optional token in SpFile, so later launches go straight to
 * JMGMainActivity.
 */
package com.dravevel.jx_check_new.check;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.jmg.JMGMainActivity;
import com.dravevel.jx_check_new.util.CallDataBack;
import com.dravevel.jx_check_new.util.Code;
import com.dravevel.jx_check_new.util.CustomClickListener;
import com.dravevel.jx_check_new.util.DeviceUtil;
import com.dravevel.jx_check_new.util.PhoneUtils;
import com.dravevel.jx_check_new.util.SpFile;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONObject;
import org.xutils.common.Callback;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends Activity {
    private TextView tv_vesioncode;
    private EditText etName;
    private EditText etPwd;
    private EditText etCode;
    private ImageView ivPwd;
    private ImageView ivCode;
    private EditText etAddress;
    private EditText tvDevice;
    /**
     * Lowercase text of the captcha image now on screen; it is reassigned every time a new bitmap
     * is drawn so the two stay matched.
     */
    private String curCode = "";
    /**
     * True while the password is shown as plain text; ivPwd flips it together with the icon and
     * the transformation method.
     */
    private boolean isPedSeen = false;
    private CheckBox checkBox;
    private X5WebViewProgressDialog progressDialog;
    private CheckBox cb_jiami;

    /**
     * hasPermissions in requestPermisson is true only when all five are granted, and only then
     * does that path call setDeviceNumber.
     */
    String[] perms = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        progressDialog = new X5WebViewProgressDialog(this);

        // Only a successful registration in login() sets "login" to true. A registered device
        // therefore leaves at once, though initView and onCumClickView below still run before the
        // activity finishes.
        if (SpFile.getBoolean("login")) {
            startActivity();
            finish();
        } else {
            requestPermisson();
        }
        initView();
        onCumClickView();
        initDevice();
    }

    /**
     * 初始化设备扫码数据回调
     */
    private DeviceUtil deviceUtil = null;

    /**
     * Scan results are applied only while the stored "cur" value is "LoginActivity", which
     * onResume writes. A result that arrives while another screen is current is ignored, and an
     * empty result leaves the address field unchanged.
     */
    private void initDevice() {
        deviceUtil = new DeviceUtil(this, new CallDataBack() {
            @Override
            public void result(String result) {
                if (SpFile.getString("cur").equals("LoginActivity")) {
                    Log.e("scan_LoginActivity", result);
                    if (!result.equals("")) {
                        etAddress.setText(result);
                    }

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // deviceUtil stays null unless initDevice has run, so the release call is guarded.
        if (deviceUtil != null) {
            deviceUtil.ondestory();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The DeviceUtil callback compares against this value to decide whether a scan belongs to
        // this screen.
        SpFile.putString("cur", "LoginActivity");//当前activity位置

    }

    //启动主页面
    private void startActivity() {
        // Only opens the main page; each caller calls finish() itself so this screen is not kept
        // on the back stack.
        startActivity(new Intent(this, JMGMainActivity.class));
    }

    private void initView() {
        tv_vesioncode = findViewById(R.id.tv_vesioncode);
        ivCode = findViewById(R.id.iv_code);
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        etCode = findViewById(R.id.et_code);
        ivPwd = findViewById(R.id.iv_pwd);
        tv_vesioncode.setText("版本号:" + PackageUtils.getVersionName(this));
        ivCode.setImageBitmap(Code.getInstance().createBitmap());
        // getCode is read after createBitmap so curCode holds the text of the image just set.
        curCode = Code.getInstance().getCode().toLowerCase();
        etAddress = findViewById(R.id.dialog_setting_content);

        tvDevice = findViewById(R.id.dialog_setting_device);
        // Must run after tvDevice is looked up, because it writes into that field.
        setDeviceNumber();
        checkBox = findViewById(R.id.cb_check);
        cb_jiami = findViewById(R.id.cb_jiami);

        // The address saved by the login button through ShareCookie.saveIp is shown again on the
        // next visit.
        etAddress.setText(ShareCookie.getIp());
        checkBox.setChecked(SpFile.getBoolean("check"));
        cb_jiami.setChecked(SpFile.getBoolean(SpFile.KEY_GUOMI));

        // The "guomi" preference is written on every toggle, without waiting for the login button.
        cb_jiami.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpFile.putBoolean(SpFile.KEY_GUOMI, isChecked);
            }
        });

    }

    private void setDeviceNumber() {
        //终端号
        try {
            // "device_number" stays empty until login() stores it after a successful registration,
            // so the IMEI is used until then. Any exception, for example while reading the IMEI,
            // is printed and leaves the field as it was.
            if (SpFile.getString("device_number").equals("")) {
                tvDevice.setText(PhoneUtils.getIMEI(this));
            } else {
                tvDevice.setText(SpFile.getString("device_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // getContents is null when the scan is cancelled, so the current address is kept.
        if (result.getContents() != null) {
            etAddress.setText(result.getContents());
        }
    }

    //注册
    private void login(String device) {
        progressDialog.show();

        WebServiceImpl webservice = new WebServiceImpl();
        webservice.deviceRegist(device, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Dismissed before parsing, so a malformed reply that lands in the catch does
                    // not leave the dialog open; the catch says the registration failed.
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(result);
                    if (json.getString("errcode").equals("00000")) {
                        SpFile.putString("device_number", device);
                        SpFile.putString("id", json.getJSONObject("data").getString("rct_id"));
                        SpFile.putBoolean("login", true);
                        if (json.getJSONObject("data").has("token")) {
                            SpFile.putString("token", json.getJSONObject("data").getString("token"));
                        }

                        Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                        startActivity();
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, json.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "授权失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                // Returning false declines the cached response, so only the network result reaches
                // onSuccess.
                return false;
            }
        });
    }

    //点击事件
    private void onCumClickView() {
        findViewById(R.id.tv_login).setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both inputs are trimmed. Only the address is checked for emptiness here, so an
                // empty terminal number is still sent to deviceRegist.
                String addr = etAddress.getText().toString().trim();
                String deviceNum = tvDevice.getText().toString().trim();
                if (addr.equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入检票地址", Toast.LENGTH_SHORT).show();
                } else {
                    //登录-首页
                    MyApplication.getAppContext().device = deviceNum;
                    MyApplication.getAppContext().serviceIP = addr;
                    ShareCookie.saveDevice(deviceNum);
                    ShareCookie.saveIp(addr);
                    SpFile.putString("url", addr + (checkBox.isChecked() ? "/CHttpServer" : ""));
                    SpFile.putString("site", "");
                    login(deviceNum);
                }
            }
        });

        findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the current serviceIP. The device number from the
                // callback is saved unconditionally, before any check on the server address.
                SettingDialog settingDialog = new SettingDialog(MyApplication.getAppContext().serviceIP,LoginActivity.this, new SettingDialog.onHttpCallBack() {
                    @Override
                    public void onClick(String serverIp, String deviceNum, String voice, boolean check) {
                        try {
                            MyApplication.getAppContext().device = deviceNum;
                            ShareCookie.saveDevice(deviceNum);
                            // An empty server IP leaves serviceIP, "check" and "url" untouched and
                            // only shows a warning. An empty device number has already been saved
                            // and only triggers a warning.
                            if (!serverIp.equals("")) {
                                MyApplication.getAppContext().serviceIP = serverIp;
                                if (check) {
                                    SpFile.putBoolean("check", true);
                                    SpFile.putString("url", "http://" + serverIp + "/CHttpServer");
                                } else {
                                    SpFile.putBoolean("check", false);
                                    SpFile.putString("url", "http://" + serverIp);
                                }
                                if (deviceNum.equals("")) {
                                    Toast.makeText(LoginActivity.this, "终端地址未配置", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(LoginActivity.this, "检票地址未配置", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancle() {

                    }
                });
            }
        });

        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the image and the expected text together, keeping curCode in step with
                // what is shown.
                ivCode.setImageBitmap(Code.getInstance().createBitmap());
                curCode = Code.getInstance().getCode().toLowerCase();
            }
        });
        ivPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden state uses PasswordTransformationMethod; visible state uses
                // HideReturnsTransformationMethod, which shows the characters as typed.
                if (isPedSeen) {
                    isPedSeen = false;
                    ivPwd.setImageResource(R.mipmap.passwordin);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isPedSeen = true;
                    ivPwd.setImageResource(R.mipmap.passwordout);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        //二维码触发扫码
        findViewById(R.id.iv_login_san).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts any barcode format from camera 0, with no beep or saved image and a
                // locked orientation. The scanned text comes back through onActivityResult into
                // the address field.
                IntentIntegrator intentIntegrator = new IntentIntegrator(LoginActivity.this);
                intentIntegrator.setCaptureActivity(CaptureActivity.class);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                intentIntegrator.setPrompt("");
                intentIntegrator.setCameraId(0);
                intentIntegrator.setBeepEnabled(false);
                intentIntegrator.setBarcodeImageEnabled(false);
                intentIntegrator.setOrientationLocked(true);

                intentIntegrator.initiateScan();
            }
        });

    }

    //升级新版本检测
    private void updateVesion() {
        // Sends the current version name and builds an UpdateDialog from the JSON reply. Network
        // errors are ignored silently.
        WebServiceImpl webService = new WebServiceImpl();
        webService.update(PackageUtils.getVersionName(this), new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("updateVersion", result);
                    JSONObject json = new JSONObject(result);
                    new UpdateDialog(LoginActivity.this, json);
                } catch (Exception e) {
                    // An exception whose message is "无需更新" is treated as "already up to date" and
                    // returns without logging; any other failure is printed.
                    if ("无需更新".equals(e.getMessage())) {
                        return;
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first read in initView may have missed the IMEI without the permissions.
        if (EasyPermissions.hasPermissions(this, perms)) {
            setDeviceNumber();
        }
    }

    //权限请求
    private void requestPermisson() {
        // Only when every entry in perms is already granted is the terminal number filled in here.
        // Otherwise a request is issued with request code 0 and the rationale text shown to the
        // user.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission
            setDeviceNumber();

        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "应用需要权限请允许", 0, perms);
        }
    }
}
