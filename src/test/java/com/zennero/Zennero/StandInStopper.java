/*
 * A JUnit RunListener that, after every test, removes the stop action StandIn.start put in the
 * system properties and runs it. Removing it means the next start finds nothing left to stop.
 */
package com.zennero.Zennero;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stops the stand-in backend after each test, so no test's start-up requests reach the backend
 * of the test before it.
 */
public class StandInStopper extends RunListener {

    @Override
    public void testFinished(Description description) {
        Object running = System.getProperties().remove("stand-in.running");
        if (running != null) {
            ((Runnable) running).run();
        }
    }
}
