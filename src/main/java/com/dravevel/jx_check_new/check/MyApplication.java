/*
 * Sets up the app at launch. It initialises the xUtils library and the SpFile store, publishes
 * itself as a process-wide singleton, loads the server address, port, device and voice host from
 * ShareCookie, and installs a crash handler that logs every uncaught throwable to a file before
 * killing the process. Other classes reach it through getAppContext(). startService builds a
 * TcpClient and runs it on a cached thread pool; when asked, it reads the client's
 * isServiceConnect flag two seconds later and shows the outcome as a toast on the main thread.
 */
package com.dravevel.jx_check_new.check;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dravevel.jx_check_new.socket.TcpClient;
import com.dravevel.jx_check_new.util.Common;
import com.dravevel.jx_check_new.util.Datetimeutil;
import com.dravevel.jx_check_new.util.SpFile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.x;

public class MyApplication extends Application {
    private static MyApplication mInstance;
    public String serviceIP = "";
    public Integer servicePort = 0;
    public String device = "";
    public String voice = "voice-service.example";
    public static TcpClient tcpClient;
    public static final String ZHAJI_LOG = "/CheckLog.txt";
    private static String path = Environment.getExternalStorageDirectory().getPath();

    public static MyApplication getAppContext() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        SpFile.initSpFile(this, "android_jx_zj");
        // Has to be assigned before the ShareCookie reads below, since every ShareCookie accessor
        // goes through getAppContext().
        mInstance = this;
        serviceIP = ShareCookie.getIp();
        try {
            // An empty stored port leaves servicePort at 0; a non-numeric one throws inside the
            // try and is only printed, so servicePort also stays 0.
            if (!ShareCookie.getPort().equals("")) {
                servicePort = Integer.valueOf(ShareCookie.getPort());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        device = ShareCookie.getDevice();
        // The fixed host is written before it is read back, so any voice value stored earlier is
        // replaced on every launch.
        ShareCookie.saveVoice("voice-service.example");
        voice = ShareCookie.getVoice();

        // Installed for every thread that has no handler of its own, so any uncaught crash ends up
        // in crashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler); // 程序崩溃时触发线程
    }

    public boolean isAudioNormal() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // True only for the normal ringer mode; silent and vibrate both give false.
        return am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }


    public boolean isAppSound() {
        return isAudioNormal();
    }

    /**
     * Each startService call submits a new TcpClient here; the cached pool reuses an idle thread
     * or creates a new one.
     */
    ExecutorService exec = Executors.newCachedThreadPool();
    public Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread thread, Throwable ex) {
            //用print函数打印异常
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();
            // 循环着把所有的异常信息写入writer中
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.flush();// 记得关闭
            pw.close();
            String result = sw.toString();
            try {
                Log.e("程序异常:", result);
                Common.writeFile(path + ZHAJI_LOG, Datetimeutil.setTimeType(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss") + "--" +
                        "程序异常 " + result, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This handler replaces the default one and does not pass the exception on, so killing
            // the process here is what ends the app after the log is written.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    /**
     * Port is read where the settings save it (ShareCookie "port"); an empty or non-numeric value
     * throws NumberFormatException before any client starts.
     */
    public void startService(Context context, boolean showResult) {
        tcpClient = new TcpClient(context, SpFile.getString("ip"), Integer.valueOf(ShareCookie.getPort()));
        exec.execute(tcpClient);
        if (showResult) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Waits two seconds so the client has time to connect before its flag is
                        // read; the toast reflects only the state at that moment.
                        sleep(2000);
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    /**
     * Created while the Application object is built on the main thread, so its messages run there
     * and can show toasts; message 0 is the only one handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (tcpClient.isServiceConnect) {
                    Toast.makeText(MyApplication.getAppContext(), "连接成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getAppContext(), "通信失败，请检测IP、端口、网络问题", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
