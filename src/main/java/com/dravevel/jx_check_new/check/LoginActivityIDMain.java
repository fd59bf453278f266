/*
 * Runs a ticket-checking screen. A scanned string arrives from DeviceUtil, and handSanData sends
 * it to the server through check_ticket: as an "IC" lookup when IDUtils accepts it as an ID
 * number, and as a "TICKET" lookup otherwise. The reply becomes a Message for MyHandler, which
 * either fills the ticket panel or shows a status text and plays an error sound. After a valid
 * ticket the operator picks how many people enter with the add and reduce buttons, and confirm
 * passes qrCode, CheckType and that count to update, which reports the entry and adds it to the
 * day's tally kept through ShareCookie. The server address and terminal live in MyApplication and
 * are edited through SettingDialog; until both are set, scans and check clicks are refused with a
 * toast.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.NFC.killSelfService;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.Sound.Sound;
import com.dravevel.jx_check_new.http.WebServiceImpl;
import com.dravevel.jx_check_new.util.CallDataBack;
import com.dravevel.jx_check_new.util.CommUtil;
import com.dravevel.jx_check_new.util.DeviceUtil;
import com.dravevel.jx_check_new.util.IDUtils;
import com.dravevel.jx_check_new.util.SpFile;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;

/**
 * Handles every click itself in onClick and keeps all screen state in fields, because the web
 * callbacks, MyHandler and the buttons all read and write the same views and values.
 */
public class LoginActivityIDMain extends Activity implements View.OnClickListener {

    private ImageView ivCheck, ivSetting;
    /**
     * Assigned to this activity in onCreate; being static, it keeps pointing at the most recently
     * created instance.
     */
    public static Context context;
    private String CHECK_TYPE = "";
    /**
     * Code of the ticket now on screen, set by a successful lookup in MyHandler or by
     * onActivityResult, and sent to the server by the confirm button.
     */
    private String qrCode = "";
    ExecutorService exec = Executors.newCachedThreadPool();
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private NdefMessage mNdefPushMessage;
    private TextView tv_ic_card, tv_cancle, tv_sure, tv_today_num;
    ImageView iv_fz_head;
    private TextView tv_fz_jpxx;
    private TextView tv_fz_jpsl;
    private TextView tv_fz_mplx;
    private TextView tv_fz_krrs;
    private TextView tv_fz_mpbm;
    private TextView tv_fz_yxksrq;
    private TextView tv_fz_yxjsrq;
    private TextView tv_fz_jpsl2;
    private CheckBox tv_id, tv_ic;
    ImageView iv_add, iv_reduce;
    /**
     * Built with the field initializers while the activity is being constructed on the main
     * thread, so replies posted from the web callbacks are handled on the main looper, where
     * touching views is allowed.
     */
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Click guard for the check and settings buttons: a nonzero value makes later clicks return at
     * once, and every path that finishes, including the dialog's confirm and cancel callbacks,
     * puts it back to 0.
     */
    private int check_bingfa = 0;
    private LinearLayout ll_check_num;
    /**
     * Ticket type sent with the entry report; check_ticket sets it to the lookup type, and a
     * successful reply overwrites it with the ticket's InType.
     */
    private String CheckType = "";

    /**
     * Maps message codes from check_ticket to screen states: 2 carries the server reply and fills
     * the ticket panel, while 5 to 11 each clear the panel and show one status text, and only 5 to
     * 8 also play a matching sound.
     */
    private class MyHandler extends Handler {
        private WeakReference<LoginActivityIDMain> mActivity;

