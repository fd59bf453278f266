/*
 * Robolectric tests of the write-off records screen, run against the server that the stored url
 * points to. Before each test the terminal is registered. Most tests then record write-offs
 * through WebServiceImpl.padInRecord so there is data, open RecordActivity and wait for its first
 * reply to settle before reading views. Date ranges are chosen through the picker dialog, start
 * first and end second, and the second choice triggers a new search. One test points the stored
 * url at a local HttpServer to control the reply, and one seeds a stale token to reach the login
 * path.
 */
package com.dravevel.jx_check_new.jmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ServerTest;
import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.util.SpFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts with the terminal registered before any
        // write-off or records request.
        registerTerminal();
    }

    /**
     * Records one write-off of the given code and count, then blocks until the callback fills
     * result[0]. The reply must contain the quoted success code "00000"; if it doesn't, the
     * assertion message shows the whole reply.
     */
    private void writeOff(String code, String count) throws Exception {
        TicketBean bean = new TicketBean();
        bean.setCode(code);
        bean.setCount(count);
        ArrayList<TicketBean> list = new ArrayList<>();
        list.add(bean);
        // A one-slot array, because the lambda below can only read effectively final locals; the
        // test waits until the callback passed through TestSupport.keep has put the reply in it.
        String[] result = new String[1];
        new WebServiceImpl().padInRecord(list, "TICKET", TestSupport.keep(result));
        TestSupport.waitUntil(() -> result[0] != null);
        assertTrue(result[0], result[0].contains("\"00000\""));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds and starts the activity, then returns only after its first request has finished. A
     * request has finished when the latest dialog is no longer showing, or when that dialog holds
     * the notice message view used by the exit dialog.
     */
    private static RecordActivity open() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The progress dialog closes when the reply arrives; a 40001 reply opens the exit dialog.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_msg) != null);
        return activity;
    }

    /**
     * Sets a date in the latest dialog and confirms it. The month argument is 1-based and is
     * turned into DatePicker's 0-based month, so pick(2025, 1, 1) passes month 0. The DatePicker
     * is reached as the first child of the first child of R.id.timepicker, so any change to that
     * layout breaks this helper.
     */
    private static void pick(int year, int month, int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup frame = picker.findViewById(R.id.timepicker);
        ((DatePicker) ((ViewGroup) frame.getChildAt(0)).getChildAt(0)).updateDate(year, month - 1, day);
        picker.findViewById(R.id.choose_date_sure).performClick();
    }

    /** Opening the records shows today's totals and one row per product. */
    @Test
    public void todaysWriteOffsAreListed() throws Exception {
        // Two write-offs, counts 2 and 1, so the screen should show 2 checks and 2+1=3 tickets in
        // total.
        writeOff("QR202400001", "2");
        writeOff("QR202400002", "1");
        RecordActivity activity = open();
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.tv_record_num));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.tv_record_ticketnum));
        ListView list = activity.findViewById(R.id.lv_record);
        // There is one row per product, and the two codes land in different rows. The first row
        // holds the count-2 write-off, so it shows one check and two tickets.
        assertEquals(2, list.getChildCount());
        assertEquals("成人票", text(list.getChildAt(0), R.id.tv_item_name));
        assertEquals("检票次数：1", text(list.getChildAt(0), R.id.tv_item_number));
        assertEquals("检票张数：2", text(list.getChildAt(0), R.id.tv_item_ticketNum));
        assertEquals("实名票", text(list.getChildAt(1), R.id.tv_item_name));
    }

    /** Picking a start and then an end date searches that range. */
    @Test
    public void pickedRangeIsSearched() throws Exception {
        writeOff("QR202400001", "2");
        RecordActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_content).getVisibility());
        // The start date is picked first. Advancing the main looper by 350 ms then lets any
        // delayed work from that pick run before the end date is picked in the latest dialog.
        activity.findViewById(R.id.tv_starttime).performClick();
        pick(2025, 1, 1);
        assertEquals("2025-01-01", text(activity.getWindow().getDecorView(), R.id.tv_starttime));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        pick(2025, 1, 2);
        assertEquals("2025-01-02", text(activity.getWindow().getDecorView(), R.id.tv_endtime));
        // The range 2025-01-01 to 2025-01-02 holds no write-offs. The expected result is the
        // no-data toast, a hidden content area and a count reset to 0.
        TestSupport.waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_content).getVisibility());
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.tv_record_num));
    }

    /** A success reply without its totals keeps the shown rows and totals and says the data can't be read. */
    @Test
    public void replyWithoutTotalsKeepsScreen() throws Exception {
        writeOff("QR202400001", "2");
        RecordActivity activity = open();
        // A local server on a free loopback port (port 0). Each of its replies carries the success
        // code with empty data and root arrays and no totals.
        HttpServer noTotals = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noTotals.createContext("/", ex -> {
            byte[] body = "{\"errcode\":\"00000\",\"errmsg\":\"\",\"data\":[],\"root\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noTotals.start();
        try {
            // Only the range search below reaches this server; the earlier write-off and the first
            // load had already used the previous url.
            SpFile.putString("url", "http://127.0.0.1:" + noTotals.getAddress().getPort());
            activity.findViewById(R.id.tv_starttime).performClick();
            pick(2025, 1, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
            pick(2025, 1, 2);
            TestSupport.waitUntil(() -> "数据异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally, so the port is freed even if the wait times out.
            noTotals.stop(0);
        }
        // The first load's results (one write-off, one adapter row) are still shown after the
        // unreadable reply.
        assertEquals("1", text(activity.getWindow().getDecorView(), R.id.tv_record_num));
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_record)).getAdapter().getCount());
    }

    /** Stale login: the records screen's 40001 dialog opens the login screen. */
    @Test
    public void staleTokenLeadsToLogin() throws Exception {
        // Overwrites the stored token, so the first records request gets the login-expired dialog
        // checked below instead of data.
        SpFile.putString("token", "stale");
        RecordActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录失效，请重新登录", text(dialog.getWindow().getDecorView(), R.id.dialog_notice_msg));
        dialog.findViewById(R.id.dialog_notice_sure).performClick();
        // Confirming the dialog must clear the stored login flag and start LoginActivity from the
        // records screen.
        assertFalse(SpFile.getBoolean("login"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
