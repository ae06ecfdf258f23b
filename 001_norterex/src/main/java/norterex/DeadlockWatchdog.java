/*
 * A background thread that, every 3 seconds, checks the clock and probes the SWT UI thread with a
 * posted CounterRunnable. If the probe has not run after 2 seconds, the thread waits 9 more. It
 * then logs a thread dump at WARN if the probe eventually ran, or at ERROR if it still has not
 * run.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class DeadlockWatchdog extends Thread {

    final Display display;
    final Logger2 log;

    DeadlockWatchdog(AppStartup outer, String threadName, Display display, Logger2 log) {
        super(threadName);
        this.display = display;
        this.log = log;
    }

    @Override
    public void run() {
        while (true) {
            ThreadUtils.sleepSeconds(3.0);
            ClockTamperDetector.checkClock();
            checkForDeadlock();
        }
    }

    private void checkForDeadlock() {
        // The probe runs only when log.deadLocks, defaulting to DebugFlags.isRelease(), is true.
        if (!SystemProperties.getBoolean("log.deadLocks", DebugFlags.isRelease()))
            return;

        final int[] done = new int[1];
        final CounterRunnable runnable = new CounterRunnable(this, done);

        final long start = System.currentTimeMillis();

        if (display.isDisposed())
            return;

        DisplayManager.asyncExec(runnable);
        ThreadUtils.sleepSeconds(2.0);

        final long finished = System.currentTimeMillis();

        if (display.isDisposed())
            return;

        // A 2-second sleep that took over 2500 ms, or a 9-second wait over 11500 ms below, is
        // treated as the machine waking up, not as a UI hang.
        if ((finished - start) > 2500) {
            log.info("Machine woke up?");
            return;
        }

        synchronized (runnable) {
            if (done[0] == 1)
                return;
        }

        ThreadUtils.sleepSeconds(9.0);

        if ((System.currentTimeMillis() - finished) > 11500) {
            log.info("Machine woke up?");
            return;
        }

        final LogLevel2 level;
        synchronized(runnable) {
            level = done[0] == 1 ? LogLevel2.WARN : LogLevel2.ERROR;
        }
        level.log(log, AppStartup.dumpThreads());
    }
}
