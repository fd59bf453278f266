/*
 * Shows a screen that starts and stops an HTTP server and prints what it reports. onCreate builds
 * the ServerManager from the address typed into the ip field and registers an onCallBack. Each
 * result string is numbered with the running count and passed through the Handler so the log
 * TextView is updated on the main thread. The start and stop buttons only forward to the
 * ServerManager, and onDestroy stops it as well.
 */
package com.dravevel.jx_check_new.andserviceres;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;

public class AndServoceActivity extends Activity {
    private TextView tv_log;
    private EditText et_ip;
    private ServerManager service;
    /**
     * Number of results received since this Activity was created, shown ahead of each logged
     * result.
     */
    private int conunt = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_and_service);
        // The listeners read service only when clicked, which cannot happen before onCreate
        // returns, so wiring them before service is assigned is fine.
        initView();
        et_ip = findViewById(R.id.ip);
        tv_log = findViewById(R.id.log);
        et_ip.setText("172.16.12.102");
        // The address is read once here, so editing the ip field afterwards does not change the
        // server's address.
        service = new ServerManager(this, et_ip.getText().toString().trim());
        service.setOnCallBack(new onCallBack() {
            @Override
            public void result(String result) {
                conunt++;
                Message msg = new Message();
                msg.what = 1;
                // Only the latest result is shown: the handler replaces the log text instead of
                // appending to it.
                msg.obj = "当前回传次数:" + conunt + "\n" + result;
                handler.sendMessage(msg);
            }
        });
    }

    private void initView() {
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                service.startServer();
            }
        });
        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                service.stopServer();
            }
        });
    }

    /**
     * Created during Activity construction, so it is bound to the main looper; result may be
     * called on any thread, and posting through here keeps the TextView update on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                tv_log.setText(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the server when the screen is destroyed so it does not keep running after the
        // Activity is gone.
        if (service != null) {
            service.stopServer();
        }
    }
}
