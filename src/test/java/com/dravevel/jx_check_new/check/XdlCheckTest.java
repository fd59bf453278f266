/*
 * Tests the XDL variant. LoginActivityXDL registers and opens MainActivityHttpNewInterfaceXDL.
 * That screen takes scans from the nlscan broadcast, lets the count move within 1 and the ticket's
 * count, and enters the ticket against the server from ServerTest. The file also covers the head
 * image in CheckNumberDialog2 and how entry failures surface, both from WebServiceImpl.inPark and
 * from a url where nothing listens.
 */
package com.dravevel.jx_check_new.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ServerTest;
import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.http2.WebServiceImpl;
import com.dravevel.jx_check_new.util.SpFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class XdlCheckTest extends ServerTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only sends the broadcast, which Robolectric delivers on the main looper; callers wait with
     * TestSupport.waitUntil, which runs it. SCAN_STATE must be "ok" for a scan result.
     */
    private static void scan(String code) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT")
                .putExtra("SCAN_BARCODE1", code).putExtra("SCAN_STATE", "ok"));
    }

    /** XDL: register (CHttp url), scan a ticket, adjust the count within 1..incount, enter it; a used-up ticket is refused; a ticket without a person shows none. */
    @Test
    public void registerScanAdjustAndEnter() throws Exception {
        LoginActivityXDL login = Robolectric.buildActivity(LoginActivityXDL.class).setup().get();
        ((TextView) login.findViewById(R.id.dialog_setting_content)).setText(server.hostPort());
        ((TextView) login.findViewById(R.id.dialog_setting_device)).setText("T001");
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        assertEquals("http://" + server.hostPort() + "/CHttpServer", SpFile.getString("url"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivityHttpNewInterfaceXDL.class.getName(), next.getComponent().getClassName());

        // The main screen is built from the intent that login started, so it receives whatever
        // extras login put in it.
        MainActivityHttpNewInterfaceXDL main = Robolectric.buildActivity(MainActivityHttpNewInterfaceXDL.class, next).setup().get();
        scan("QR202400001");
        TestSupport.waitUntil(() -> text(main, R.id.tv_fz_mpbm).equals("QR202400001"));
        assertEquals("成人票", text(main, R.id.tv_fz_mplx));
        // The count starts at the ticket's full count of 5.
        assertEquals("5", text(main, R.id.tv_fz_jpsl2));
        assertEquals("有效票", text(main, R.id.tv_fz_jpxx));

        // Add at the maximum keeps 5. Five reduces go 5, 4, 3, 2, 1 and then stay at 1, and two
        // adds then give 3.
        main.findViewById(R.id.iv_add).performClick();
        assertEquals("5", text(main, R.id.tv_fz_jpsl2));
        for (int i = 0; i < 5; i++) {
            main.findViewById(R.id.iv_reduce).performClick();
        }
        assertEquals("1", text(main, R.id.tv_fz_jpsl2));
        main.findViewById(R.id.iv_add).performClick();
        main.findViewById(R.id.iv_add).performClick();
        assertEquals("3", text(main, R.id.tv_fz_jpsl2));

        int today = Integer.parseInt(text(main, R.id.tv_today_num));
        main.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitUntil(() -> text(main, R.id.tv_fz_mpbm).isEmpty());
        // Entering 3 of 5 leaves 2 on the server and raises the day's total by 3.
        assertEquals(2, server.remaining("QR202400001"));
        assertEquals(String.valueOf(today + 3), text(main, R.id.tv_today_num));

        scan("QR202400003");
        // The used-up ticket shows the server's reason and leaves the count field blank, so it
        // cannot be entered.
        TestSupport.waitUntil(() -> text(main, R.id.tv_fz_jpxx).equals("当日次数已满"));
        assertTrue(text(main, R.id.tv_fz_jpsl2).isEmpty());

        // The second ticket fills in a person. Scanning the first again, which has no person, must
        // clear the name, ID number and phone, so the three texts joined together are empty.
        scan("QR202400002");
        TestSupport.waitUntil(() -> text(main, R.id.tv_fz_ykxm).equals("张三"));
        scan("QR202400001");
        TestSupport.waitUntil(() -> text(main, R.id.tv_fz_mpbm).equals("QR202400001"));
        assertEquals("", text(main, R.id.tv_fz_ykxm) + text(main, R.id.tv_fz_sfzhm) + text(main, R.id.tv_fz_sjhm));
    }

    /** The count dialog with a head shows the visitor's head image from its address. */
    @Test
    public void countDialogShowsHeadImage() throws Exception {
        // A 4x4 PNG is written to the cache dir so the dialog can load the head image from a plain
        // file path.
        File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(head)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor shows the dialog itself, which is why the test gets it from ShadowDialog
        // instead of keeping the object.
        new CheckNumberDialog2(2, "成人票", head.getPath(), activity, null);
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.iv_head);
        // The image loads asynchronously, so the test waits until the ImageView holds a
        // BitmapDrawable.
        TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    /** XDL entry failures are reported: a ticket reply without its entry fields, and a lost server on confirm. */
    @Test
    public void failedEntryIsReported() throws Exception {
        String[] result = new String[1];
        // A ticket reply of "{}" lacks the entry fields; keep stores the error's toString, and the
        // assertion right after the call shows it reached the callback before inPark returned.
        // result[0] is also the failure message.
        new WebServiceImpl().inPark("TICKET", "QR202400001", "1", "{}", TestSupport.keep(result));
        assertTrue(result[0], result[0].startsWith("org.json.JSONException"));

        registerTerminal();
        MainActivityHttpNewInterfaceXDL main = Robolectric.buildActivity(MainActivityHttpNewInterfaceXDL.class).setup().get();
        scan("QR202400001");
        TestSupport.waitUntil(() -> text(main, R.id.tv_fz_mpbm).equals("QR202400001"));
        int closed;
        // Binding to port 0 picks a free loopback port; closing it at once leaves a port where
        // nothing listens.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = free.getLocalPort();
        }
        // The url changes after the scan has loaded the ticket, so only the confirm request goes
        // to the closed port.
        SpFile.putString("url", "http://127.0.0.1:" + closed);
        main.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitUntil(() -> "检票失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failed confirm does not consume the ticket: all 5 remain.
        assertEquals(5, server.remaining("QR202400001"));
    }
}
