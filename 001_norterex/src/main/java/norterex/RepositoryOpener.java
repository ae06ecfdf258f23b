/*
 * Coordinates adding and opening repositories. openFor and openNew check on an executor that Git
 * is configured, then show RepositoryOpenDialog, whose result returns through
 * ReopenRepositoryAction to openRepositoryAt. That method registers the repository and its linked
 * worktrees in the workspace locator inside computeChecked. It then either attaches the repository
 * to a frame, or, for initialization, prepares a target frame and editor host and registers an
 * InitRepositoryTask on it. Static helpers look up or add repositories, walk parent directories
 * and prompt for initialization.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens existing repositories or initializes new ones and attaches them to repository windows.
 */
public final class RepositoryOpener {

  private static final Logger2 log = Log.getLogger("norterex.openWorkingTreeService");

  private final AppModel cacheProvider;
  private final AppContext context;
  private final LastDirectoryStore directoryStore;
  private final RepositoryOpenContext openHost;
  private final ReviewStorage matcher;

  public static RepositoryListEntry findOrAddRepository(final Path path, RepositoryLocator locator,
                                                ConfigContext configContext, @Nullable ExpandableNode node) {
    final RepositoryListEntry existingRepository = locator.findRepository(path);
    if (existingRepository != null) {
      return existingRepository;
    }

    // An unknown path is first reduced to its work tree root, so a path inside a repository
    // registers the root; the node selects the group.
    return locator.getOrAddRepository(resolveRepositoryRoot(path, configContext), node);
  }

  /**
   * Returns the repository at the given path, adding it to the provided locator if it is not known yet.
   */
  public static RepositoryListEntry findOrAddRepository(final Path path, RepositoryLocator locator,
                                                ConfigContext configContext, @NotNull WorkingTreeRootFinder resolver, @Nullable ExpandableNode node) {
    final RepositoryListEntry existingRepository = locator.findRepository(path);
    if (existingRepository != null) {
      return existingRepository;
    }

    // Same lookup as the other overload, but registration goes through the given root finder.
    return locator.getOrAddResolvedRepository(resolveRepositoryRoot(path, configContext), resolver, node);
  }

  public static void checkGitThenRun(@NotNull String title, @NotNull AppContext context, @NotNull ShellScope parentShell, @NotNull Consumer<ClientContext> runnable) {
    // Must be called on the SWT thread. The Git probe then runs on the context's executor, and the
    // consumer runs back on the UI thread only when Git is configured.
    DisplayManager.checkSwtThread();
    final ClientContext clientContextForRepository = context.createClient(false, parentShell);
    final GitExecutable executable = clientContextForRepository.getGitExecutable();
    final Executor executor = context.getExecutor();
    executor.execute(new GitConfiguredCheck(title, parentShell, context, runnable, clientContextForRepository, executable));
  }

  @NotNull
  public static RepositoryFrame resolveTarget(@Nullable RepositoryFrame target, RepositoryOpenContext openHost) {
    // Without a target, a new non-activated frame with no filter is created. Frames other than
    // RepositoriesFrame have their current selection cleared so they can host the new repository.
    if (target == null) {
      target = openHost.createTarget(null, false);
    } else {
      final Set<RepositoryListEntry> repositories = target.getSelection();
      if (repositories.size() > 0 && !(target instanceof RepositoriesFrame)) {
        target.removeFromSelection(repositories);
      }
    }

    return target;
  }

  public static void promptInitializeGit(@NotNull final Path directory, @NotNull ShellScope shellScope, @NotNull final Runnable runnable) {
    final OptionDialog promptDlg = new OptionDialog("sgOpenRepositoryInitializeGit", AddOrCreateRepositoryTexts.addOrCreateTitle(),
            "Should '" + PathUtils.getName(directory) + "' be initialized as a new Git repository?",
            "The specified directory does not appear to be a valid Git repository.", "Initialize", false, shellScope);
    // The runnable runs only through the dialog's Initialize option.
    promptDlg.show(new RunRunnableAction(runnable));
  }

  @NotNull
  public static List<Path> findContainingRepositories(@Nullable Path workTreeDir, @NotNull ReviewStorage repositoryMatcher) {
    final List<Path> result = new ArrayList<>();

    // Checks every directory from the start up to the root. For example, /a/b/c with repositories
    // at /a/b and /a yields [/a/b, /a]; a null start yields an empty list.
    while (workTreeDir != null) {
      if (repositoryMatcher.isRepository(workTreeDir)) {
        result.add(workTreeDir);
      }
      workTreeDir = workTreeDir.getParent();
    }

    return Collections.unmodifiableList(result);
  }

  public RepositoryOpener(@NotNull AppModel cacheProvider, @NotNull AppContext context
          , @NotNull LastDirectoryStore directoryStore, @NotNull RepositoryOpenContext openHost, @NotNull ReviewStorage matcher) {
    this.cacheProvider = cacheProvider;
    this.context = context;
    this.directoryStore = directoryStore;
    this.openHost = openHost;
    this.matcher = matcher;
  }

