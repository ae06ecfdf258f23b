/*
 * Branch filter bound to one PullRequestItem. It accepts every commit after passing the item's
 * source branch to the sink's getLogger, is always enabled, and reports the open-dot painter as
 * its source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PullRequestNode implements BranchFilter {

  private final PullRequestItem item;

  public PullRequestNode(PullRequestItem item) {
    this.item = item;
  }

  @Override
  public boolean accepts(@NotNull Commit2 commit, ValueSink sink) {
    sink.getLogger(this.item.getSourceBranch());

    return true;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public DotPainter getSource() {
    return DotPainter.OPEN_DOT;
  }

  @NotNull
  public PullRequestItem getPullRequest() {
    return this.item;
  }
}
