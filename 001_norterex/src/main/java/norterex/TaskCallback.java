/*
 * Receives a blame builder, a phase, current and total counts and an info map, plus text messages.
 */
package norterex;

import java.util.Map;

public interface TaskCallback {
    void run(BlameBuilder blameBuilder, BuildPhase phase1, int current, int total, Map info)
            throws CancelledException4, GitException;

    void onMessage(String message);
}
