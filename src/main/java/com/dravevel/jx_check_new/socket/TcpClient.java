/*
 * Meant to run on its own thread. run connects to ip:port with a 5-second timeout, then reads and
 * discards incoming bytes until the peer closes the stream or an error occurs. isServiceConnect is
 * true only between a successful connect and the end of that loop, and it is volatile so other
 * threads see each change.
 */
package com.dravevel.jx_check_new.socket;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP 长连接：连上后一直读，直到对方关闭或出错
 */
public class TcpClient implements Runnable {

    private static final String TAG = "TcpClient";
    private static final int CONNECT_TIMEOUT = 5000;

    private Context context;
    private String ip;
    private int port;

    public volatile boolean isServiceConnect = false;

    public TcpClient(Context context, String ip, int port) {
        this.context = context;
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            isServiceConnect = true;
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            while (in.read(buffer) != -1) {
                // 读到的数据不做处理
            }
        } catch (Exception e) {
            Log.e(TAG, "连接异常: " + e.getMessage());
        } finally {
            isServiceConnect = false;
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
