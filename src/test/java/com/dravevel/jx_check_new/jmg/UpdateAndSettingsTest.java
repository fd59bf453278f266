/*
 * Robolectric tests of update checks, package and sound downloads, the download task's wake lock,
 * and the settings logout and main-screen exit flows. The update tests set the server's latest
 * version and let JMGMainActivity's startup check run. They then either follow the confirm dialog
 * to the installer intent, or confirm that no dialog appears. The download tests call Common's
 * helpers directly, and one of them uses a raw socket that stops in the middle of the body.
 * Downloaded files land in the external storage directory, and login state is written and read
 * through SpFile.
 */
package com.dravevel.jx_check_new.jmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;
import com.dravevel.jx_check_new.ServerTest;
import com.dravevel.jx_check_new.TestSupport;
import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.util.Common;
import com.dravevel.jx_check_new.util.DownloadTask;
import com.dravevel.jx_check_new.util.SpFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndSettingsTest extends ServerTest {

    /**
     * Reads the text of a view inside the dialog by id. It fails with ClassCastException if the
     * view isn't a TextView, and with NullPointerException if the id is missing.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Lists the update packages in external storage by their jx_check_new_*.apk name. listFiles
     * returns null when the directory can't be listed, and that case becomes an empty array so the
     * length checks still work.
     */
    private static File[] apks() {
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("jx_check_new_") && name.endsWith(".apk"));
        return files == null ? new File[0] : files;
    }

    /** Update check: a newer version opens the dialog; confirming downloads the APK and opens the installer. */
    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // Version 1.1 is newer than the installed V1.0 (shown in the settings test), so the
        // startup check should open the update dialog.
        server.setLatestVersion("1.1");
        JMGMainActivity activity = Robolectric.buildActivity(JMGMainActivity.class).setup().get();
        // The update check finishes asynchronously, so the test waits for the dialog to be showing
        // instead of reading it straight after setup.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本 1.1：修复已知问题，优化检票速度", text(dialog, R.id.dialog_notice_msg));

        dialog.findViewById(R.id.dialog_notice_sure).performClick();
        assertFalse(dialog.isShowing());
        // The installer intent appears only after the download has finished, so the test waits for
        // it.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer as a content Uri under the app's FileProvider
        // authority, not as a file Uri.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.dravevel.jx_check_new.fileprovider", install.getData().getAuthority());
        // Exactly one package is on disk, and it holds 520 bytes.
        assertEquals(1, apks().length);
        assertEquals(520, apks()[0].length());
    }

    /** Downloads: a package already there is handed on; a download cut off midway leaves no file behind. */
    @Test
    public void downloadsHandOnWholeFilesOnly() throws Exception {
        // A one-byte kept.apk already exists. fileApkDownload with the name kept must hand that
        // same file to the callback instead of a new download.
        File kept = new File(Environment.getExternalStorageDirectory(), "kept.apk");
        Files.write(kept.toPath(), new byte[]{1});
        File[] handed = new File[1];
        Common.fileApkDownload("https://updates.example/files/jx_check_new.apk", "kept", file -> handed[0] = file);
        TestSupport.waitUntil(() -> handed[0] != null);
        assertEquals(kept.getPath(), handed[0].getPath());

        CountDownLatch started = new CountDownLatch(1);
        // A loopback socket with a backlog of 1 that acts as a server: it sends the headers and
        // one 5-byte chunk, then holds the connection open.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread serve = new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nvoice\r\n".getBytes(StandardCharsets.US_ASCII));
                    // Holds the connection for at most 15 seconds, until the test has seen the
                    // partial file. Closing the socket then ends the body without the final
                    // zero-length chunk.
                    started.await(15, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            });
            serve.start();
            Common.fileDownload("http://127.0.0.1:" + cut.getLocalPort() + "/voice", "cut");
            File mp3 = new File(Environment.getExternalStorageDirectory(), "cut.mp3");
            // The cut.mp3 file exists while the body is still arriving.
            TestSupport.waitUntil(mp3::exists);
            // Releases the server thread, which closes the socket in the middle of the body. The
            // helper must then delete the partial file.
            started.countDown();
            serve.join();
            TestSupport.waitUntil(() -> !mp3.exists());
        }
    }

    /** The version download task lets its wake lock go when it is cancelled. */
    @Test
    public void cancelledVersionDownloadReleasesWakeLock() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor's task is read from the public static downloadTask field by reflection
        // (get(null) because the field is static) and cancelled at once with interruption. The
        // wait then checks that the latest wake lock is no longer held.
        new DownloadTask(activity, server.url() + "/files/version.json");
        ((AsyncTask<?, ?, ?>) DownloadTask.class.getField("downloadTask").get(null)).cancel(true);
        TestSupport.waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** Update check: the installed version gets no dialog. */
    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        Robolectric.buildActivity(JMGMainActivity.class).setup();
        // Waits for a log entry under the updateVersion tag, so the update check has run before
        // the test asserts that no dialog was created.
        TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("updateVersion").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Settings: a scanned APK link offers the update, other text is refused; the version is shown. */
    @Test
    public void settingsScanOffersUpdate() throws Exception {
        CheckSettingActivity activity = Robolectric.buildActivity(CheckSettingActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_mine_versionname)).getText().toString());
        // Tapping the version row starts the journeyapps CaptureActivity scanner. Its result is
        // then fed back twice, once with an update link and once with plain text.
        activity.findViewById(R.id.tv_mine_version).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.journeyapps.barcodescanner.CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A scanned APK link opens the update confirm dialog.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "http://updates.example/files/jx_check_new.apk").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("检测到新版本，是否更新？", text(dialog, R.id.dialog_notice_msg));

        // A plain ticket code is not a link and is refused with the wrong-format toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "T001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("格式不正确！", ShadowToast.getTextOfLatestToast());
    }

    /** Settings logout: confirming clears the login flag, opens LoginActivity and closes with result 1. */
    @Test
    public void logoutReturnsToLogin() {
        SpFile.putBoolean("login", true);
        CheckSettingActivity activity = Robolectric.buildActivity(CheckSettingActivity.class).setup().get();
        // Logout asks first; the login flag is cleared only by the dialog's confirm button.
        activity.findViewById(R.id.btn_loginout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_sure).performClick();
        assertFalse(SpFile.getBoolean("login"));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The settings screen finishes with result code 1, which its caller receives.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    /** Main screen exit: confirming clears the login flag and closes the screen. */
    @Test
    public void mainExitClearsLogin() {
        SpFile.putBoolean("login", true);
        JMGMainActivity activity = Robolectric.buildActivity(JMGMainActivity.class).setup().get();
        // Exit also asks first; the dialog's message is checked before it is confirmed.
        activity.findViewById(R.id.iv_exit_app).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退出?", text(dialog, R.id.dialog_notice_msg));
        dialog.findViewById(R.id.dialog_notice_sure).performClick();
        assertFalse(SpFile.getBoolean("login"));
        assertTrue(activity.isFinishing());
    }
}
