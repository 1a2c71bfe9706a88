/*
 * Runs the RemoteSession JUnit class as a plain program, prints each failure's trace to standard
 * error, and exits with 0 on success or 1 otherwise.
 */
package com.bravelor.tv;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app for a person: runs RemoteSession under Robolectric against the shop stand-in, keys on
 * standard input. Run with
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.bravelor.tv.Start
 */
public class Start {

    public static void main(String[] args) {
        // Sets the Robolectric flag only when it is absent, so a -D on the command line still
        // overrides it.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(RemoteSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
