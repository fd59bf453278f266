package com.dravevel.jx_check_new.andserviceres;

import android.content.Context;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.concurrent.TimeUnit;

/**
 * Runs the AndServer HTTP server whose routes AdapterRegister registers, and reports its state and
 * each request through callBack.
 */
public class ServerManager {
    public static final int PORT = 8080;
    /**
     * UserController reports each request here.
     */
    static onCallBack callBack;
    private Server mServer;

    /**
     * The ip is only shown in the started message; the server listens on every address of this
     * device.
     */
    public ServerManager(Context context, String ip) {
        mServer = AndServer.webServer(context)
                .port(PORT)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        callBack.result("服务已启动：http://" + ip + ":" + PORT);
                    }

                    @Override
                    public void onStopped() {
                        callBack.result("服务已停止");
                    }

                    @Override
                    public void onException(Exception e) {
                        callBack.result("服务异常：" + e.getMessage());
                    }
                })
                .build();
    }

    public void setOnCallBack(onCallBack onCallBack) {
        callBack = onCallBack;
    }

    public void startServer() {
        mServer.startup();
    }

    public void stopServer() {
        mServer.shutdown();
    }
}
