/*
 * Base for Robolectric tests that each start with empty SpFile settings and a fresh TicketServer
 * from TestSupport, which is stopped after the test. registerTerminal logs in through the real
 * LoginActivity, typing the server url and device id, and waits until SpFile's login flag is set.
 */
package com.dravevel.jx_check_new;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import com.dravevel.jx_check_new.check.LoginActivity;
import com.dravevel.jx_check_new.util.SpFile;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ticketserver.TicketServer;

/** A Robolectric test against a fresh ticket-server stand-in, with the app's settings cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected TicketServer server;

    @Before
    public void startServer() throws Exception {
        // Cleared before the server starts, so no login or address left by an earlier test carries
        // over.
        SpFile.clearData();
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers terminal T001 through LoginActivity, as the JMG screens need. */
    protected void registerTerminal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first, so LoginActivity is set up with these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.dialog_setting_content)).setText(server.url());
        ((TextView) login.findViewById(R.id.dialog_setting_device)).setText("T001");
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitUntil(() -> SpFile.getBoolean("login"));
        // Drops the activity that LoginActivity started on success, so tests see only the
        // activities they start themselves.
        shadowOf(app).clearNextStartedActivities();
    }
}
