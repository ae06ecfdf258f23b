/*
 * Receives lists of pull requests as they are fetched, before the full result is ready.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestListCallback {
  void accept(@NotNull List pullRequests);
}
