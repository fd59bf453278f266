/*
 * Tests LoginActivityIDMain against the server that ServerTest provides. The address is entered in
 * the settings dialog. Ticket codes arrive as the hardware scanner's broadcast, and the test reads
 * the fields the screen fills in. Entering a ticket must lower the server's remaining count, while
 * a refused ticket leaves it unchanged. Every flow must first settle the address and wait for the
 * connect toast before it scans.
 */
package com.dravevel.jx_check_new.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ServerTest;
import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.util.SpFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdMainCheckTest extends ServerTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A stored address also starts the TCP link, here to the open port of the stand-in. */
    private static void settle(String address) throws InterruptedException {
        TestSupport.settle(address);
        // The TCP link opens asynchronously, so a scan sent before the connect toast could arrive
        // before the link exists.
        TestSupport.waitUntil(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private LoginActivityIDMain startSettled() throws InterruptedException {
        LoginActivityIDMain activity = Robolectric.buildActivity(LoginActivityIDMain.class).setup().get();
        // hostPort gives the "host:port" form that the dialog accepts; the settings test shows it
        // split into ip and port.
        settle(server.hostPort());
        return activity;
    }

    private static void scan(String code) throws InterruptedException {
        // The broadcast carries the code in the "DATA" extra, as the device's serial scanner does.
        // The always-true wait then runs the main looper once, so the receiver gets the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION").putExtra("DATA", code));
        TestSupport.waitUntil(() -> true);
    }

    /** Settings: "host:port" stores ip, port and url; a value without ":" is refused with the format message. */
    @Test
    public void settingsDialogStoresAddress() throws Exception {
        LoginActivityIDMain activity = Robolectric.buildActivity(LoginActivityIDMain.class).setup().get();
        // Right after setup the latest dialog is the settings dialog. A value without ":" is
        // refused, so the stored ip stays empty.
        TestSupport.settle("127.0.0.1");
        assertEquals("格式不正确请重新设置", ShadowToast.getTextOfLatestToast());
        assertEquals("", ShareCookie.getIp());

        // iv_setting opens the settings dialog again, and the second attempt uses a valid host and
        // port.
        activity.findViewById(R.id.iv_setting).performClick();
        settle(server.hostPort());
        assertEquals("127.0.0.1", ShareCookie.getIp());
        assertEquals(String.valueOf(server.port()), ShareCookie.getPort());
        assertEquals(server.url(), SpFile.getString("url"));
    }

    /** AES check: a hardware-scanned ticket is shown and tv_sure enters it; today's count has room on a 320dp screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedTicketIsCheckedAndEntered() throws Exception {
        LoginActivityIDMain activity = startSettled();
        TextView todayNum = activity.findViewById(R.id.tv_today_num);
        // NATIVE graphics mode gives real text measurement, so the width check means four digits
        // of the day's count fit in the view.
        assertTrue(todayNum.getWidth() >= todayNum.getPaint().measureText("9999"));
        scan("QR202400001");
        TestSupport.waitUntil(() -> text(activity, R.id.tv_fz_mpbm).equals("QR202400001"));
        assertEquals("有效票", text(activity, R.id.tv_fz_jpxx));
        assertEquals("成人票", text(activity, R.id.tv_fz_mplx));
        assertEquals("5", text(activity, R.id.tv_fz_krrs));
        assertEquals("1", text(activity, R.id.tv_fz_jpsl2));

        // The count is read before confirming, so the check after entry can expect exactly one
        // more.
        int today = Integer.parseInt(text(activity, R.id.tv_today_num));
        activity.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitUntil(() -> text(activity, R.id.tv_fz_mpbm).isEmpty());
        assertEquals("检票成功", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(today + 1), text(activity, R.id.tv_today_num));
        // The ticket showed 5 people and a count of 1, so entering it leaves 5 - 1 = 4 on the
        // server.
        assertEquals(4, server.remaining("QR202400001"));
    }

    /** Refusal path: an out-of-date ticket shows 日期错 and plays the date-error sound. */
    @Test
    public void outOfDateTicketShowsDateError() throws Exception {
        LoginActivityIDMain activity = startSettled();
        scan("QR202000004");
        TestSupport.waitUntil(() -> text(activity, R.id.tv_fz_jpxx).equals("日期错"));
        // The sound is played by starting PlayingMusicServices with the raw resource id in the
        // "raw" extra, so the test reads the started service instead of audio.
        Intent sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayingMusicServices.class.getName(), sound.getComponent().getClassName());
        assertEquals(R.raw.error_date, sound.getIntExtra("raw", 0));
        // The refused ticket is not consumed: its remaining count is still 1, and the code field
        // stays empty.
        assertEquals(1, server.remaining("QR202000004"));
        assertTrue(text(activity, R.id.tv_fz_mpbm).isEmpty());
    }
}