        MyHandler(LoginActivityIDMain activity) {
            mActivity = new WeakReference<LoginActivityIDMain>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Log.i("return_msg", msg.obj.toString());
                    String jp_Num;
                    String jp_name, jp_bianhao, jp_yxksrq, jp_yxjsrq;
                    String rkrs;
                    String jp_type;
                    String headurl;
                    String ic_num;
                    String name;
                    // The reply is parsed again here; every field read with getString must be
                    // present, or the JSONException is caught before any view is touched and the
                    // panel keeps its old content.
                    String data = msg.obj.toString();
                    try {
                        JSONObject json = new JSONObject(data);
                        JSONObject ticket = json.getJSONObject("data");
                        jp_type = ticket.getString("InType");
                        jp_name = ticket.getString("TicketName");
                        jp_bianhao = ticket.getString("TicketCode");
                        jp_yxksrq = ticket.getString("StartDataTime");
                        jp_yxjsrq = ticket.getString("EndDataTime");
                        rkrs = ticket.getString("InCount");
                        // HeadPath, UserCardId and UserName are optional in the reply; a missing
                        // one becomes an empty string instead of throwing.
                        if (ticket.has("HeadPath")) {
                            headurl = ticket.getString("HeadPath");
                        } else {
                            headurl = "";
                        }
                        if (ticket.has("UserCardId")) {
                            ic_num = ticket.getString("UserCardId");
                        } else {
                            ic_num = "";
                        }

                        if (ticket.has("UserName")) {
                            name = ticket.getString("UserName");
                        } else {
                            name = "";
                        }
                        // A valid ticket swaps the fixed count label for the adjustable count row
                        // and starts the count at 1; InCount, shown in tv_fz_krrs, is the upper
                        // bound that the add button checks.
                        tv_fz_jpxx.setText("有效票");
                        tv_fz_mplx.setText(jp_name);
                        tv_fz_mpbm.setText(jp_bianhao);
                        tv_fz_jpsl.setVisibility(View.GONE);
                        ll_check_num.setVisibility(View.VISIBLE);
                        tv_fz_jpsl2.setText("1");
                        tv_fz_yxksrq.setText(jp_yxksrq);
                        tv_fz_yxjsrq.setText(jp_yxjsrq);
                        tv_fz_krrs.setText(rkrs);

                        // These two values are what the confirm button later passes to update, so
                        // they must be set only for a ticket the server accepted.
                        CheckType = jp_type;
                        qrCode = jp_bianhao;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Codes from 5 up call clearView(false), which keeps the scanned number in
                // tv_ic_card, and then write their own status text, so the operator sees which
                // code failed and why.
                case 5:
                    clearView(false);
                    tv_fz_jpxx.setText("园区错");
                    playingmusic(PLAT_MUSIC, "raw", R.raw.error_park);
                    break;
                // Code 6 is sent when the server reports that the day's entry limit is reached.
                case 6:
                    clearView(false);
                    tv_fz_jpxx.setText("已入园");
                    playingmusic(PLAT_MUSIC, "raw", R.raw.error_has_in);
                    break;
                case 7:
                    clearView(false);
                    tv_fz_jpxx.setText("无效票");
                    playingmusic(PLAT_MUSIC, "raw", R.raw.tkterr);
                    break;
                case 8:
                    clearView(false);
                    tv_fz_jpxx.setText("日期错");
                    playingmusic(PLAT_MUSIC, "raw", R.raw.error_date);
                    break;
                case 9:
                    clearView(false);
                    tv_fz_jpxx.setText("已闭园");
                    break;
                case 10:
                    clearView(false);
                    tv_fz_jpxx.setText("终端地址错误");
                    break;
                // Code 11 comes from the onError branch of check_ticket, that is, when the lookup
                // request itself fails.
                case 11:
                    clearView(false);
                    tv_fz_jpxx.setText("检票地址错误");
                    break;
            }
        }
    }

    /**
     * Shown while a lookup or entry request runs and dismissed from that request's callbacks.
     */
    private X5WebViewProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.context = LoginActivityIDMain.this;

        SpFile.putString("appID", "YOUR_WX_APP_ID");

        progressDialog = new X5WebViewProgressDialog(LoginActivityIDMain.this);
        // initView has to run before the counter code below, which writes to tv_today_num.
        initView();
        setData();

        //检查最新版本
        WebServiceImpl.updateVersion(this);

