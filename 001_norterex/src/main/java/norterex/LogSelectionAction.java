/*
 * Log action for the current repository tree selection. matchesLog decides enablement and, when
 * updateTitle is set, rewrites the title to name the selected entry or node. showLog chooses a
 * TaskContext and passes it to the LogWindowOpener with a request built from the selection. Both
 * follow the same priority: a single selected file entry, then a single tree node, then the scoped
 * repository, then the first repository. With requireLog set, enablement stops after the first two
 * cases. createWithTitle uses "Log Selection" with both flags on, while create returns a
 * LogSelectionMenu instead.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogSelectionAction extends AbstractRepositoryItem {

  /**
   * Selection states allowed for logging a single root: tracked, untracked, ignored and skipped.
   */
  public static final Set logTypes =
      Collections.unmodifiableSet(FileStatus.of(
          FileStatus.TRACKED,
          FileStatus.UNTRACKED,
          FileStatus.IGNORED,
          FileStatus.SKIPPED));

  @NotNull
  public static Action create(@NotNull LogWindowOpener target,
                              @NotNull BranchNode3 log,
                              @NotNull ActionContext2 ctx,
                              @NotNull ActionOptions options) {
    return new LogSelectionMenu(target, log, ctx, options);
  }

  @NotNull
  public static Action createWithTitle(@NotNull LogWindowOpener target,
                                       @NotNull BranchNode3 log,
                                       @NotNull ActionContext2 ctx,
                                       @NotNull ActionOptions options) {
    return new LogSelectionAction("Log Selection", true, true, target, log, ctx, options);
  }

  private final LogWindowOpener target;
  private final String title;
  private final boolean requireLog;
  private final boolean updateTitle;

  /**
   * keepTitle requires a non-null title. refreshState is called last, after every field is
   * assigned.
   */
  LogSelectionAction(@Nullable String title,
      boolean requireLog, boolean keepTitle,
      @NotNull LogWindowOpener target, @NotNull BranchNode3 log, @NotNull ActionContext2 ctx,
      @NotNull ActionOptions options) {
    super(log, ctx, options);
    if (keepTitle)
      Assertions.assertTrue(title != null);
    this.target = target;
    this.title = title;
    this.requireLog = requireLog;
    this.updateTitle = keepTitle;
    super.setTitle(title);
    refreshState();
  }

  @Override
  public void setTitle(@Nullable String title) {
    // Outside callers can change the title only when no fixed title was given; otherwise only the
    // super.setTitle calls in this class change it.
    if (this.title == null) {
      super.setTitle(title);
    }
  }

  // ---------------------------------------------------------------------
  // Enable/Disable
  // ---------------------------------------------------------------------

  protected boolean matchesLog(@NotNull BranchNode3 log) {
    // Resets to the fixed title first, so a name from an earlier selection does not remain after
    // one of the early returns below.
    if (this.updateTitle)
      super.setTitle(this.title);

    ObjectSelection status = log.getSelection();
    // A non-empty file selection decides on its own: single() must yield an entry, and
    // containsAllKeys must accept logTypes.
    if (status.size() > 0) {

      NamedEntry rvn = status.single();
      if ((rvn == null) || !status.containsAllKeys(logTypes))
        return false;

      if (this.updateTitle) {
        FsPath models = rvn.getPath();
        // When titles are updated, a root path disables the action; any other path gives a title
        // built from its relative name.
        if (models.isRoot())
          return false;
        super.setTitle("Log '" + models.getRelativeName() + "'");
      }

      return true;
    }

    ItemList3 vcsNodes = log.getEntries();
    // With no file selection, a non-empty node list needs a single node. A node with no link or a
    // recursive link is enabled only when indexStatusesWithin accepts the hidden submodule types.
    if (vcsNodes.size() > 0) {
      ReadOnlyVcsNode vcsNode = (ReadOnlyVcsNode) vcsNodes.single();
      if (vcsNode == null)
        return false;
      if (this.updateTitle)
        super.setTitle("Log '" + vcsNode.getDisplayName() + "'");
      Target target = vcsNode.getLink();
      if ((target == null) || target.isRecursive())
        return vcsNodes.indexStatusesWithin(SubmoduleNode.HIDDEN_TYPES);
      return true;
    }

    // Past this point nothing is selected in the tree, so requireLog disables the action.
    if (this.requireLog)
      return false;

    ScopedRepo repo = log.getScopedRepo();
    if (repo != null)
      return true;

    Set repos = log.getOtherNodes();
    // Among the other nodes, exactly one must be there and it must be a bare repository; two or
    // more disable the action.
    if (repos.size() == 1)
      return ((ScopedRepo) repos.iterator().next()).getValidity() == ValidityStatus.BARE;
    if (!repos.isEmpty())
      return false;

    // Last case: the action is enabled when the selection lists any repository at all.
    return (!log.getRepositories().isEmpty());
  }

  // ---------------------------------------------------------------------
  // Perform
  // ---------------------------------------------------------------------

  protected void showLog(@NotNull BranchNode3 log) {
    NamedEntry rvn = log.getSelection().single();
    ReadOnlyVcsNode vcsNode = (ReadOnlyVcsNode) log.getEntries().single();
    // Follows the order of matchesLog: a selected file entry beats a node, which beats the scoped
    // repository.
    if (rvn != null) {
      executeFor(rvn.getTarget(), log);
    }
    else if (vcsNode != null) {
      Target target = vcsNode.getLink();
      // A non-recursive link opens the Log at its source path within the node's tree root;
      // otherwise the node's own target is the context.
      FsPath path = ((target != null) && !target.isRecursive())
          ? target.getSourceRef() : null;
      TreeProvider base = vcsNode.getTarget();
      executeFor((path != null)
          ? new ChangedEvent(base.getTreeRoot(), path) : base, log);
    }
    else {
      ScopedRepo repo = log.getScopedRepo();
      if (repo != null) {
        executeFor(new ChangedEvent(repo, FsPath.ROOT), log);
      }
      else {
        // fall back to the first repository
        Iterator iterator = log.getRepositories().iterator();
        // When the selection lists no repository, nothing is opened.
        if (iterator.hasNext()) {
          executeFor(new ChangedEvent((RepoPaths) iterator.next(), FsPath.ROOT), log);
        }
      }
    }
  }
  private void executeFor(TaskContext base, @NotNull BranchNode3 log) {
    // The request carries neither a ref nor the second argument, unlike the finder's requests,
    // which carry the chosen ref.
    target.handle(base, log.createRequest(null, null), context.getCommandContext(), context.getEdtExecutor());
  }

  // ---------------------------------------------------------------------
  // Implementation
  // ---------------------------------------------------------------------

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent from) {
    // Assumes the component is a BranchNode3; any other type fails the cast.
    return matchesLog((BranchNode3) from);
  }

  @Override
  protected void perform(@NotNull Object from) {
    showLog((BranchNode3) from);
  }

}
