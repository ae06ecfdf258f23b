/*
 * Callback that receives each wrapped list of pull requests as it is read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestsListener {
   void notifyPullRequestsRead(@NotNull List items);
}
