/*
 * Opens the log window for a repository picked from a BranchNode3: the node's scoped repository if
 * it has one, otherwise the first of its repositories. One factory wraps the action as a
 * LogRepositoryMenu, and the other returns a plain action titled "Log Repository". isEnabled and
 * perform cast the component to BranchNode3 and delegate to matchesRepository and
 * showRepositoryLog, which subclasses reuse.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LogRepositoryAction extends AbstractRepositoryItem {

  public static Action createRepository(@NotNull LogWindowOpener target,
      @NotNull BranchNode3 log,
      @NotNull ActionContext2 ctx,
      @NotNull ActionOptions options) {
    return new LogRepositoryMenu(target, log, ctx, options);
  }

  public static Action createRepositoryWithTitle(@NotNull LogWindowOpener target,
      @NotNull BranchNode3 log,
      @NotNull ActionContext2 ctx,
      @NotNull ActionOptions options) {
    Action result = new LogRepositoryAction(target, log, ctx, options);
    result.setText("Log Repository");
    return result;
  }

  private final LogWindowOpener target;

  LogRepositoryAction(@NotNull LogWindowOpener target, @NotNull BranchNode3 log, @NotNull ActionContext2 ctx,
      @NotNull ActionOptions options) {
    super(log, ctx, options);
    this.target = target;
    initialize();
  }

  // ---------------------------------------------------------------------
  // Enable/Disable
  // ---------------------------------------------------------------------

  protected boolean matchesRepository(@NotNull BranchNode3 log) {
    // A scoped repository enables the action on its own, whatever the other nodes are.
    ScopedRepo repo = log.getScopedRepo();
    if (repo != null)
      return true;

    Set repos = log.getOtherNodes();
    // A single other node enables the action only when its validity is BARE; the cast requires the
    // set to hold ScopedRepo elements.
    if (repos.size() == 1)
      return ((ScopedRepo) repos.iterator().next()).getValidity() == ValidityStatus.BARE;
    // Two or more other nodes disable the action.
    if (!repos.isEmpty())
      return false;

    // With no other nodes, any repository is enough, matching the fallback that showRepositoryLog
    // uses.
    return (!log.getRepositories().isEmpty());
  }

  // ---------------------------------------------------------------------
  // Perform
  // ---------------------------------------------------------------------

  protected void showRepositoryLog(@NotNull BranchNode3 log) {
    ScopedRepo scopedRepo = log.getScopedRepo();
    if (scopedRepo != null) {
      executeFor(new ChangedEvent(scopedRepo, FsPath.ROOT), log);
    }
    else {
      // fall back to the first repository
      Iterator iterator = log.getRepositories().iterator();
      if (iterator.hasNext()) {
        executeFor(new ChangedEvent((RepoPaths) iterator.next(), FsPath.ROOT), log);
      }
    }
  }

  private void executeFor(TaskContext base, @NotNull BranchNode3 log) {
    // The request is built with two null arguments, and the opener also receives the action
    // context's command context and EDT executor.
    target.handle(base, log.createRequest(null, null), context.getCommandContext(), context.getEdtExecutor());
  }

  // ---------------------------------------------------------------------
  // Implementation
  // ---------------------------------------------------------------------

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent from) {
    return matchesRepository((BranchNode3) from);
  }

  @Override
  protected void perform(@NotNull Object from) {
    showRepositoryLog((BranchNode3) from);
  }

}
