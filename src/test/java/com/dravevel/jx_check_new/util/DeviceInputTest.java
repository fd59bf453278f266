/*
 * Robolectric tests of device inputs and side services. They cover the hardware scanner broadcasts
 * on the login and main screens, the I6310 scan manager and its receiver helper, the TCP gate link
 * started from the ID login screen's settings, the IC/ID switch that restarts the app, and the
 * sound service's media players. Scans are simulated by sending the app's broadcasts through the
 * application context, then waiting with TestSupport.waitUntil before asserting. Sounds are
 * observed through ShadowMediaPlayer's create listener, which keeps the shadow of the most
 * recently created player.
 */
package com.dravevel.jx_check_new.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ServerTest;
import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.check.LoginActivityIDMain;
import com.dravevel.jx_check_new.check.MyApplication;
import com.dravevel.jx_check_new.check.PlayingMusicServices;
import com.dravevel.jx_check_new.jmg.HexiaoActivity;
import com.dravevel.jx_check_new.jmg.JMGMainActivity;
import com.dravevel.ubx_i6310.BrocaseResiverUtil;
import com.dravevel.ubx_i6310.ScanMannager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.time.Duration;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import android_serialport_api.NFC.killSelfService;

@RunWith(RobolectricTestRunner.class)
public class DeviceInputTest extends ServerTest {

    /**
     * Action of the serial-port scanner broadcast; the scanned text goes in its DATA extra.
     */
    private static final String SCAN = "com.android.serial.BARCODEPORT_RECEIVEDDATA_ACTION";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Sends a scan broadcast, then waits on an always-true condition. The wait is used only to let
     * pending work, such as the receiver, run before the caller asserts.
     */
    private void scan(String data) throws InterruptedException {
        app.sendBroadcast(new Intent(SCAN).putExtra("DATA", data));
        TestSupport.waitUntil(() -> true);
    }

