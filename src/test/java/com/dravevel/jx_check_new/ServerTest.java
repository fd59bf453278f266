package com.dravevel.jx_check_new;

import com.dravevel.jx_check_new.util.SpFile;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ticketserver.TicketServer;

/** A Robolectric test against a fresh ticket-server stand-in, with the app's settings cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected TicketServer server;

    @Before
    public void startServer() throws Exception {
        SpFile.clearData();
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
