/*
 * Checks that the crash handler, once it is the JVM-wide default, writes an uncaught exception
 * into the log file named for the current day and then passes the exception on to whichever
 * handler was the default before init. The test replaces the default handler and runs init again,
 * so restore puts the handler chain back for later tests.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dorvatia.salespeed0.utils.FileUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @After
    public void restore() {
        // Back to the handler chain of a fresh start (the JVM has no default handler).
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Running init again after clearing makes the crash handler the default once more, which
        // the first assertion of the test below relies on.
        CrashHandler.getInstance().init(MyApplication.app);
    }

    @Test
    public void uncaughtExceptionIsLoggedForTheDayAndPassedOn() throws Exception {
        // Installed by MyApplication.onCreate.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // A handler that was the default before init gets the exception after it is logged.
        final AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // Set before init so that this lambda is the previous default that init records and later
        // calls.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        CrashHandler.getInstance().init(MyApplication.app);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom-crash-test");
        }, "crash-thread");
        crashing.start();
        // The uncaught handler runs on the crashing thread before it ends, so after join both the
        // log file and passedOn are complete.
        crashing.join();

        // Rebuilds the path the handler writes to: a logs folder under the app's documents
        // directory, one file per day named by the date label.
        File log = new File(MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                + File.separator + "logs/", TimeUtil.getNowDateLabel() + ".log");
        String text = FileUtil.readFile(log.getPath());
        // The thread's name follows TAG: and ties the entry to the crashing thread; the file's
        // text is the message shown if the assertion fails.
        assertTrue(text, text.contains("TAG:crash-thread"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom-crash-test"));
        assertTrue(passedOn.get() instanceof IllegalStateException);
    }
}
