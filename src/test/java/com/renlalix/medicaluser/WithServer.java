package com.renlalix.medicaluser;

import com.renlalix.medicaluser.pojo.GlobalVar;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * Base of the tests that talk to the server: starts the stub on 127.0.0.1 and points the app at it.
 */
public abstract class WithServer {
    StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        GlobalVar.ServerAddress = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
