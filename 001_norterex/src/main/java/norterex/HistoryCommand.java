package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class HistoryCommand implements HostingQueryFactory {
   private final RepoPaths repository;
   private final RewriteCallback callback;
   private final String title;
   private final GlobalStashSettingsProvider options;
   private final ShellScope parentWindow;
   /**
    * Head at construction time; rewriteCommits refuses to rewrite if the repository head no longer
    * equals it.
    */
   private final Sha1Digest baseRevision;
   @Nullable
   private Sha1Digest rewritten;

  @NotNull
  protected abstract NullablePair wrapAndClear(@NotNull Repository6 graph) throws GitException;

  @NotNull
  protected abstract Pair addNewLine(@NotNull List<Sha1Digest> commits, @Nullable Object context);

  protected HistoryCommand(@NotNull String title, @NotNull RepositoryInfo repository, @NotNull RewriteCallback callback, @Nullable GlobalStashSettingsProvider options, @NotNull ShellScope parentWindow) {
    if (title == null) {
      throwNullArgument(0);
    }

    if (repository == null) {
      throwNullArgument(1);
    }

    if (callback == null) {
      throwNullArgument(2);
    }

    if (parentWindow == null) {
      throwNullArgument(3);
    }

    this.repository = repository;
    this.callback = callback;
    this.title = title;
    this.options = options;
    this.parentWindow = parentWindow;
    this.baseRevision = Assertions.requireNotNull(repository.getHeadId());
  }

  @Override
  public EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener focusUpdateNeedListener, @NotNull ProgressSink progress, @NotNull Flag abort) throws GitException {
    if (factory == null) {
      throwNullArgument(4);
    }

    if (output == null) {
      throwNullArgument(5);
    }

    if (focusUpdateNeedListener == null) {
      throwNullArgument(6);
    }

    if (progress == null) {
      throwNullArgument(7);
    }

    if (abort == null) {
      throwNullArgument(8);
    }

    // Cleared first so a failed run reports null rather than the commit from an earlier run.
    this.rewritten = null;

    try {
      Sha1Digest result = this.rewriteCommits(this.repository, factory, output.getMonitor(), progress);
      this.rewritten = result;
    } catch (OutdatedCommitsException e) {
      MessageDialogs.showWarningLater("sgHistoryCommandFailedOutdatedCommits", this.callback.getCommandId(), "The command has been aborted because of outdated commits.", "The shown commits represented a different repository state than it is now. Try again after the next refresh.", false, this.parentWindow);
      return null;
    } finally {
      // Runs for every outcome, including other GitExceptions, so the callback hears about each
      // run, with null when no commit was found.
      this.callback.onRewritten(this.repository, this.rewritten);
    }

    return null;
  }

  @Override
  @NotNull
  public final Set getCommandNames() {
    final Set repositories = Collections.singleton(this.repository.getRootPath());
    if (repositories == null) {
      throwNullArgument(9);
    }
    return repositories;
  }

  @Override
  @Nullable
  public final HostingQuery createQuery(@NotNull RefNameSet refs) {
    if (refs == null) {
      throwNullArgument(10);
    }
    return (HostingQuery)(this.rewritten != null ? new CommitQuery(this.rewritten, refs) : null);
  }

  @Nullable
  protected Sha1Digest rewriteCommits(@NotNull RepoPaths repository, @NotNull RepositoryClientFactory factory, @NotNull OutputListener output, @NotNull ProgressSink progress) throws GitException {
    if (repository == null) {
      throwNullArgument(11);
    }

    if (factory == null) {
      throwNullArgument(12);
    }

    if (output == null) {
      throwNullArgument(13);
    }

    if (progress == null) {
      throwNullArgument(14);
    }

    // try-with-resources closes the client environment after the rewrite, also when it fails.
    try (RepositoryClient client = factory.createClientEnvironment(repository)) {
      Repository6 manager = client.openRepository();
      if (!Objects.equals(manager.getRequiredHead(), this.baseRevision)) {
        throw new OutdatedCommitsException();
      }

      // A one-element array because the lambda cannot assign a local variable; it stays null if
      // the stash wrapper never runs the lambda.
      Sha1Digest[] result = new Sha1Digest[1];
      StashOnDemand.create(this.title, client, output, false, false, progress, this.options, this.parentWindow, (operation, scope1, output1, listener) -> {
        result[0] = this.rewriteHistory(output1, listener, client, manager);
      }).execute();
      return result[0];
    }
  }

  @Nullable
  private Sha1Digest rewriteHistory(OutputListener output, ProgressSink progress, RepositoryClient client, Repository6 manager) throws GitException {
    checkCleanWorkingTree(client);
    NullablePair selected = this.wrapAndClear(manager);
    // collectCommits returns newest first; reversing gives the oldest-first order the rebase steps
    // are built in.
    List commits = collectCommits((Set)selected.first, client);
    Collections.reverse(commits);
    Sha1Digest rewrittenHead;
    // The rebase starts from the first parent of the oldest collected commit. For example, with
    // head H, its parent G, G's parent F and selection {G}, commits become G, H and the rebase
    // base is F.
    if (CollectionUtils.getFirstOrNull(commits) != null) {
      rewrittenHead = (Sha1Digest)CollectionUtils.getFirstOrNull(manager.getCommit((Sha1Digest)CollectionUtils.getFirstOrNull(commits)).getParents());
    } else {
      rewrittenHead = manager.getRequiredHead();
    }

    Pair editNodes = this.addNewLine(commits, selected.second);
    List steps = (List)editNodes.first;
    // Number of steps after the edited one, that is, how many first parents to walk back from the
    // new head; 3 steps with edit index 0 give 2.
    int editStartPosition = steps.size() - 1 - (Integer)editNodes.second;

    Path rebaseTodo;
    try {
      rebaseTodo = AppContext.getTempDir().createTempFile("history", null);
      RebaseSequenceEditor.writeTodo(steps, rebaseTodo);
    } catch (IOException e) {
      throw new GitException(e);
    }

    try {
      // The sequence editor replaces git's todo list with the prepared one.
      client.createRebaseCommand().interactiveRebase(new DigestLabel(rewrittenHead), Boolean.FALSE, false, (Consumer<Map>)((it) -> {
        it.put("GIT_SEQUENCE_EDITOR", "cat " + PathUtils.getAbsolutePath(rebaseTodo).replace(File.separatorChar, '/').replace(" ", "\\ ") + " >");
      }), output, progress);
    } finally {
      PathUtils.deleteFile(rebaseTodo);
    }

    // Walk back from the new head to the commit at the edited position.
    Sha1Digest rewritten = manager.getRequiredHead();
    // If a commit without a parent is reached before the position, the result is null and only a
    // debug line is logged.
    for (int position = editStartPosition; position > 0; position--) {
      List parents = manager.getCommit(rewritten).getParents();
      if (parents.size() < 1) {
        LOG.debug("Commit position " + editStartPosition + " not found.");
        rewritten = null;
        break;
      }

      rewritten = (Sha1Digest)parents.getFirst();
    }
    return rewritten;
  }

  /**
   * The index is checked before the working tree, so staged changes are reported with the index
   * message even if the tree is also dirty.
   */
  private static void checkCleanWorkingTree(RepositoryClient client) throws GitException {
    WorkTreeCommand pull = client.createWorkTreeCommand();
    String relevance = "To rearrange commits, the working tree as well as the Index must be clean. You may stash away local changes.";
    if (!pull.hasNoChanges(DirtyScope.DIRTY)) {
      throw new GitException("The Index contains changes.", "To rearrange commits, the working tree as well as the Index must be clean. You may stash away local changes.");
    } else if (!pull.isCleanWorkingTree(false, DirtyScope.ALL)) {
      throw new GitException("The working tree has local changes.", "To rearrange commits, the working tree as well as the Index must be clean. You may stash away local changes.");
    }
  }

  /**
   * Walks first parents from head, removing each visited id from the selection until none remain,
   * and returns the visited commits newest first. Head is included unless it is a merge, so an
   * empty selection gives just head. A merge commit on the way aborts with GitException before it
   * is added.
   */
  private static List collectCommits(Set commitIds, @NotNull RepositoryClient client) throws GitException {
    if (client == null) {
      throwNullArgument(15);
    }

    Repository6 manager = client.openRepository();
    final List result = new ArrayList();
    final List todo = new ArrayList();
    Sha1Digest head = manager.getRequiredHead();
    final Set remainingReachable = new HashSet(commitIds);
    walkCommits(head, (it) -> {
      Sha1Digest id = it.getId();
      remainingReachable.remove(id);
      todo.add(id);
      if (it.getParents().size() >= 2) {
        throw new GitException("Can't rewrite merge commit " + it.getId() + ".");
      } else {
        result.add(id);
        return remainingReachable.size() > 0;
      }
    }, Flag.NONE, manager);
    // Fails if the walk ran out of parents before reaching every selected id.
    Assertions.assertTrue(todo.containsAll(commitIds));
    return result;
  }

  /**
   * Follows only first parents, checks the flag for cancellation before each commit, and stops
   * when the handler returns false or a commit has no parent.
   */
  private static void walkCommits(@NotNull Sha1Digest start, @NotNull CommitHandler handler, @NotNull Flag flag, @NotNull Repository6 manager) throws GitException {
    if (start == null) {
      throwNullArgument(16);
    }

    if (handler == null) {
      throwNullArgument(17);
    }

    if (flag == null) {
      throwNullArgument(18);
    }

    if (manager == null) {
      throwNullArgument(19);
    }

    List parents;
    for(Sha1Digest commitIdForRewrite = start; commitIdForRewrite != null; commitIdForRewrite = parents.size() >= 1 ? (Sha1Digest)parents.getFirst() : null) {
      Cancellation.throwIfCancelled(flag);
      Commit2 commit = manager.getCommit(commitIdForRewrite);
      if (!handler.handleCommit(commit)) {
        break;
      }

      parents = commit.getParents();
    }

  }

  /**
   * Case 9 reports a null return with IllegalStateException; the others report the parameter's
   * position within the method that checked it.
   */
  private static void throwNullArgument(int n) {
    String message;
    switch (n) {
      case 9:
        message = "@NotNull method must not return null";
        break;
      default:
        message = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int argCount;
    switch (n) {
      case 9:
        argCount = 0;
        break;
      default:
        argCount = 1;
        break;
    }
    Object[] args = new Object[argCount];
    switch (n) {
      case 1:
      case 5:
      case 12:
      case 15:
      case 17:
        args[0] = "1";
        break;
      case 2:
      case 6:
      case 13:
      case 18:
        args[0] = "2";
        break;
      case 3:
      case 8:
        args[0] = "4";
        break;
      case 7:
      case 14:
      case 19:
        args[0] = "3";
        break;
      case 9:
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(message, args);
    RuntimeException exception;
    switch (n) {
      case 9:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
        break;
    }
    throw exception;
  }
}
