/*
 * Lets the user pick a directory and accepts only absolute paths. Its hasChildShells override then
 * decides what to open: a single containing repository, a choice between inner and outer nested
 * repositories, the resolved Git dir, or an offer to initialize a new repository. Every chosen
 * path goes through openRepository, which records openedPath and newRepository, remembers the
 * directory and then calls the base hasChildShells. ReopenRepositoryAction reads those fields
 * afterwards.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.Icons;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog for selecting (and possibly creating) repositories.
 */
final class RepositoryOpenDialog extends ConfigurableDialog implements EditorChecker {

  private static final BooleanProperty searchUpwardsOption = new SearchUpwardsOption();
  private final RepositoryLocator repositoryCache;
  private final LastDirectoryStore lastDirectoryStore;
  @Nullable
  private final Path initialPath;

  private final GitExecutable gitExecutable;
  private final ReviewStorage repositoryMatcher;

  private DirectoryChooserField pathEditor;
  private Path openedPath;
  private boolean newRepository;

  public RepositoryOpenDialog(@Nullable Path initialPath, @NotNull GitExecutable gitExecutable, @NotNull RepositoryLocator repositoryCache,
                              @NotNull LastDirectoryStore lastDirectoryStore, @NotNull ReviewStorage repositoryMatcher, @NotNull ShellScope parentShell) {
    super(268437616, "sgOpenRepository", "Add existing or create new repository", "Specify the local Git repository to open. To create a new repository, specify an empty directory.", Icons.getAddRepoImage(), parentShell);
    this.initialPath = initialPath;
    this.gitExecutable = gitExecutable;
    this.repositoryCache = repositoryCache;
    this.lastDirectoryStore = lastDirectoryStore;
    this.repositoryMatcher = repositoryMatcher;
    setTitle(AddOrCreateRepositoryTexts.addOrCreateTitle());
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    if (editor == pathEditor.getEditor()) {
      final Path path = pathEditor.getSelectedPath();
      // A relative path or an empty selection is rejected with the same message.
      if (path == null || !path.isAbsolute()) {
        throw new ValidationException("Please specify the root directory of a Git repository.");
      }
    }
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    final Composite panel = WidgetFactory.createPanel(parent);

    // An explicit initial path takes precedence over the stored last directory; both may be null.
    final Path initialDirectory = initialPath != null ? initialPath : lastDirectoryStore.getLastDirectory();
    pathEditor = PathChooserFactory.createFilteredPathDialog(
        AddOrCreateRepositoryTexts.repositoryLabel(), initialDirectory, repositoryCache, AddOrCreateRepositoryTexts.addOrCreateDescription(), repositoryMatcher, getShellScope(), panel);
    // The row lays out the chooser's label, combo and "..." button side by side.
    ControlRow.create(panel).add(pathEditor);

    // Registering this dialog as checker routes path validation through checkEditor; the tracker
    // assigns the editor's mnemonic.
    getEditorRegistrar().registerCheckingEditor(pathEditor.getEditor(), this);
    pathEditor.addListener(uiTracker);

    return panel;
  }

  @Override
  protected void hasChildShells() {
    final Path directory = pathEditor.getSelectedPath();
    // With no selection nothing is opened and the base hasChildShells is not called.
    if (directory == null) {
      return;
    }

    // Ordered from the directory itself up to the filesystem root, so the first entry is the
    // nearest repository and the last is the outermost.
    final List<Path> containingRepos = RepositoryOpener.findContainingRepositories(directory, repositoryMatcher);

    if (containingRepos.size() > 0) {
      // For example, choosing /a/b/c with repositories at /a/b and /a gives [/a/b, /a]. The dialog
      // offers inner /a/b versus outer /a, and NestedRepositoryChoiceAction opens the pick, so
      // this method returns without opening.
      if (containingRepos.size() > 1) {
        final Path nearest = CollectionUtils.getFirst(containingRepos);
        final Path farest = CollectionUtils.getLast(containingRepos);
        new AffirmationDialog(
            "sgOpenRepositoryOuterOrInner",
            AddOrCreateRepositoryTexts.addOrCreateTitle(),
            "Do you want to open the outer or inner repository?",
            "At the specified path nested repositories were found.\n" +
                "Inner repository: " + PathAliases.replaceAliases(nearest) + "\n" +
                "Outer repository: " + PathAliases.replaceAliases(farest),
            "Inner Repository",
            "Outer Repository",
            true,
            false,
                getShellScope())
            .show(new NestedRepositoryChoiceAction(this, nearest, farest));
        return;
      }

      final Path containingRepo = CollectionUtils.getLast(containingRepos);
      // With one match, it is opened if searching upwards is enabled or the match is the chosen
      // directory itself. Otherwise, for example /a/b with a repository at /a and the option off,
      // /a/b is resolved on its own below.
      if (searchUpwardsOption.getValueSynchronized() || containingRepo.equals(directory)) {
        openRepository(containingRepo, false);
        return;
      }
    }

    Path gitDir;
    try {
      // resolveGitDir throws GitException undeclared; this keeps the catch clauses valid
      if (false) throw (GitException) null;
      gitDir = GitRepository.resolveGitDir(directory, gitExecutable.getRepositoryConfig());
    } catch (InvalidGitDirException e) {
      gitDir = null;
    } catch (GitException e) {
      MessageDialogs.showWarningLater(
          "sgOpenRepositoryInvalid",
          AddOrCreateRepositoryTexts.addOrCreateTitle(),
          "Can't open Git repository '" + directory + "'.",
          "The repository seems to be invalid. Details:\n\n" + e.getMessage(),
          false,
              getShellScope());
      return;
    }

    if (gitDir != null) {
      openRepository(gitDir, false);
      return;
    }

    // An existing non-directory leaves the dialog open with an error; a missing path falls through
    // to the initialize prompt.
    if (Files.exists(directory) && !Files.isDirectory(directory)) {
      setErrorMessage("Please specify the root directory of a Git repository.");
      return;
    }

    // Confirming the prompt opens the directory flagged as a new repository.
    RepositoryOpener.promptInitializeGit(directory, getShellScope(), () -> openRepository(directory, true));
  }

  public Path getOpenedPath() {
    return openedPath;
  }

  public boolean isNewRepository() {
    return newRepository;
  }

  /**
   * Package-private so NestedRepositoryChoiceAction can call it. The fields and last directory are
   * set before the base hasChildShells runs.
   */
  void openRepository(Path path, boolean newRepository) {
    openedPath = path;
    this.newRepository = newRepository;
    lastDirectoryStore.setLastDirectory(path);
    super.hasChildShells();
  }
}
