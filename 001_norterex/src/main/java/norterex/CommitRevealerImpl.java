/*
 * Reveals a commit by scanning the controller's current commit nodes for one with an equal digest.
 * It passes that node alone to setCommits with true, and beeps if no node matches.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommitRevealerImpl
  implements CommitIdRevealer
{
  private final CommitGraphController model;

  public CommitRevealerImpl(@NotNull CommitGraphController model)
{
    if (model == null) {
		nullCheckFailed(0);
	}
    this.model = model;
  }

  @Override
  public void reveal(@NotNull Sha1Digest id)
{
    if (id == null) {
		nullCheckFailed(1);
	}
    // Linear scan in list order; the first matching node ends the search.
    for (Iterator iterator = model.getCommits().iterator(); iterator.hasNext();) {
      CommitNode commit = (CommitNode)iterator.next();
      if (Objects.equals(commit.getCommitId(), id)) {
        model.setCommits(Collections.singletonList(commit), true);
        return;
      }
    }
    DisplayManager.beep();
  }

  private static void nullCheckFailed(int code)
{
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
