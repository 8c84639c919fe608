/*
 * Runs the calls given as command-line arguments inside Robolectric's Android by way of a JUnit
 * run. main joins the arguments into a system property and has JUnit run the Run test, which
 * splits them back and hands each non-blank call to a freshly started Host. A call that throws is
 * printed and the run goes on, so the exit code is 1 only when the run fails outside those calls,
 * as in Host.start.
 */
package com.valtefen.ta.sc.qa.example;

import com.valtefen.ta.sc.qa.host.Host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and runs the calls given on the command line in order, for
 * example: ProviderModule.isAppInstalled("com.valtefen.ta.sc.qa").
 */
public class Example {

    /**
     * The join and split delimiter is a control character, so commas, spaces and quotes inside one
     * call's arguments don't split it.
     */
    private static final String SEPARATOR = "\u001f";

    public static void main(String[] args) {
        // JUnitCore constructs Run itself, so a system property carries the calls across.
        System.setProperty("example.calls", String.join(SEPARATOR, args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Throwable {
            Host host = Host.start();
            // With no arguments, the join gives an empty string and split returns one blank
            // element, which the check below skips.
            for (String call : System.getProperty("example.calls").split(SEPARATOR)) {
                if (call.isBlank()) {
                    continue;
                }
                Host.print("call: " + call);
                try {
                    host.call(call);
                } catch (Throwable e) {
                    Host.print("error: " + e);
                }
            }
        }
    }
}
