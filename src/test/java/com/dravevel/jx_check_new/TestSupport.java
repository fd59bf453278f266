package com.dravevel.jx_check_new;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xutils.common.Callback;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import ticketserver.TicketServer;

/** Helpers shared by the Robolectric tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * xUtils and the other background work deliver on the main looper, which Robolectric keeps
     * paused: run it until the condition holds, for at most 15 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Confirms the latest settings dialog with this server address and terminal address 127.0.0.1. */
    public static void settle(String address) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_setting_content)).setText(address);
        ((EditText) dialog.findViewById(R.id.dialog_setting_device)).setText("127.0.0.1");
        dialog.findViewById(R.id.dialog_setting_sure).performClick();
    }

    /** MediaPlayer.create gives null under Robolectric until each raw sound is known. */
    public static void registerSounds() {
        for (Field field : R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dravevel.jx_check_new/" + field.getInt(null)),
                        new ShadowMediaPlayer.MediaInfo(100, 0));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A request callback that keeps the answer, or the error, in result[0]. */
    public static Callback.CacheCallback<String> keep(String[] result) {
        return new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String s) {
                result[0] = s;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                result[0] = ex.toString();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        };
    }

    /**
     * Starts the ticket-server stand-in; the https update host reaches it through the JVM's proxy,
     * and the stand-in's certificate for that host is trusted.
     */
    public static TicketServer startServer() throws Exception {
        TicketServer server = TicketServer.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(TicketServer.trustingSocketFactory());
        return server;
    }
}
