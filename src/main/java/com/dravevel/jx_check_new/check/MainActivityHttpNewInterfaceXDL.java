/*
 * Screen for checking tickets by barcode scan, showing the ticket's details and then redeeming a
 * chosen number of entries. A scanner broadcast delivers the code to check_ticket, whose web reply
 * is passed as a Message to MyHandler, which fills the form and stores check_result, CheckType and
 * qrCode. The add and reduce buttons then adjust the entry count, and the confirm button hands
 * those stored values to update, which calls inPark and, on success, adds the count to a per-day
 * total kept through ShareCookie. The scan receiver is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package com.dravevel.jx_check_new.check;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.util.CommUtil;
import com.dravevel.jx_check_new.util.ExitDialog;
import com.dravevel.jx_check_new.util.SpFile;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class MainActivityHttpNewInterfaceXDL extends Activity implements View.OnClickListener {
    private ImageView ivCheck, ivSetting;
    private TextView tv_ic_card, tv_fz_jpxx, tv_fz_mplx, tv_fz_mpbm, tv_fz_jpsl, tv_fz_yxksrq, tv_fz_yxjsrq, tv_today_num, tv_fz_krrs, tv_fz_jpsl2;
    ImageView iv_fz_head;
    ImageView iv_add, iv_reduce;
    private TextView tv_fz_sfzhm, tv_fz_sjhm, tv_fz_ykxm;
    private String CHECK_TYPE = "";
    /**
     * Ticket code from the last successful check reply; the confirm button passes it to update as
     * the code to redeem.
     */
    private String qrCode = "";
    ExecutorService exec = Executors.newCachedThreadPool();
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Re-entry counter for the check button: a second click while it is above zero returns at
     * once, and every path through that case sets it back to 0.
     */
    private int check_bingfa = 0;
    private X5WebViewProgressDialog progressDialog;
    /**
     * Assigned the activity in onCreate and handed to Sound.getInstance there.
     */
    public static Context context;
    private TextView tv_cancle;
    private LinearLayout ll_check_num;
    private TextView tv_sure;
    private CheckBox tv_id, tv_ic;
    /**
     * Set to the scan type when a check starts, then replaced by the reply's intype; update sends
     * it to inPark.
     */
    private String CheckType = "";
    /**
     * While true, the check button only shows a please-wait toast.
     */
    boolean isUptate = false;
    private String cur_day = "";
    private Sound sound_music = null;
    /**
     * PLAT_MUSIC is passed as the type extra in every playingmusic call here.
     */
    public static final int PLAT_MUSIC = 1;
    public static final int PAUSE_MUSIC = 2;
    public static final int STOP_MUSIC = 3;

    /**
     * 接收扫码广播
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String contents1 = intent.getStringExtra("SCAN_BARCODE1");
            String contents2 = intent.getStringExtra("SCAN_BARCODE2");
            int type = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
            String state = intent.getStringExtra("SCAN_STATE");
            // Comparing from the literal side returns false instead of throwing when SCAN_STATE is
            // absent.
            if ("ok".equals(state)) {
                Log.e("result",contents1+":"+contents2);
                tv_ic_card.setText(contents1);
                iv_fz_head.setVisibility(View.GONE);
                check_ticket(contents1, "TICKET");
            } else {
                Log.e("error",contents1+":"+contents2);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        context = this;
        SpFile.putString("appID", "YOUR_WECHAT_APP_ID");
        // The progress dialog is created before any scan can arrive, since check_ticket and update
        // show it unconditionally.
        progressDialog = new X5WebViewProgressDialog(this);
        initView();

        // Day-rollover reset: when the stored day differs from today, today is stored and the
        // persisted count is zeroed; otherwise the stored count is shown.
        cur_day = CommUtil.getCurDate();
        if (!SpFile.getString("day").equals(cur_day)) {
            SpFile.putString("day", cur_day);
            tv_today_num.setText("0");
            ShareCookie.saveTodayNum(0);
        } else {
            tv_today_num.setText("" + ShareCookie.getTodayNum());
        }
        // The ic flag is written as false on each launch, so the branch below reads back the value
        // just stored and selects the ID box.
        SpFile.putBoolean("ic", false);
        if (SpFile.getBoolean("ic")) {
            tv_id.setChecked(false);
            tv_ic.setChecked(true);
        } else {
            tv_id.setChecked(true);
            tv_ic.setChecked(false);
        }

        sound_music = Sound.getInstance(context);
        // Registered last, so a scan result cannot reach the receiver before the views and dialog
        // it uses exist.
        initBrocast();
    }

    /**
     * 注册广播
     */
    private void initBrocast() {
        // Only broadcasts with this exact scanner-result action reach mReceiver.
        IntentFilter filter = new IntentFilter("nlscan.action.SCANNER_RESULT");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 注销广播
     */
    private void unRegisterBrocast() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unRegisterBrocast();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Must run after setContentView, because every lookup searches that layout. The checkbox
     * change listeners are attached here, before onCreate sets the initial check states, so those
     * calls recolor the boxes: white when checked, blue otherwise.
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
        tv_fz_sjhm = findViewById(R.id.tv_fz_sjhm);
        tv_fz_sfzhm = findViewById(R.id.tv_fz_sfzhm);
        tv_fz_ykxm = findViewById(R.id.tv_fz_ykxm);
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

    /**
     * Each call starts PlayingMusicServices with the play type, the resource folder name and the
     * raw resource id; the activity does not wait for playback.
     */
    private void playingmusic(int type, String sound, int raw) {
        Intent intent = new Intent(this, PlayingMusicServices.class);
        intent.putExtra("type", type);
        intent.putExtra("sound", sound);
        intent.putExtra("raw", raw);
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Raises the entry count by one but never above the allowed count in tv_fz_krrs: with
            // 2 of 3 it becomes 3, and at 3 of 3 it stays. Both texts must hold integers, since
            // Integer.valueOf throws NumberFormatException on empty text.
            case R.id.iv_add:
                String jpsl2 = tv_fz_jpsl2.getText().toString().trim();
                String krs = tv_fz_krrs.getText().toString().trim();
                if (Integer.valueOf(jpsl2) >= Integer.valueOf(krs)) {
                   break;
                }
                tv_fz_jpsl2.setText((Integer.valueOf(jpsl2) + 1) + "");
                break;
            case R.id.iv_check:

                if (check_bingfa > 0) return;
                check_bingfa++;
                if (isUptate) {
                    Toast.makeText(this, "过闸数据正在保存请等待..", Toast.LENGTH_SHORT).show();
                    check_bingfa = 0;
                    return;
                }
                CHECK_TYPE = "TICKET";
                check_bingfa = 0;
                break;

            // Lowers the entry count by one with a floor of 1: 2 becomes 1, and 1 stays 1.
            case R.id.iv_reduce:
                String jpsl = tv_fz_jpsl2.getText().toString().trim();
                if (Integer.valueOf(jpsl) <= 1) {
                    break;
                }
                tv_fz_jpsl2.setText((Integer.valueOf(jpsl) - 1) + "");
                break;
            // After confirmation, clears the stored login flag and site and closes the screen.
            case R.id.iv_setting:
                new ExitDialog("是否退出?", this, new ExitDialog.onHttpCallBack() {
                    @Override
                    public void onClick() {
                        SpFile.putBoolean("login", false);
                        SpFile.putString("site", "");
                        finish();
                    }
                });
                break;

            // A CheckBox flips its own state before onClick runs, so re-checking here keeps IC
            // selected when it already was, making the two boxes behave like a radio pair.
            case R.id.tv_IC:
                if (SpFile.getBoolean("ic")) {
                    tv_ic.setChecked(true);
                    break;
                }
                SpFile.putBoolean("ic", true);
                tv_ic.setChecked(true);
                tv_id.setChecked(false);
                break;
            // As with IC, an already-selected ID box is re-checked. Switching from IC to ID stores
            // the flag, starts killSelfService with this package name, then ends the current
            // process, so execution does not continue past killProcess.
            case R.id.tv_ID:
                if (!SpFile.getBoolean("ic")) {
                    tv_id.setChecked(true);
                    break;
                }
                SpFile.putBoolean("ic", false);
                tv_ic.setChecked(false);
                tv_id.setChecked(true);
                Intent intent = new Intent(MainActivityHttpNewInterfaceXDL.this, killSelfService.class);
                intent.putExtra("PackageName", getPackageName());
                startService(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            // Full reset, including the scanned code and status text, unlike the false-argument
            // resets in the handler.
            case R.id.tv_cancle:
                iv_fz_head.setVisibility(View.GONE);
                clearView(true);
                break;
            case R.id.tv_sure:
                // An empty count means no successful check has filled the form, since clearView
                // empties this field.
                String num = tv_fz_jpsl2.getText().toString().trim();
                if (num.equals("")) {
                    Toast.makeText(this, "暂无检票信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                update(qrCode, num);
                break;
        }
    }

    /**
     * 核销
     */
    private void update(String qrcode, String num) {
        // Parses the stored check reply. When check_result is empty, after a failed check or none,
        // the JSONException lands in the outer catch and nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject(check_result);
            // An inreturn of "0" in the check reply makes the method stop with a toast saying that
            // checking already counted as redemption.
            if (jsonObject.has("inreturn") && jsonObject.getString("inreturn").equals("0")) {
                Toast.makeText(this, "检票即核销，无需再次核销", Toast.LENGTH_SHORT).show();
                return;
            }

            progressDialog.show();
            // CheckType and qrcode come from the check reply (intype and ticketcode), not the raw
            // scan, so update must follow a successful check.
            new WebServiceImpl().inPark(CheckType, qrcode, num, check_result, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String s) {
                    // The dialog is dismissed here and again in onFinished; dismissing twice does
                    // no harm.
                    progressDialog.dismiss();
                    try {
                        JSONObject json = new JSONObject(s);
                        String errcode = json.getString("errcode");
                        if (errcode.equals("00000")) {
                            // Adds the redeemed count to the persisted daily total: a total of 5
                            // with num "2" becomes 7, and the label is refreshed from the stored
                            // value.
                            ShareCookie.saveTodayNum(ShareCookie.getTodayNum() + Integer.valueOf(num));
                            tv_today_num.setText("" + ShareCookie.getTodayNum());
                            playingmusic(PLAT_MUSIC, "raw", R.raw.checksuccess);
                            Toast.makeText(MainActivityHttpNewInterfaceXDL.this, "检票成功", Toast.LENGTH_SHORT).show();
                            iv_fz_head.setVisibility(View.GONE);
                            clearView(true);
                        } else {
                            Toast.makeText(MainActivityHttpNewInterfaceXDL.this, "检票失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Toast.makeText(MainActivityHttpNewInterfaceXDL.this, "检票失败，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a ticket check: shows the dialog, records the type, and empties check_result so a
     * failed check cannot leave an older reply for update to redeem. The callbacks do not touch
     * the form; they post what 2 with the data on errcode "00000", what 7 with errmsg otherwise,
     * and what 11 on a network error.
     */
    private void check_ticket(final String barcode, final String type) {
        progressDialog.show();
        CheckType = type;
        check_result = "";
        new WebServiceImpl().checkTicket(type, barcode, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                try {
                    progressDialog.dismiss();
                    JSONObject json = new JSONObject(s);
                    String errcode = json.getString("errcode");

                    if (errcode.equals("00000")) {
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = json.getString("data");
                        // The same data string is kept here because update needs the full reply,
                        // while the message copy is only used to fill the form.
                        check_result = json.getString("data");
                        myHandler.sendMessage(message);
                    } else {
                        String msg = json.getString("errmsg");
                        Message message = Message.obtain();
                        message.what = 7;
                        message.obj = msg;
                        myHandler.sendMessage(message);
                    }
                } catch (Exception e) {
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
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Raw data object from the last successful check, or "" once a new check has started; read by
     * update.
     */
    private String check_result = "";

    /**
     * is_clear_card true also clears the scanned code and the ticket status text; the handler
     * passes false so the status it sets next is not wiped.
     */
    private void clearView(boolean is_clear_card) {
        // Switches back from the editable count row to the plain count text, which is the default
        // layout of an empty form.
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

        tv_fz_sfzhm.setText("");
        tv_fz_sjhm.setText("");
        tv_fz_ykxm.setText("");

    }

    /**
     * The handler is built during field initialization on the main thread, so its messages run on
     * the main looper where the views may be changed.
     */
    private class MyHandler extends Handler {
        private WeakReference<MainActivityHttpNewInterfaceXDL> mActivity;

        MyHandler(MainActivityHttpNewInterfaceXDL activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Case 2 clears the previous ticket and fills the form from a successful check;
                // headpath, usercardid and username are optional and default to "".
                case 2:
                    Log.i("return_msg", msg.obj.toString());
                    String jsonStr = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // These six keys are required: if any is missing, getString throws and the
                        // catch skips every form update below, leaving the previous ticket on
                        // screen.
                        String intype = jsonObject.getString("intype");
                        String ticketname = jsonObject.getString("ticketname");
                        String ticketcode = jsonObject.getString("ticketcode");
                        String starttime = jsonObject.getString("starttime");
                        String endtime = jsonObject.getString("endtime");
                        String incount = jsonObject.getString("incount");

                        String url = "";
                        if (jsonObject.has("headpath"))
                            url = jsonObject.getString("headpath");

                        String cardno = "";
                        if (jsonObject.has("usercardid"))
                            cardno = jsonObject.getString("usercardid");

                        String userName = "";
                        if (jsonObject.has("username"))
                            userName = jsonObject.getString("username");

                        // Passing false keeps the scanned code visible next to the new details.
                        clearView(false);
                        tv_fz_jpxx.setText("有效票");
                        tv_fz_mplx.setText(ticketname);
                        tv_fz_mpbm.setText(ticketcode);

                        tv_fz_jpsl.setVisibility(View.GONE);
                        ll_check_num.setVisibility(View.VISIBLE);
                        // incount serves both as the starting entry count and, through tv_fz_krrs,
                        // as the ceiling for the add button.
                        tv_fz_jpsl2.setText(incount);

                        tv_fz_yxksrq.setText(starttime);
                        tv_fz_yxjsrq.setText(endtime);
                        tv_fz_krrs.setText(incount);
                        // From here on, update uses the server's type and ticket code rather than
                        // the raw scan values.
                        CheckType = intype;
                        qrCode = ticketcode;
                        // ext_card_info is optional, but when present it must hold all three keys,
                        // or the catch stops the remaining fields.
                        if (jsonObject.has("ext_card_info")) {
                            JSONObject extCardInfo = jsonObject.getJSONObject("ext_card_info");
                            String idNumber = extCardInfo.getString("idNumber");
                            tv_fz_sfzhm.setText(idNumber);
                            String phone = extCardInfo.getString("phone");
                            tv_fz_sjhm.setText(phone);
                            String fullName = extCardInfo.getString("fullName");
                            tv_fz_ykxm.setText(fullName);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Each failure case below clears the details but keeps the scanned code, then sets
                // a status text; cases 5 to 8 also play a matching sound, while 9 to 11 are
                // silent.
                case 5:
                    clearView(false);
                    tv_fz_jpxx.setText("园区错");
                    playingmusic(PLAT_MUSIC, "raw", R.raw.error_park);
                    break;
                case 6:
                    clearView(false);
                    tv_fz_jpxx.setText("已入园");
                    playingmusic(PLAT_MUSIC, "raw", R.raw.error_has_in);
                    break;
                // Shows the server's errmsg, posted by check_ticket when errcode is not "00000".
                case 7:
                    clearView(false);
                    tv_fz_jpxx.setText(msg.obj.toString());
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
                // Posted from check_ticket's onError, when the request itself failed rather than
                // the server rejecting the ticket.
                case 11:
                    clearView(false);
                    tv_fz_jpxx.setText("检票地址错误");
                    break;
            }
        }

    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
