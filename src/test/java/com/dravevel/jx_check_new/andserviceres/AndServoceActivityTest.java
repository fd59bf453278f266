/*
 * Tests the activity that runs an embedded HTTP server on ServerManager.PORT by driving its start
 * and stop buttons and sending real HTTP requests to that port. setUp starts the server and waits
 * for the start line in the log view, so the port is listening before any request. Each test then
 * checks the status and body returned by call against the text that later appears in the log.
 * Robolectric keeps the main looper paused, so every log check goes through TestSupport.waitUntil,
 * which runs the looper while it polls.
 */
package com.dravevel.jx_check_new.andserviceres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ShadowDexFile;
import com.dravevel.jx_check_new.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDexFile.class)
public class AndServoceActivityTest {

    /**
     * Requests go to the loopback address on the activity's own port, not to the server from
     * ServerTest.
     */
    private static final String BASE = "http://127.0.0.1:" + ServerManager.PORT;
    private AndServoceActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() runs the activity through create, start and resume, so findViewById finds the
        // buttons and the log view.
        activity = Robolectric.buildActivity(AndServoceActivity.class).setup().get();
        activity.findViewById(R.id.start).performClick();
        waitForLog("服务已启动：http://172.16.12.102:8080");
    }

    @After
    public void tearDown() throws Exception {
        // When a test has already stopped the server, waitForLog returns at once because the log
        // still contains the stop message.
        activity.findViewById(R.id.stop).performClick();
        waitForLog("服务已停止");
    }

    private String log() {
        return ((TextView) activity.findViewById(R.id.log)).getText().toString();
    }

    private void waitForLog(String part) throws InterruptedException {
        // Uses contains, so the condition also holds when the expected text sits among other log
        // output.
        TestSupport.waitUntil(() -> log().contains(part));
    }

    private static String call(String path, String form) throws IOException {
        // NO_PROXY keeps JVM-wide proxy settings, such as the https ones TestSupport.startServer
        // sets, away from these local requests.
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection(Proxy.NO_PROXY);
        // A null form sends a GET request; otherwise setDoOutput makes HttpURLConnection send a
        // POST with the url-encoded body.
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For a status of 400 or more, getInputStream throws, so the body is read from
        // getErrorStream; the result has the form "400 Missing param [ip] for method parameter.".
        try (InputStream body = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return conn.getResponseCode() + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Local server: login answers and is counted in the log; stop closes the port. */
    @Test
    public void loginIsAnsweredAndStopClosesPort() throws Exception {
        assertEquals("200 Login successful.", call("/user/login?account=123&password=123", null));
        waitForLog("当前回传次数:2\nLogin successful.");
        // The same account with a wrong password still returns 200; only the body and the logged
        // text change, and the counter in the log goes from 2 to 3.
        assertEquals("200 Login failed.", call("/user/login?account=123&password=456", null));
        waitForLog("当前回传次数:3\nLogin failed.123");

        activity.findViewById(R.id.stop).performClick();
        waitForLog("服务已停止");
        // A successful connect means the port is still listening, and fail then throws
        // AssertionError, which the IOException catch does not take; a refused connection is the
        // passing path.
        try (Socket socket = new Socket("127.0.0.1", ServerManager.PORT)) {
            fail("port " + ServerManager.PORT + " still open");
        } catch (IOException refused) {
            assertTrue(log().endsWith("服务已停止"));
        }
    }

    /** Local server: the identify callback with all nine values is logged; a missing one is refused by name. */
    @Test
    public void identifyCallBackNeedsAllValues() throws Exception {
        // The form holds eight of the nine values; ip is added only for the first request, so the
        // second one lacks it.
        String form = "deviceKey=DK01&personId=P42&time=1700000000000&type=1&imgBase64=aW1n&data=D9&searchScore=91&livenessScore=88";
        assertEquals("200 setIdentifyCallBack successful.", call("/setIdentifyCallBack", form + "&ip=10.0.0.9"));
        // The log lists the values in a fixed order that differs from the form: deviceKey,
        // personId, time, type, data, ip, searchScore, livenessScore, then imgBase64.
        waitForLog("当前回传次数:2\nsetIdentifyCallBack successful.:\nDK01\n:P42\n:1700000000000\n:1\n:D9\n:10.0.0.9\n:91\n:88\n:aW1n");

        assertEquals("400 Missing param [ip] for method parameter.", call("/setIdentifyCallBack", form));
        // A condition that is always true runs the main looper once, so any log update queued by
        // the refused request is applied before the next check.
        TestSupport.waitUntil(() -> true);
        // The refused request leaves the counter at 2, so it does not count as a callback.
        assertTrue(log().startsWith("当前回传次数:2\n"));
    }
}
