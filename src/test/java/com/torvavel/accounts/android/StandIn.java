package com.torvavel.accounts.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.Store;

/** The stand-in server for the tests, started once on the JVM's SOCKS port, and looper waits. */
public final class StandIn {
    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Starts the server on the port that the JVM's SOCKS setting names, then checks that the setting
     * is in effect: a connection to a name that can't be resolved must arrive at the server. Fails
     * before the app sends anything otherwise.
     */
    public static synchronized Store store() throws Exception {
        if (server == null) {
            String port = System.getProperty("socksProxyPort");
            assertTrue("socksProxyHost must be 127.0.0.1",
                    "127.0.0.1".equals(System.getProperty("socksProxyHost")) && port != null);
            server = StandInServer.start(Integer.parseInt(port));
            try (Socket probe = new Socket()) {
                probe.connect(InetSocketAddress.createUnresolved("socks-check.invalid", 80), 2000);
            }
            assertTrue("the SOCKS setting does not reach the stand-in",
                    server.connects().contains("socks-check.invalid:80"));
        }
        return server.store();
    }

    /** Runs the main looper until the condition holds (the app's HTTP callbacks land there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
