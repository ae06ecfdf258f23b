package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view that shows the commits of a journal panel; the panel tells it which repository, range
 * and number of commits to show.
 */
public interface JournalView {
  /**
   * A null range shows the default range again.
   */
  void setRange(@Nullable BranchState2 range);

  void setCommitLimit(int limit);

  void setRepo(@NotNull RepoPaths repo);
}