    /** Hardware scanner on the login screen: the scanned text fills the address field. */
    @Test
    public void scanFillsLoginAddress() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        scan("http://10.0.0.8:9000");
        assertEquals("http://10.0.0.8:9000", ((EditText) activity.findViewById(R.id.dialog_setting_content)).getText().toString());
    }

    /** Hardware scanners on the main screen: a ticket from the serial-port or the I6310 broadcast is checked and opens HexiaoActivity. */
    @Test
    public void scanOnMainChecksTicket() throws Exception {
        registerTerminal();
        JMGMainActivity main = Robolectric.buildActivity(JMGMainActivity.class).setup().get();
        // Clears any activities started during setup, so the next started activity is the one
        // caused by each scan.
        shadowOf(main).clearNextStartedActivities();
        String[] codes = {"QR202400001", "QR202400002"};
        // The serial-port scanner puts the code in DATA and the I6310 broadcast puts it in
        // scan_data. Each scan must open HexiaoActivity with that code and type TICKET.
        Intent[] scans = {new Intent(SCAN).putExtra("DATA", codes[0]),
                new Intent("com.dravevel.ubx_i6310.result").putExtra("scan_data", codes[1])};
        for (int i = 0; i < scans.length; i++) {
            app.sendBroadcast(scans[i]);
            // HexiaoActivity is started some time after the scan, so the test waits for it before
            // reading it.
            TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent hexiao = shadowOf(main).getNextStartedActivity();
            assertEquals(HexiaoActivity.class.getName(), hexiao.getComponent().getClassName());
            assertEquals(codes[i], hexiao.getStringExtra("code"));
            assertEquals("TICKET", hexiao.getStringExtra("type"));
        }
    }

    /** I6310 scanners: the decode broadcast reaches the callback, cut to the given length, until released; a closed scanner is not handed out again. */
    @Test
    public void i6310ScanReachesCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> result = new AtomicReference<>();
        ScanMannager scanner = new ScanMannager(activity, result::set);
        // The barcode has 14 bytes but the length extra is 11, so the callback must get only the
        // first 11 characters, QR202400001.
        Intent decode = new Intent("android.intent.ACTION_DECODE_DATA")
                .putExtra("barcode", "QR202400001XYZ".getBytes()).putExtra("length", 11);
        app.sendBroadcast(decode);
        TestSupport.waitUntil(() -> result.get() != null);
        assertEquals("QR202400001", result.get());
        // After unregistering, the same broadcast must not reach the callback, which is reset to
        // null first so any delivery would show.
        scanner.unregisterBrocast();
        result.set(null);
        app.sendBroadcast(decode);
        TestSupport.waitUntil(() -> true);
        assertNull(result.get());

        // Once a helper has been unregistered, getInstance must build a new one instead of
        // returning the closed one.
        BrocaseResiverUtil closed = BrocaseResiverUtil.getInstance(activity);
        closed.unregisterBrocast();
        assertNotSame(closed, BrocaseResiverUtil.getInstance(activity));
    }

    /** TCP link: each settings dialog of the ID screen starts it; an open port reports success, a closed one the failure. */
    @Test
    public void settingsStartGateConnection() throws Exception {
        LoginActivityIDMain activity = Robolectric.buildActivity(LoginActivityIDMain.class).setup().get();
        // A listening loopback socket with a backlog of 1 acts as the gate. TestSupport.settle is
        // given its address as host:port. No click comes before this first settle, so the dialog
        // it works on is the one already open after setup.
        try (ServerSocket gate = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TestSupport.settle("127.0.0.1:" + gate.getLocalPort());
            TestSupport.waitUntil(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // A socket is bound and closed at once to get a port that nothing is listening on, for the
        // failure case.
        int closed;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = free.getLocalPort();
        }
        // Opens a second settings dialog; the link must be started again from it.
        activity.findViewById(R.id.iv_setting).performClick();
        TestSupport.settle("127.0.0.1:" + closed);
        TestSupport.waitUntil(() -> "通信失败，请检测IP、端口、网络问题".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** ID/IC switch: leaving IC mode restarts the app through killSelfService, which opens the launcher screen. */
    @Test
    public void leavingIcModeRestartsApp() throws Exception {
        // Starts in IC mode, so tapping the ID box is a real switch.
        SpFile.putBoolean("ic", true);
        LoginActivityIDMain activity = Robolectric.buildActivity(LoginActivityIDMain.class).setup().get();
        activity.findViewById(R.id.tv_ID).performClick();
        assertFalse(SpFile.getBoolean("ic"));
        assertTrue(((CheckBox) activity.findViewById(R.id.tv_ID)).isChecked());
        // The switch kills the process (as recorded by ShadowProcess) and starts killSelfService
        // with the package name in the PackageName extra.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(killSelfService.class.getName(), restart.getComponent().getClassName());
        assertEquals(app.getPackageName(), restart.getStringExtra("PackageName"));

        // Runs the captured restart intent through the service. The service must start the
        // package's launcher activity.
        Robolectric.buildService(killSelfService.class, restart).create().startCommand(0, 1);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launch.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * Sounds: a raw sound request starts playing it, also after one that could not be loaded; a
     * network sound starts once prepared in the background; a replaced player is released.
     */
    @Test
    public void soundsPlay() throws Exception {
        AtomicReference<ShadowMediaPlayer> created = new AtomicReference<>();
        // Keeps the shadow of the last MediaPlayer created, so each step below reads the player
        // that step made.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> created.set(shadow));
        Intent play = new Intent(app, PlayingMusicServices.class)
                .putExtra("type", 1).putExtra("sound", "raw").putExtra("raw", R.raw.checksuccess);
        ServiceController<PlayingMusicServices> service = Robolectric.buildService(PlayingMusicServices.class, play).create().startCommand(0, 1);
        // The first start command runs before TestSupport.registerSounds, which matches a sound
        // that could not be loaded. The second raw request must still play.
        TestSupport.registerSounds();
        service.startCommand(0, 2);
        ShadowMediaPlayer raw = created.get();
        assertEquals(ShadowMediaPlayer.State.STARTED, raw.getState());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.checksuccess), raw.getDataSource());

        MyApplication.getAppContext().voice = server.hostPort() + "/voice";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + server.hostPort() + "/voice?tag=slmh&Keywords=ok"),
                new ShadowMediaPlayer.MediaInfo(100, 10));
        service.withIntent(new Intent(play).putExtra("sound", "ok")).startCommand(0, 3);
        ShadowMediaPlayer network = created.get();
        // Switching to the network sound releases the raw player (END state). The new player stays
        // PREPARING until 10 ms of looper time have passed.
        assertEquals(ShadowMediaPlayer.State.END, raw.getState());
        assertEquals(ShadowMediaPlayer.State.PREPARING, network.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(ShadowMediaPlayer.State.STARTED, network.getState());
    }
}