  public void openFor(@NotNull RepositoryFrame target, @Nullable Path suggestedPath) {
    openGitChecked(target, suggestedPath, target.getShellScope());
  }

  public void openNew(@NotNull ShellScope parentShell) {
    openGitChecked(null, null, parentShell);
  }

  public void openRepositoryAt(@NotNull Path path, boolean initialize, @Nullable RepositoryFrame target, @NotNull GitExecutable executable) {
    // The frame's current repository and group serve as parent and classification when resolving
    // the group; both are null without a target.
    final Pair2<RepositoryListEntry, ExpandableNode> attachCandidates = target == null ? null : target.getRepository();
    final RepositoryListEntry parent = attachCandidates != null ? attachCandidates.first : null;
    final ExpandableNode classification = attachCandidates != null ? attachCandidates.second : null;
    // A new window is used when there is no target or the target cannot be closed.
    final boolean newWindow = target == null || !target.isCloseable();
    final RepositoryLocator repositoryLocator = cacheProvider.getWorkspace();
    final RepositoryListEntry repository = (RepositoryListEntry) repositoryLocator.computeChecked(() -> {
      final ExpandableNode classificationFinal = repositoryLocator.resolveGroup(path, parent, classification);

      final RepositoryListEntry repository1 = findOrAddRepository(path, repositoryLocator, executable.getRepositoryConfig(), classificationFinal);

      final Path absolutePath = repository1.getAbsolutePath();

      //add worktrees for repository
      try {
        // Linked worktrees are added to the same group only when the repository is the main
        // worktree. A GitException is ignored so the main repository still opens.
        final LinkedWorktrees linkedWorktrees = LinkedWorktrees.open(absolutePath, executable.getRepositoryConfig());
        if (linkedWorktrees != null && linkedWorktrees.isMain()) {
          final Set<Path> workDirs = linkedWorktrees.getWorkDirs();
          for (Path workDir : workDirs) {
            repositoryLocator.getOrAddRepository(workDir, classificationFinal);
          }
        }
      } catch (GitException e) {
        /*ignore*/
      }

      if (initialize) {
        // The initializing mark is set while still inside computeChecked.
        repository1.setInitializing(true);
      }

      return repository1;
    });
    // A null result from computeChecked ends the method without opening anything.
    if (repository == null) {
      return;
    }

    if (!initialize) {
      // An existing repository is attached without activation, in a new window when newWindow is
      // true.
      openHost.attachTarget(repository, target, newWindow, false);
    } else {
      final RepositoryFrame createdTarget = resolveTarget(target, openHost);
      final EditorHost textNavigator;
      // The editor host depends on the frame type. A RepositoriesFrame may return none, which
      // aborts; any other frame type raises BugException.
      if (createdTarget instanceof WorkTreeFrame) {
        //noinspection CastToConcreteClass
        textNavigator = ((WorkTreeFrame) createdTarget).createNavigator();
      } else if (createdTarget instanceof LogPanel) {
        //noinspection CastToConcreteClass
        textNavigator = ((LogPanel) createdTarget).createCloneContext();
      } else if (createdTarget instanceof RepositoriesFrame) {
        //noinspection CastToConcreteClass
        textNavigator = ((RepositoriesFrame) createdTarget).createEditorHost(repository);
        if (textNavigator == null) {
          return;
        }
      } else {
        throw new BugException();
      }

      final CommandOperation initOperation = new InitRepositoryTask(repository, textNavigator);
      // The init task is registered as a change listener on the host rather than run here.
      textNavigator.addChangeListener(initOperation);
    }
  }

  private void openGitChecked(@Nullable RepositoryFrame target, @Nullable Path suggestedPath, @NotNull ShellScope parentShell) {
    // The dialog is only built once the Git check passes. The executable from that client context
    // is used both for the dialog and for the later openRepositoryAt.
    checkGitThenRun(AddOrCreateRepositoryTexts.addOrCreateTitle(), context, parentShell, clientContext -> {
      final GitExecutable executable = clientContext.getGitExecutable();
      final RepositoryOpenDialog repositoryOpenDialog = new RepositoryOpenDialog(suggestedPath, executable, cacheProvider.getWorkspace(), directoryStore, matcher, parentShell);
      repositoryOpenDialog.show(new ReopenRepositoryAction(RepositoryOpener.this, repositoryOpenDialog, target, executable));
    });
  }

  @NotNull
  private static Path resolveRepositoryRoot(Path path, ConfigContext configContext) {
    try {
      // openRepository throws RepositoryException undeclared; this keeps the catch clause valid
      if (false) throw (RepositoryException) null;
      final Path workDir = RepositoryLayout.openRepository(path, configContext.getDir()).getWorkDir();
      return workDir;
    } catch (RepositoryException e) {
      log.error(e.getMessage());
    }

    return path;
  }
}
