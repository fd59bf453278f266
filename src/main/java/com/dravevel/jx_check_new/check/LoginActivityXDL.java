/*
 * Registers this device with a ticket-checking server before opening the main screen, and skips
 * straight to MainActivityHttpNewInterfaceXDL when a saved "login" flag says registration already
 * succeeded. Otherwise it asks for camera and phone-state permissions, wires the login and
 * settings buttons, fills the form from saved values and listens for scanner broadcasts that write
 * into the address field. The login button saves the address and device id to the application
 * object, ShareCookie and SpFile, builds the base "url", then calls deviceRegist. An errcode of
 * "00000" saves the returned id, sets the login flag and moves on.
 */
package com.dravevel.jx_check_new.check;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.util.Code;
import com.dravevel.jx_check_new.util.CustomClickListener;
import com.dravevel.jx_check_new.util.PhoneUtils;
import com.dravevel.jx_check_new.util.SpFile;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class LoginActivityXDL extends Activity {


    private EditText etAddress, etCode, etName, etPwd;
    private TextView tvDevice, tv_vesioncode;
    private String curCode = "";
    /**
     * Starts false to match the masked password field and flips on each tap of ivPwd.
     */
    private boolean isPedSeen = false;
    private ImageView ivCode, ivPwd;
    private X5WebViewProgressDialog progressDialog;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        progressDialog = new X5WebViewProgressDialog(this);
        // finish() does not return, so the rest of onCreate still runs, including initView and the
        // receiver registration that onDestroy undoes.
        if (SpFile.getBoolean("login")) {
            startActivity(new Intent(this, MainActivityHttpNewInterfaceXDL.class));
            finish();
        } else {
            try {
                // Failures are only logged, so startup continues to view setup.
                requestPermisson();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.tv_login).setOnClickListener(new CustomClickListener() {
            @Override
            public void onSingleClick(View v) {
                String address = etAddress.getText().toString().trim();
                String device = tvDevice.getText().toString().trim();
                // Only the address is required; an empty device id, for example when the IMEI
                // could not be read, still goes on to login.
                if (address.equals("")) {
                    Toast.makeText(LoginActivityXDL.this, "请输入检票地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // These values are stored before the request, so they persist even if registration
                // fails.
                MyApplication.getAppContext().device = device;
                MyApplication.getAppContext().serviceIP = address;
                ShareCookie.saveDevice(device);
                ShareCookie.saveIp(address);
                SpFile.putString("url", "http://" + address + (checkBox.isChecked() ? "/CHttpServer" : ""));
                SpFile.putString("site","");
                login(device);
            }
        });


        findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with the current serviceIP; the voice value it returns is
                // not used here.
                new SettingDialog(MyApplication.getAppContext().serviceIP, LoginActivityXDL.this, new SettingDialog.onHttpCallBack() {
                    @Override
                    public void onClick(String ipAddress, String deviceAddress, String voice, boolean isCHttp) {
                        try {
                            // The device id is saved even when empty, before the address is
                            // checked.
                            MyApplication.getAppContext().device = deviceAddress;
                            ShareCookie.saveDevice(deviceAddress); //终端地址
                            // An empty address leaves serviceIP, "check" and "url" unchanged and
                            // only shows a message.
                            if (ipAddress.equals("")) {
                                Toast.makeText(LoginActivityXDL.this, "检票地址未配置", Toast.LENGTH_SHORT).show();
                            } else {
                                MyApplication.getAppContext().serviceIP = ipAddress;
                                // "check" is read back into the checkbox by initView on the next
                                // start.
                                if (isCHttp) {
                                    SpFile.putBoolean("check", true);
                                    SpFile.putString("url", "http://" + ipAddress + "/CHttpServer");
                                } else {
                                    SpFile.putBoolean("check", false);
                                    SpFile.putString("url", "http://" + ipAddress);
                                }
                                // An empty device only warns; the address settings above are
                                // already saved.
                                if (deviceAddress.equals("")) {
                                    Toast.makeText(LoginActivityXDL.this, "终端地址未配置", Toast.LENGTH_SHORT).show();
                                }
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
        // Views are bound after requestPermisson; the permission result arrives later through
        // onRequestPermissionsResult, by which time tvDevice is set.
        initView();

        initBrocast();
    }

    private void initBrocast() {
        IntentFilter filter = new IntentFilter("nlscan.action.SCANNER_RESULT");
        registerReceiver(mReceiver, filter);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("SCAN_BARCODE1");
            String barcodeStr = intent.getStringExtra("SCAN_BARCODE2");
            int barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
            String state = intent.getStringExtra("SCAN_STATE");
            // Only the "ok" state copies SCAN_BARCODE1 into the address field; other states just
            // log both barcode extras.
            if ("ok".equals(state)) {
                Log.e("result", result + ":" + barcodeStr);
                etAddress.setText(result);
            } else {
                Log.e("error", result + ":" + barcodeStr);
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver is assigned when the activity is constructed, so this undoes the registration
        // made in initBrocast.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    private void initView() {
        tv_vesioncode = findViewById(R.id.tv_vesioncode);
        ivCode = findViewById(R.id.iv_code);
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        etCode = findViewById(R.id.et_code);
        ivPwd = findViewById(R.id.iv_pwd);
        tv_vesioncode.setText("版本号:" + PackageUtils.getVersionName(this));
        // curCode is read after createBitmap and lowercased; tapping the image repeats both steps.
        ivCode.setImageBitmap(Code.getInstance().createBitmap());
        curCode = Code.getInstance().getCode().toLowerCase();
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivCode.setImageBitmap(Code.getInstance().createBitmap());
                curCode = Code.getInstance().getCode().toLowerCase();
            }
        });
        ivPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles between masked and plain-text input and swaps the icon to
                // match.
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
        etAddress = findViewById(R.id.dialog_setting_content);
        tvDevice = findViewById(R.id.dialog_setting_device);
        try {
            // If reading the IMEI throws, for example before READ_PHONE_STATE is granted, the
            // error is logged and doNext tries again after a grant.
            tvDevice.setText(PhoneUtils.getIMEI(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkBox = findViewById(R.id.cb_check);

        // The last saved ip and "check" flag prefill the form.
        etAddress.setText(ShareCookie.getIp());
        checkBox.setChecked(SpFile.getBoolean("check"));


        findViewById(R.id.iv_login_san).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0://获取摄像头数据
                // Request 0 expects a "number" extra from a camera screen; only a non-empty value
                // replaces the address.
                String number = data.getStringExtra("number");
                if (!number.equals(""))
                    etAddress.setText(number);
                break;
            case 1212:
                if (data != null) {
                    data.getExtras();
                }
                break;
        }
    }

    /**
     * 登录
     */
    private void login(String device) {
        // The dialog is dismissed in onSuccess or onError.
        progressDialog.show();
        WebServiceImpl service = new WebServiceImpl();
        service.deviceRegist(device, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to trust a cached result, so the network
                // response still reaches onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    progressDialog.dismiss();
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("errcode");
                    // Any other errcode shows errmsg and keeps the user here. Malformed JSON or a
                    // missing field falls to the catch and shows a generic failure message.
                    if (code.equals("00000")) {
                        JSONObject data = obj.getJSONObject("data");
                        // The registered id is taken from data.rct_id and kept in SpFile under
                        // "id"; the login flag is stored only once the id is.
                        SpFile.putString("id", data.getString("rct_id"));
                        SpFile.putBoolean("login", true);
                        Toast.makeText(LoginActivityXDL.this, "授权成功", Toast.LENGTH_SHORT).show();
                        // The saved flag makes onCreate skip this screen on later launches.
                        startActivity(new Intent(LoginActivityXDL.this, MainActivityHttpNewInterfaceXDL.class));
                        finish();
                    } else {
                        Toast.makeText(LoginActivityXDL.this, obj.getString("errmsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivityXDL.this, "授权失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressDialog.dismiss();
                // A network failure is reported as an address problem.
                Toast.makeText(LoginActivityXDL.this, "请检查检票地址", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 版本更新
     */
    private void updateVesion() {
        new WebServiceImpl().update(PackageUtils.getVersionName(this), new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("updateVersion", result);
                    JSONObject obj = new JSONObject(result);
                    // The response JSON is handed straight to UpdateDialog.
                    new UpdateDialog(LoginActivityXDL.this, obj);
                } catch (Exception e) {
                    // An exception carrying exactly this message is ignored; any other is only
                    // logged.
                    if ("无需更新".equals(e.getMessage())) {

                    } else {
                        e.printStackTrace();
                    }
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
        });
    }

    //权限申请
    private void requestPermisson() {
        // Runtime permission checks exist only from API 23; older versions grant permissions at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否已经授予了我们需要的权限，因为用户可能会拒绝
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
            // Both requests share code 1. If both permissions are missing, doNext calls this
            // method again after a grant, so whichever is still missing is requested then.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is routed to doNext regardless of its request code.
        doNext(requestCode, grantResults);
    }

    //返回权限值
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == 1) {
            // the result arrays are empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first result is checked. A grant re-runs requestPermisson for whatever
                // is still missing, so camera and phone state can be granted one after the other;
                // a denial ends the chain.
                requestPermisson();
            }
            try {
                // The device id is refreshed after every result, granted or not, since
                // READ_PHONE_STATE may just have been allowed.
                tvDevice.setText(PhoneUtils.getIMEI(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