        // Daily tally: if the stored day differs from today, the new day is stored and the count
        // restarts at 0; otherwise the saved count is shown. Example: a saved count of 5 shows 5
        // on the same day and 0 on a new one.
        cur_day = CommUtil.getCurDate();
        if (!SpFile.getString("day").equals(cur_day)) {
            SpFile.putString("day", cur_day);
            tv_today_num.setText("0");
            ShareCookie.saveTodayNum(0);
        } else {
            tv_today_num.setText(ShareCookie.getTodayNum() + "");
        }
        // The Sound instance is only created once both an address and a terminal are configured.
        if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
            Toast.makeText(LoginActivityIDMain.this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
        } else {
            sound_music = Sound.getInstance(context);
        }
        // Scanner and card results from DeviceUtil come back through this callback as one string
        // and go straight to handSanData.
        deviceUtil = new DeviceUtil(this, new CallDataBack() {
            @Override
            public void result(String result) {
                handSanData(result);
            }
        });
    }

    private DeviceUtil deviceUtil;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands teardown to the DeviceUtil created in onCreate.
        deviceUtil.ondestory();
    }

    /**
     * Looks up every view and routes all button clicks to onClick. The two checkboxes also change
     * their text colour, white when checked and blue otherwise, to mark the active input mode.
     */
    private void initView() {
        ivCheck = findViewById(R.id.iv_check);
        ivSetting = findViewById(R.id.iv_setting);
        tv_ic_card = findViewById(R.id.tv_ic_card);

        iv_fz_head = findViewById(R.id.iv_fz_head);
        tv_fz_jpxx = findViewById(R.id.tv_fz_jpxx);
        tv_fz_mplx = findViewById(R.id.tv_fz_mplx);
        tv_fz_mpbm = findViewById(R.id.tv_fz_mpbm);
        tv_fz_jpsl = findViewById(R.id.tv_fz_jpsl);
        tv_fz_yxksrq = findViewById(R.id.tv_fz_yxksrq);
        tv_fz_yxjsrq = findViewById(R.id.tv_fz_yxjsrq);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_sure = findViewById(R.id.tv_sure);
        tv_today_num = findViewById(R.id.tv_today_num);
        tv_fz_krrs = findViewById(R.id.tv_fz_krrs);
        iv_add = findViewById(R.id.iv_add);
        iv_reduce = findViewById(R.id.iv_reduce);
        ll_check_num = findViewById(R.id.ll_check_num);
        tv_fz_jpsl2 = findViewById(R.id.tv_fz_jpsl2);

        iv_add.setOnClickListener(this);
        iv_reduce.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        ivCheck.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        tv_id = findViewById(R.id.tv_ID);
        tv_id.setOnClickListener(this);
        tv_id.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_id.setTextColor(Color.WHITE);
                } else {
                    tv_id.setTextColor(Color.parseColor("#348FE7"));
                }
            }
        });
        tv_ic = findViewById(R.id.tv_IC);
        tv_ic.setOnClickListener(this);
        tv_ic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_ic.setTextColor(Color.WHITE);
                } else {
                    tv_ic.setTextColor(Color.parseColor("#348FE7"));
                }
            }
        });
    }

    private String cur_day = "";

    //播放音乐
    private void playingmusic(int type, String soundurl, int rawsound) {
        //声音播放
        Intent bindIntent = new Intent(this, PlayingMusicServices.class);
        // PlayingMusicServices receives the action code (PLAT_MUSIC, PAUSE_MUSIC or STOP_MUSIC), a
        // source kind string and a raw resource id; startService does not wait for the service, so
        // the caller goes on at once.
        bindIntent.putExtra("type", type);
        bindIntent.putExtra("sound", soundurl);
        bindIntent.putExtra("raw", rawsound);
        startService(bindIntent);
    }

    private Sound sound_music;

    /**
     * Acts only when the server IP or the terminal is empty: it shows a toast and opens
     * SettingDialog with an empty address. onRestart calls it too, so the dialog comes back each
     * time the activity returns while still unconfigured.
     */
    private void setData() {
        if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
            Toast.makeText(LoginActivityIDMain.this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
            //弹出设置对话框
            new SettingDialog("", this, new SettingDialog.onHttpCallBack() {
                @Override
                public void onClick(String mHttp, String mDevice, String mSound, boolean mIsCheck) {
                    try {
                        // The terminal and voice are saved before the address is checked, so they
                        // are kept even when the address below is rejected.
                        MyApplication.getAppContext().device = mDevice;
                        MyApplication.getAppContext().voice = mSound;
                        ShareCookie.saveDevice(mDevice);
                        ShareCookie.saveVoice(mSound);
                        SpFile.putString("ip", mDevice);
                        if (mHttp.contains(":")) {
                            String[] str = mHttp.split("\\:");
                            MyApplication.getAppContext().serviceIP = str[0];
                            MyApplication.getAppContext().servicePort = Integer.valueOf(str[1]);
                            ShareCookie.saveIp(str[0]);
                            ShareCookie.savePort(str[1]);
                            if (mIsCheck) {
                                SpFile.putBoolean("check", true);
                                SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]) + "/CHttpServer");
                            } else {
                                SpFile.putBoolean("check", false);
                                SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]));
                            }
                            if (mDevice.equals("")) {
                                Toast.makeText(LoginActivityIDMain.this, "终端地址未配置", Toast.LENGTH_SHORT).show();
                            }
                            // Reached only after a well-formed address is stored; an empty
                            // terminal still gets here, after its warning toast.
                            MyApplication.getAppContext().startService(LoginActivityIDMain.this, true);
                        } else {
                            Toast.makeText(LoginActivityIDMain.this, "格式不正确请重新设置", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivityIDMain.this, "格式不正确请重新设置", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancle() {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The count moves only between 1 and the allowed number of people. Example: a count of
            // 2 with InCount 3 becomes 3, a further press leaves it at 3, and reduce at 1 stays at
            // 1.
            case R.id.iv_add:
                String num1 = tv_fz_jpsl2.getText().toString().trim();
                String num2 = tv_fz_krrs.getText().toString().trim();
                if (Integer.valueOf(num1) < Integer.valueOf(num2)) {
                    tv_fz_jpsl2.setText((Integer.valueOf(num1) + 1) + "");
                }
                break;
            case R.id.iv_reduce:
                String num3 = tv_fz_jpsl2.getText().toString().trim();
                if (Integer.valueOf(num3) > 1) {
                    tv_fz_jpsl2.setText((Integer.valueOf(num3) - 1) + "");
                }
                break;
            case R.id.iv_check:
                // A second tap while the guard is set is dropped here; the guard is cleared on
                // each exit path below.
                if (check_bingfa > 0) {
                    return;
                }
                check_bingfa++;

                if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
                    Toast.makeText(LoginActivityIDMain.this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
                    check_bingfa = 0;
                    return;
                }
                // While isUptate is true, this button only shows a wait toast and resets the
                // guard.
                if (!isUptate) {
                    CHECK_TYPE = "TICKET";
                    check_bingfa = 0;
                } else {
                    Toast.makeText(LoginActivityIDMain.this, "过闸数据正在保存请等待..", Toast.LENGTH_SHORT).show();
                    check_bingfa = 0;
                    return;
                }
                break;
            case R.id.iv_setting:
                if (check_bingfa > 0) {
                    return;
                }
                check_bingfa++;
                // The dialog is pre-filled with host:port, and the port is left off while it is
                // still 0.
                String port = "";
                if (MyApplication.getAppContext().servicePort != 0) {
                    port = ":" + MyApplication.getAppContext().servicePort;
                }
                // Same parsing and saving as in setData, except that this callback also clears
                // check_bingfa and its error toast names the check address.
                new SettingDialog(MyApplication.getAppContext().serviceIP + port, this, new SettingDialog.onHttpCallBack() {
                    @Override
                    public void onClick(String mHttp, String mDevice, String mSound, boolean mIsCheck) {
                        try {
                            check_bingfa = 0;
                            MyApplication.getAppContext().device = mDevice;
                            MyApplication.getAppContext().voice = mSound;
                            ShareCookie.saveDevice(mDevice);
                            ShareCookie.saveVoice(mSound);
                            SpFile.putString("ip", mDevice);
                            if (mHttp.contains(":")) {
                                String[] str = mHttp.split("\\:");
                                MyApplication.getAppContext().serviceIP = str[0];
                                MyApplication.getAppContext().servicePort = Integer.valueOf(str[1]);
                                ShareCookie.saveIp(str[0]);
                                ShareCookie.savePort(str[1]);
                                if (mIsCheck) {
                                    SpFile.putBoolean("check", true);
                                    SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]) + "/CHttpServer");
                                } else {
                                    SpFile.putBoolean("check", false);
                                    SpFile.putString("url", "http://" + str[0] + ":" + Integer.valueOf(str[1]));
                                }
                                if (mDevice.equals("")) {
                                    Toast.makeText(LoginActivityIDMain.this, "终端地址未配置", Toast.LENGTH_SHORT).show();
                                }
                                MyApplication.getAppContext().startService(LoginActivityIDMain.this, true);
                            } else {
                                Toast.makeText(LoginActivityIDMain.this, "检票地址格式不正确请重新设置", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivityIDMain.this, "检票地址格式不正确请重新设置", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancle() {
                        check_bingfa = 0;
                    }
                });
                break;
            case R.id.tv_cancle:
                // Cancel also clears the scanned number and the status text, unlike the error
                // states.
                iv_fz_head.setVisibility(View.GONE);
                clearView(true);
                break;
            case R.id.tv_IC:
                // The "ic" flag in SpFile records the input mode. Choosing IC while already in IC
                // mode only re-checks the box; otherwise it stores true and swaps the checkboxes,
                // without ending the process.
                if (SpFile.getBoolean("ic")) {
                    tv_ic.setChecked(true);
                } else {
                    SpFile.putBoolean("ic", true);
                    tv_ic.setChecked(true);
                    tv_id.setChecked(false);
                }
                break;
            case R.id.tv_ID:
                // Leaving IC mode stores false and flips both boxes before starting
                // killSelfService with this package name and ending the current process; nothing
                // after killProcess runs. If IC mode was already off, the ID box is just
                // re-checked.
                if (SpFile.getBoolean("ic")) {
                    SpFile.putBoolean("ic", false);
                    tv_ic.setChecked(false);
                    tv_id.setChecked(true);

                    //杀子进程，服务
                    Intent i = new Intent(LoginActivityIDMain.this, killSelfService.class);
                    i.putExtra("PackageName", getPackageName());
                    startService(i);
                    //杀自带进程
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    tv_id.setChecked(true);
                }
                break;
            case R.id.tv_sure:
                // An empty count means no valid ticket is on screen, since clearView empties it
                // and only a successful lookup sets it to 1.
                String num = tv_fz_jpsl2.getText().toString().trim();
                if (num.equals("")) {
                    Toast.makeText(LoginActivityIDMain.this, "暂无检票信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                update(qrCode, num);
                break;
            default:
                break;
        }
    }

    //检票
    private void check_ticket(String ticket, String type) {
        // Shows the progress dialog and asks the server about the scanned code. A reply with
        // errcode "00000" goes to MyHandler as code 2 with the full text; any other reply is
        // sorted by the words in its data text into codes 5, 6, 8, 9 or 10, with 7 for anything
        // unmatched.
        progressDialog.show();
        CheckType = type;
        new WebServiceImpl().checkTicket(type, ticket, new CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false from onCache means a cached reply is not taken as the answer, so
                // the request goes on to the server.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(s);
                    String code = json.getString("errcode");
                    if (code.equals("00000")) {
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = s;
                        myHandler.sendMessage(message);
                    } else {
                        String msg = json.getString("data");
                        // A reply saying the ticket is in use sends no message, so the screen
                        // keeps whatever it showed before.
                        if (msg.contains("使用中")) {

                        } else if (msg.contains("园区错")) {
                            Message message = Message.obtain();
                            message.what = 5;
                            message.obj = msg;
                            myHandler.sendMessage(message);
                        } else if (msg.contains("当日次数已满")) {
                            Message message = Message.obtain();
                            message.what = 6;
                            message.obj = msg;
                            myHandler.sendMessage(message);
                        } else if (msg.contains("日期错")) {
                            Message message = Message.obtain();
                            message.what = 8;
                            message.obj = msg;
                            myHandler.sendMessage(message);
                        } else if (msg.contains("已闭园")) {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = msg;
                            myHandler.sendMessage(message);
                        } else if (msg.contains("终端错误")) {
                            Message message = Message.obtain();
                            message.what = 10;
                            message.obj = msg;
                            myHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 7;
                            message.obj = msg;
                            myHandler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or that lacks errcode, or a failed reply that
                    // lacks data, ends here with no message, so the screen is not updated; the
                    // dialog was already dismissed at the top of the try.
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("e", "error");
                progressDialog.dismiss();
                Message message = Message.obtain();
                message.what = 11;
                message.obj = "";
                myHandler.sendMessage(message);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished dismisses the dialog as well, which covers the cancelled path where
                // neither onSuccess nor onError runs.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Reports the confirmed entry for the ticket on screen, using CheckType and the chosen count.
     * On errcode "00000" the day's tally grows by that count (5 plus "3" gives 8), the success
     * sound plays and the panel is fully cleared; any other code leaves the panel in place so
     * confirm can be pressed again.
     */
    private void update(String qrcode, final String num) {
        progressDialog.show();
        new WebServiceImpl().inPark(CheckType, qrcode, num, new CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(s);
                    String code = json.getString("errcode");
                    if (code.equals("00000")) {
                        ShareCookie.saveTodayNum(ShareCookie.getTodayNum() + Integer.valueOf(num));
                        tv_today_num.setText(ShareCookie.getTodayNum() + "");
                        playingmusic(PLAT_MUSIC, "raw", R.raw.checksuccess);
                        Toast.makeText(LoginActivityIDMain.this, "检票成功", Toast.LENGTH_SHORT).show();
                        iv_fz_head.setVisibility(View.GONE);
                        clearView(true);
                    } else {
                        Toast.makeText(LoginActivityIDMain.this, "检票失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed network call here leaves the ticket details on screen and says so, so the
            // operator can press confirm again.
            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(LoginActivityIDMain.this, "检票失败，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns the panel to its empty state: the fixed count label comes back, the count row is
     * hidden and every ticket field is blanked. The scanned number and status text are cleared
     * only when is_clear_card is true, as cancel and a successful entry pass; the error codes pass
     * false and then write their own status.
     */
    private void clearView(boolean is_clear_card) {
        tv_fz_jpsl.setVisibility(View.VISIBLE);
        ll_check_num.setVisibility(View.GONE);
        if (is_clear_card) {
            tv_ic_card.setText("");
            tv_fz_jpxx.setText("");
        }
        tv_fz_mplx.setText("");
        tv_fz_mpbm.setText("");
        tv_fz_krrs.setText("");
        tv_fz_jpsl2.setText("");
        tv_fz_yxksrq.setText("");
        tv_fz_yxjsrq.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 copies the "number" extra into qrCode, which confirm then sends.
        if (requestCode == 0) {
            qrCode = data.getStringExtra("number");
        }

    }

    boolean isUptate = false;
    /**
     * Action codes passed as the "type" extra to PlayingMusicServices; this class sends only
     * PLAT_MUSIC.
     */
    public static final int PLAT_MUSIC = 1;
    public static final int PAUSE_MUSIC = 2;
    public static final int STOP_MUSIC = 3;
    @Override
    protected void onRestart() {
        super.onRestart();
        setData();
    }

    /**
     * Entry point for every scan. It refuses input until the address and terminal are set, shows
     * the raw value in tv_ic_card, hides the head image and picks the lookup type: a value IDUtils
     * accepts as an ID number is sent as "IC", and anything else as "TICKET".
     */
    private void handSanData(String data) {
        Log.e("读到信息", data);
        if (MyApplication.getAppContext().serviceIP.equals("") || MyApplication.getAppContext().device.equals("")) {
            Toast.makeText(LoginActivityIDMain.this, "你还未设置地址，请设置", Toast.LENGTH_SHORT).show();
            return;
        }
        tv_ic_card.setText(data);
        iv_fz_head.setVisibility(View.GONE);

        if (IDUtils.isIDNumber(data)) {
            check_ticket(data, "IC");
        } else {
            check_ticket(data, "TICKET");
        }
    }

}
