/*
 * Receives each batch of direction-tagged merge requests as loadMergeRequests reads them.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MergeRequestCallback {
	void onMergeRequests(@NotNull List mergeRequests);
}
