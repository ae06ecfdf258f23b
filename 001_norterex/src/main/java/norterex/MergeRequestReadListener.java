/*
 * Callback told about a list of merge requests once they are read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MergeRequestReadListener {
    void notifyMergeRequestsRead(@NotNull List mergeRequests);
}
