/*
 * A repeating check of wall-clock time between ticks. A gap longer than SLEEP_DETECTION_MS, such
 * as after system sleep, makes the restart timer fire after 1 ms. lastTick is updated on every
 * run.
 */
package norterex;

class SleepDetector implements Runnable {

    final AppRestarter restarter;
    private long lastTick;

    SleepDetector(AppRestarter restarter) {
        this.restarter = restarter;
        lastTick = System.currentTimeMillis();
    }

    @Override
    public void run() {
        if ((System.currentTimeMillis() - lastTick) > AppRestarter.SLEEP_DETECTION_MS) {
            AppRestarter.LOG.info("sleep/restart detected");
            restarter.restartTimer.setDelay(1L);
            restarter.restartTimer.restart();
        }
        lastTick = System.currentTimeMillis();
    }
}
