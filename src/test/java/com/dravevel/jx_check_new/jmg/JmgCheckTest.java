/*
 * Tests JMGMainActivity after setUp has registered the terminal. Ticket codes arrive either as a
 * CaptureActivity result or through the manual search dialogs. A valid code starts HexiaoActivity
 * or HexiaoNoinreturnActivity with code, type and data extras, and a refusal shows a notice dialog
 * and starts the sound service. Server replies arrive asynchronously, so started waits for an
 * activity to be queued before reading it. The controller is kept so the return intent from a
 * write-off can be delivered with newIntent.
 */
package com.dravevel.jx_check_new.jmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ServerTest;
import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.check.PlayingMusicServices;
import com.dravevel.jx_check_new.util.SpFile;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class JmgCheckTest extends ServerTest {

    /**
     * Kept after setup so a later intent can reach the same activity through newIntent.
     */
    private ActivityController<JMGMainActivity> controller;
    private JMGMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Registration runs before the activity is built, so the stored token and url are in place
        // when it starts.
        registerTerminal();
        controller = Robolectric.buildActivity(JMGMainActivity.class).setup();
        main = controller.get();
    }

    private void scan(String code) throws Exception {
        // ll_check must start CaptureActivity; its result is then handed back with the code in
        // SCAN_RESULT.
        main.findViewById(R.id.ll_check).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    private static Intent started(Activity activity) throws Exception {
        // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes the
        // intent, so a later call sees the next one.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the search dialog from the given button, types the text and confirms, then returns the
     * dialog so callers can check its state.
     */
    private Dialog search(int button, String text) {
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_search_content)).setText(text);
        dialog.findViewById(R.id.dialog_search_sure).performClick();
        return dialog;
    }

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Reads the first child of the list, which exists only once setup has laid the list out.
     */
    private static View firstRow(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lv_hexiao)).getChildAt(0);
    }

    /** Camera scan of a ticket opens the write-off screen. */
    @Test
    public void cameraScanOpensWriteOff() throws Exception {
        scan("QR202400001");
        Intent intent = started(main);
        assertEquals(HexiaoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("QR202400001", intent.getStringExtra("code"));
        assertEquals("TICKET", intent.getStringExtra("type"));
        // The data extra carries the server's reply, which includes the code.
        assertTrue(intent.getStringExtra("data").contains("QR202400001"));
    }

    /** Manual entry: an ID number goes out upper-cased as IC; empty input only shows the hint. */
    @Test
    public void manualEntrySendsIdNumberUpperCased() throws Exception {
        Dialog dialog = search(R.id.ll_heyan, " ");
        assertEquals("请输入门票编码/身份证号/手机号", ShadowToast.getTextOfLatestToast());
        // Running the looper applies any queued dismiss; the same dialog must still be the latest,
        // still showing, and no activity may be started.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The lower-case x at the end comes back upper-case, and ll_heyan sends an ID number with
        // type IC.
        search(R.id.ll_heyan, "11010519850614209x");
        Intent intent = started(main);
        assertEquals(HexiaoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("11010519850614209X", intent.getStringExtra("code"));
        assertEquals("IC", intent.getStringExtra("type"));
    }

    /** Special document: the number goes out upper-cased as PASSPORT. */
    @Test
    public void specialDocumentSendsPassport() throws Exception {
        // ll_ts sends the upper-cased document number with type PASSPORT.
        search(R.id.ll_ts, "e12345678");
        Intent intent = started(main);
        assertEquals(HexiaoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("E12345678", intent.getStringExtra("code"));
        assertEquals("PASSPORT", intent.getStringExtra("type"));
    }

    /** A ticket written off at check time opens the list of consumed rows. */
    @Test
    public void checkTimeTicketListsConsumedRows() throws Exception {
        scan("QR202400005");
        Intent intent = started(main);
        assertEquals(HexiaoNoinreturnActivity.class.getName(), intent.getComponent().getClassName());
        // This ticket is consumed in full when it is checked, so nothing remains and the list
        // screen opens instead of the write-off screen.
        assertEquals(0, server.remaining("QR202400005"));
        Activity list = Robolectric.buildActivity(HexiaoNoinreturnActivity.class, intent).setup().get();
        // The first row shows the consumed count as "x3".
        assertEquals("x3", ((TextView) firstRow(list).findViewById(R.id.tv_goods_num)).getText().toString());
    }

    /** Write-off: each chosen row of a package ticket is entered with its own count, then the main screen scans again. */
    @Test
    public void writeOffEntersCountAndScansAgain() throws Exception {
        scan("QR202400008");
        Intent intent = started(main);
        // With no row chosen, confirming only shows the hint, and the last dialog created is not
        // showing.
        HexiaoActivity empty = Robolectric.buildActivity(HexiaoActivity.class, intent).setup().get();
        empty.findViewById(R.id.tv_hexiao_sure).performClick();
        assertEquals("请选择需要核验的门票", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fresh activity from the same intent starts with no rows chosen, independent of the
        // previous one.
        HexiaoActivity hexiao = Robolectric.buildActivity(HexiaoActivity.class, intent).setup().get();
        ListView rows = hexiao.findViewById(R.id.lv_hexiao);
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(0);
        // The first row is checked and raised twice and the second row is checked as it is; the
        // confirm label shows their total, 4.
        row.findViewById(R.id.cb_item_check).performClick();
        row.findViewById(R.id.item_pAdd).performClick();
        row.findViewById(R.id.item_pAdd).performClick();
        rows.getChildAt(1).findViewById(R.id.cb_item_check).performClick();
        hexiao.findViewById(R.id.tv_hexiao_sure).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认核验（4）", text(dialog, R.id.dialog_search_sure).getText().toString());
        dialog.findViewById(R.id.dialog_search_sure).performClick();
        Intent back = started(hexiao);
        // After the write-off the server has 1 left on the first row and 3 on the second.
        assertEquals(1, server.remaining("QR202400008-1"));
        assertEquals(3, server.remaining("QR202400008-2"));
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(JMGMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("next", false));

        // newIntent delivers the return intent, with next set, to the existing main screen.
        controller.newIntent(back);
        // The camera opens 300 ms after the return: at 299 ms nothing has started, and one more
        // millisecond starts CaptureActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Refusal: the server's reason is shown and the error sound plays. */
    @Test
    public void refusalShowsReasonAndPlaysErrorSound() throws Exception {
        scan("QR202400003");
        // The refusal comes back asynchronously, so the test waits for the sound service to be
        // started.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedService() != null);
        Intent sound = shadowOf(main).getNextStartedService();
        assertEquals(PlayingMusicServices.class.getName(), sound.getComponent().getClassName());
        assertEquals(R.raw.tkterr, sound.getIntExtra("raw", 0));
        // The server's reason appears in the notice dialog, and no write-off screen is started.
        assertEquals("当日次数已满", text(ShadowDialog.getLatestDialog(), R.id.dialog_notice_msg).getText().toString());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** Stale login: the 40001 dialog logs out and opens the login screen. */
    @Test
    public void staleTokenLeadsToLogin() throws Exception {
        // A token the server does not accept produces the 40001 reply on the next request.
        SpFile.putString("token", "stale");
        scan("QR202400001");
        // A loading dialog can be the latest one first, so the test waits until the latest dialog
        // has the notice message view.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录失效，请重新登录", text(dialog, R.id.dialog_notice_msg).getText().toString());
        // Confirming the notice clears login and opens LoginActivity.
        dialog.findViewById(R.id.dialog_notice_sure).performClick();
        assertFalse(SpFile.getBoolean("login"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
