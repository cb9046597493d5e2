/*
 * Starts the server with port 0 and hands its URL to the app through the fennovo.api.host
 * property. It then runs LaunchApp with JUnit and prints each failure's trace.
 */
package com.fennovo.app;

import com.fennovo.server.Server;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the stand-in backend on loopback, then the app's launcher under Robolectric
 * ({@link LaunchApp}), which prints the screen it reaches. Ends with System.exit, as Robolectric's
 * main thread is not a daemon and exec:java would wait for it forever.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        Server server = Server.start(0);
        System.setProperty("fennovo.api.host", server.url());
        System.out.println("Backend: " + server.url());
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // The exit code reports the run, 0 on success and 1 on failure, after the server has been
        // stopped.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
