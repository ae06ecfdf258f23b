/*
 * Records manual refresh times, newest first, keeping at most ten. Once refreshes arrive in a
 * quick burst, it turns on warning logs. Before that, logEvent drops its message, and afterwards
 * it writes the message as a warning. The flag is set but never cleared, and it is read and
 * written under the class lock. The time list is changed only in recordManualRefresh, which first
 * calls DisplayManager.checkSwtThread.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class RefreshTracker {
    private static final Logger2 LOG = Log.getLogger("sc.vcs.model.refresh.problem");
    private static final List refreshTimes = new ArrayList();
    private static boolean manualRefreshed = false;

    public static void recordManualRefresh() {
        DisplayManager.checkSwtThread();
        refreshTimes.add(0, System.currentTimeMillis());

        // Ten entries are enough, since the largest burst checked needs the five newest.
        while(refreshTimes.size() > 10) {
            refreshTimes.removeLast();
        }

        // A burst is three refreshes within 60 s, four within 120 s, or five within 600 s.
        if (isRapidRefresh(3, 60) || isRapidRefresh(4, 120) || isRapidRefresh(5, 600)) {
            synchronized(RefreshTracker.class) {
                manualRefreshed = true;
            }
        }

        logEvent("ScRefreshBugTracking.manualRefreshInvoked");
    }

    public static void logEvent(String message) {
        synchronized(RefreshTracker.class) {
            if (!manualRefreshed) {
                return;
            }
        }

        LOG.warn(message);
    }

    // True if the last `count` refreshes all happened within `seconds` seconds.
    private static boolean isRapidRefresh(int count, int seconds) {
        // For count 3, only the entry at index 2 is compared. With times 100000, 80000, 50000, the
        // gap is 50000 < 60000, so the result is true. With fewer than three entries, the loop
        // stops before index 2 and the result is false.
        --count;
        long newest = (Long)refreshTimes.getFirst();

        int index;
        for(index = 1; index <= count && index < refreshTimes.size(); ++index) {
            if (index == count && newest - (Long)refreshTimes.get(index) < seconds * 1000L) {
                return true;
            }
        }

        return false;
    }
}
