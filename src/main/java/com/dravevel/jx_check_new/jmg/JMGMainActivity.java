/*
 * Ticket-check home screen. Ticket codes come from a hardware reader (through DeviceUtil and
 * handlerDevice), from the ZXing camera scanner, or from two manual-entry dialogs, and every path
 * ends in check_ticket. check_ticket sends the code to padCheckTicket and, depending on the reply,
 * opens HexiaoActivity or HexiaoNoinreturnActivity, shows an error notice with a sound, or sends
 * the user back to login. The SpFile key "cur" is shared state: reader results are handled only
 * while it reads "JMGMainActivity", it is switched to "CaptureActivity" before the camera opens,
 * and onResume restores it. clickId keeps the last button pressed, so a later intent carrying
 * "next" can replay that action.
 */
package com.dravevel.jx_check_new.jmg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.check.MainActivityHttpNewInterfaceXDL;
import com.dravevel.jx_check_new.check.NoticeDialog;
import com.dravevel.jx_check_new.check.PlayingMusicServices;
import com.dravevel.jx_check_new.check.X5WebViewProgressDialog;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.util.CallDataBack;
import com.dravevel.jx_check_new.util.DeviceUtil;
import com.dravevel.jx_check_new.util.ExitDialog;
import com.dravevel.jx_check_new.util.IDUtils;
import com.dravevel.jx_check_new.util.SpFile;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class JMGMainActivity extends Activity implements View.OnClickListener {

    private ImageView iv_record, iv_exit_app;
    private LinearLayout ll_heyan, ll_ts, ll_check;
    private ImageView iv_setting;

    /**
     * Set only by the exit dialog; when it is true, onDestroy ends the whole process instead of
     * just closing this screen.
     */
    private boolean shouldExitApp = false;

    /**
     * Holds codes passed to check_ticket. Each call adds one entry; onError removes a matching
     * entry at once, and onSuccess removes one two seconds after handling the reply.
     */
    private ArrayList<String> data_card = new ArrayList<>();

    /**
     * "1" means the camera scanner is the current mode. The manual dialogs set it to "0", and
     * goScanActivity opens the camera only while it is "1".
     */
    private String scanMode = "1";
    private X5WebViewProgressDialog progressDialog;
    /**
     * Id of the last clicked view. The no-argument onClick() switches on it, so
     * checkAndTriggerScan can repeat the last action without a View.
     */
    private int clickId = 0;

    private final WebServiceImpl webService = new WebServiceImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_jmg);
        // Marks this screen as the one that handles reader input; handlerDevice drops results
        // unless this key matches.
        SpFile.putString("cur", "JMGMainActivity");
        initView();
        com.dravevel.jx_check_new.http.WebServiceImpl.updateVersion(this);
        initDialog();
        // Each reader result is wrapped in a Message and handed to handlerDevice, which was
        // created with the main thread's looper.
        deviceUtil = new DeviceUtil(this, new CallDataBack() {
            @Override
            public void result(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                handlerDevice.sendMessage(msg);
            }
        });
    }

    private DeviceUtil deviceUtil;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, so checkAndTriggerScan sees its "next"
        // extra instead of the extra from the intent that first started the activity.
        setIntent(intent);
        checkAndTriggerScan();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the reader before the optional System.exit below.
        deviceUtil.ondestory();
        if (shouldExitApp) {
            System.exit(0);
        }
    }

    private void initView() {
        progressDialog = new X5WebViewProgressDialog(this);
        iv_record = findViewById(R.id.iv_record);
        iv_exit_app = findViewById(R.id.iv_exit_app);

        ll_heyan = findViewById(R.id.ll_heyan);
        ll_ts = findViewById(R.id.ll_ts);
        ll_check = findViewById(R.id.ll_check);
        iv_setting = findViewById(R.id.iv_setting);

        iv_setting.setOnClickListener(this);
        iv_exit_app.setOnClickListener(this);
        iv_record.setOnClickListener(this);
        ll_heyan.setOnClickListener(this);
        ll_check.setOnClickListener(this);
        ll_ts.setOnClickListener(this);
    }

    // ----------- 扫描逻辑 -----------
    @Override
    protected void onResume() {
        super.onResume();
        // Restored here because goScanActivity and other screens overwrite "cur", and reader
        // results are ignored until this runs. checkAndTriggerScan runs here and in onNewIntent,
        // but it removes the extra on first use, so the replay fires once.
        SpFile.putString("cur", "JMGMainActivity");
        checkAndTriggerScan();
    }

    /**
     * Runs on the main looper. Empty results are dropped. A string that IDUtils accepts as an ID
     * number is upper-cased and checked as "IC"; anything else goes unchanged as "TICKET".
     */
    Handler handlerDevice = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = msg.obj.toString();
            // Ignores reader input while another screen has claimed "cur", for example while the
            // camera scanner is open.
            if (SpFile.getString("cur").equals("JMGMainActivity")) {
                Log.e("scan_JMGMainActivity", data);
                if (!data.equals("")) {
                    if (IDUtils.isIDNumber(data)) {
                        String code = data.toUpperCase();
                        check_ticket(code, "IC");
                    } else {
                        check_ticket(data, "TICKET");
                    }
                }

            }
        }


    };

    NoticeDialog noticeDialog;

    /**
     * Builds a NoticeDialog with the message. Confirming it claims "cur" for the scanner and calls
     * goScanActivity, which opens the camera only if scanMode is still "1".
     */
    private void notice(String str) {
        noticeDialog = new NoticeDialog(str, this, new NoticeDialog.onHttpCallBack() {
            @Override
            public void onClick() {
                SpFile.putString("cur", "CaptureActivity");
                goScanActivity();
            }

            @Override
            public void onCancle() {

            }
        });
    }


    /**
     * Launches the ZXing capture screen for all barcode formats on camera 0, with no beep, no
     * saved image and a locked orientation. The result returns through onActivityResult. Does
     * nothing unless scanMode is "1".
     */
    private void goScanActivity() {
        if (scanMode.equals("1")) {
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setCaptureActivity(CaptureActivity.class);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            intentIntegrator.setPrompt("");
            intentIntegrator.setCameraId(0);
            intentIntegrator.setBeepEnabled(false);
            intentIntegrator.setBarcodeImageEnabled(false);
            intentIntegrator.setOrientationLocked(true);//设置锁定拍摄方向
            intentIntegrator.initiateScan();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 is the settings screen started from iv_setting; if it returns
        // RESULT_FIRST_USER, this screen closes.
        if (requestCode == 1 && resultCode == RESULT_FIRST_USER) {
            finish();
            return;
        }
        // Any other result is parsed as a scan. A cancelled scan has null contents and is skipped.
        // Camera codes always go as "TICKET", with no ID-number check.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                String code = scanResult.getContents();
                check_ticket(code, "TICKET");
            }
        }
    }

    //播放音乐
    private void playingmusic(int type, String sound, int raw) {
        // Passes type, sound name and raw resource id as extras; PlayingMusicServices does the
        // playback.
        Intent intent = new Intent(this, PlayingMusicServices.class);
        intent.putExtra("type", type);
        intent.putExtra("sound", sound);
        intent.putExtra("raw", raw);
        startService(intent);
    }


    @Override
    public void onClick(View v) {
        // Stored first because the no-argument onClick() reads the field rather than the view.
        clickId = v.getId();
        onClick();
    }

    SearchDialog searchDialog = null;
    SearchDialog searchTszjDialog = null;

    private void initDialog() {
        // Manual entry: input that IDUtils accepts as an ID number is upper-cased and sent as
        // "IC"; any other text is sent unchanged as "TICKET".
        searchDialog = new SearchDialog(this, "手动核验", "请输入门票编码/身份证号/手机号",
                "1", new SearchDialog.onHttpCallBack() {
            @Override
            public void onClick(String str) {
                if (IDUtils.isIDNumber(str)) {
                    String code = str.toUpperCase();
                    check_ticket(code, "IC");
                } else {
                    check_ticket(str, "TICKET");
                }
            }

            @Override
            public void onCancle() {

            }
        });
        // Special-document entry: the input is always upper-cased and sent as "PASSPORT", with no
        // ID check.
        searchTszjDialog = new SearchDialog(this, "特殊证件", "请输入特殊证件编码",
                "1", new SearchDialog.onHttpCallBack() {
            @Override
            public void onClick(String str) {
                String code = str.toUpperCase();
                check_ticket(code, "PASSPORT");
            }

            @Override
            public void onCancle() {

            }
        });
    }


    /**
     * Dispatches on clickId, so it acts the same whether it is called from a tap or replayed by
     * checkAndTriggerScan.
     */
    private void onClick() {

        switch (clickId) {
            case R.id.iv_setting:
                Intent intent = new Intent(this, CheckSettingActivity.class);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_exit_app:

                new ExitDialog("是否退出?", this, new ExitDialog.onHttpCallBack() {
                    @Override
                    public void onClick() {
                        // Clears the login flag and site, then finishes; onDestroy sees
                        // shouldExitApp and ends the process.
                        SpFile.putBoolean("login", false);
                        SpFile.putString("site", "");
                        shouldExitApp = true;
                        finish();
                    }
                });
                break;
            case R.id.iv_record:
                Intent intent_record = new Intent(JMGMainActivity.this, RecordActivity.class);
                startActivity(intent_record);
                break;
            case R.id.ll_heyan:
                // The manual modes set scanMode to "0", which keeps a later notice confirmation
                // from opening the camera.
                scanMode = "0";
                searchDialog.cleanContent();
                searchDialog.showDialog();
                break;
            case R.id.ll_ts:
                scanMode = "0";
                searchTszjDialog.cleanContent();
                searchTszjDialog.showDialog();
                break;
            case R.id.ll_check:
                scanMode = "1";
                // Claims "cur" before the camera opens, so reader results are ignored until
                // onResume restores it.
                SpFile.putString("cur", "CaptureActivity");
                goScanActivity();
                break;
        }


    }


    String cur_id_data = "";

    String cur_id_name = "";

    /**
     * Message 7 carries a server error text, which is shown as a notice with the tkterr sound.
     * Message 0 upper-cases cur_id_data and checks it as "IC".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 7:
                    notice(msg.obj.toString().trim());
                    playingmusic(MainActivityHttpNewInterfaceXDL.PLAT_MUSIC, "raw", R.raw.tkterr);
                    break;
                case 0:
                    cur_id_data = cur_id_data.toUpperCase();
                    check_ticket(cur_id_data, "IC");
                    break;
            }
        }
    };


    /**
     * type is the request type ("IC", "TICKET", "PASSPORT"), not scan mode. cur_id_name is sent
     * as-is, even when empty.
     */
    private void check_ticket(String code, String type) {

        // Recorded before the request is sent; see data_card for when it is removed.
        data_card.add(code);
        progressDialog.show();
        Log.i("checkTicket", "check_ticket => " + code + "(" + type + ")");
        webService.padCheckTicket(type, code, cur_id_name, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("checkTicket", "padCheckTicket result => " + result);
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(result);
                    // "00000" is success. If data.inreturn is "1", HexiaoActivity opens with the
                    // result, code and type; any other value opens HexiaoNoinreturnActivity with
                    // the result, the code and an empty root.
                    if (jsonObject.getString("errcode").equals("00000")) {
                        if (jsonObject.getJSONObject("data").getString("inreturn").equals("1")) {
                            SpFile.putString("activity", "hexiao");
                            Intent intent = new Intent(JMGMainActivity.this, HexiaoActivity.class);
                            intent.putExtra("data", jsonObject.getJSONObject("data").getString("result"));
                            intent.putExtra("code", code);
                            intent.putExtra("type", type);
                            JMGMainActivity.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(JMGMainActivity.this, HexiaoNoinreturnActivity.class);
                            intent.putExtra("data", jsonObject.getJSONObject("data").getString("result"));
                            intent.putExtra("root", "");
                            intent.putExtra("code", code);
                            JMGMainActivity.this.startActivity(intent);
                        }
                    } else {
                        // "40001" means the session has ended. Confirming the dialog clears the
                        // login flag and starts LoginActivity as a new task, clearing this task's
                        // stack.
                        if (jsonObject.getString("errcode").equals("40001")) {

                            new ExitDialog("登录失效，请重新登录", JMGMainActivity.this, new ExitDialog.onHttpCallBack() {
                                @Override
                                public void onClick() {
                                    SpFile.putBoolean("login", false);
                                    Intent intent = new Intent(JMGMainActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            // Any other error code sends errmsg through handler as message 7.
                            String errmsg = jsonObject.getString("errmsg");
                            Message msg = Message.obtain();
                            msg.what = 7;
                            msg.obj = errmsg;
                            handler.sendMessage(msg);
                        }
                    }

                    /**
                     * 2s后删除
                     */
                    // Removes only the first matching entry; setting i to size ends the loop, so
                    // duplicates of the same code stay.
                    new Handler().postDelayed(() -> {
                        for (int i = 0; i < data_card.size(); i++) {
                            if (data_card.get(i).equals(code)) {
                                data_card.remove(i);
                                i = data_card.size();
                            }
                        }
                    }, 2 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("e", "error");
                progressDialog.dismiss();
                // On a network failure the code is removed at once, using the same first-match
                // loop as the delayed removal.
                for (int i = 0; i < data_card.size(); i++) {
                    if (data_card.get(i).equals(code)) {
                        data_card.remove(i);
                        i = data_card.size();
                    }
                }
                Toast.makeText(JMGMainActivity.this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error; both of those already dismiss the dialog, so this
                // is a second dismiss.
                progressDialog.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });

    }

    private void checkAndTriggerScan() {
        Intent intent = getIntent();
        // Acts only when the current intent carries "next" set to true. onClick() then runs 300 ms
        // later and repeats the action stored in clickId; with clickId still 0, no case matches
        // and nothing happens.
        if (intent != null && intent.getBooleanExtra("next", false)) {
            intent.removeExtra("next");
            new Handler().postDelayed(this::onClick, 300);
        }
    }

}
