/*
 * Runs whenever the filter box text needs applying to the repository list panel. For usable input
 * it builds one predicate from a name pattern, a path pattern and the repositories that contain
 * the typed path, then hands the tree update to a rate limiter. In that deferred step it shows an
 * "Add" or "Initialize" link, or hides it, and updates the selected path in the panel's view
 * state. For null input, or without a git executable path, it hides the link, clears the filter at
 * once and clears the selected path. The link's action is stored in the owner's onSelect field,
 * shared with the panel.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SearchUpdater implements Runnable {
    private final RateLimitedRunner debouncer;
    private final GitExecutable gitExecutable;
    private final TreeStateFactory treeStateFactory;
    private final ReviewStorage reviewStorage;
    private final RepositoryFrame repositoryFrame;
    private final RepositoryOpener repositoryOpener;
    final RepoListPanel owner;

    public SearchUpdater(RepoListPanel owner, Control control, GitExecutable gitExecutable,
                         TreeStateFactory treeStateFactory, ReviewStorage reviewStorage,
                         RepositoryFrame repositoryFrame,
                         RepositoryOpener repositoryOpener) {
        this.owner = owner;
        this.gitExecutable = gitExecutable;
        this.treeStateFactory = treeStateFactory;
        this.reviewStorage = reviewStorage;
        this.repositoryFrame = repositoryFrame;
        this.repositoryOpener = repositoryOpener;
        // Built with 50 and the given control; filter changes use runRateLimited, and clearing
        // uses runNow.
        debouncer = new RateLimitedRunner(50, control);
    }

    @Override
    public void run() {
        String input = this.owner.filterBox.getValue();
        if (input != null && this.gitExecutable.hasExecutablePath()) {
            // The name pattern is tested against both each entry's name and its full path string.
            Predicate nameMatcher = this.treeStateFactory.createState(false).createPattern(input);
            Predicate pathMatcher = (new PathMatcher(this, this.treeStateFactory, false)).createPredicate(input);
            Path path = this.resolvePath(input);
            // path may be null when the input is not an absolute path; the last repository in the
            // list is the one offered for adding.
            List repositories = RepositoryOpener.findContainingRepositories(path, this.reviewStorage);
            Predicate containsFilter = (path1) -> repositories.contains(path1);
            // An entry passes if any of the four tests accepts it.
            Predicate filter = (Predicate<RepositoryListEntry>) (node) -> nameMatcher.test(
                    node.getName()) || nameMatcher.test(
                    node.getPath().toString()) || pathMatcher.test(node.getPath()) || containsFilter.test(node.getPath());
            debouncer.runRateLimited(() -> {
                this.owner.repoTree.setFilter(filter);

                // When a containing repository exists, "Add" is offered only if the model does not
                // already hold its path; otherwise any visible link is hidden.
                if (repositories.size() > 0) {
                    Path rootPath = (Path) CollectionUtils.getLast(repositories);
                    if (!((Set) CollectionUtils.transformInto(this.owner.repoModel.getRepositories(),
                            (Function<RepositoryListEntry, Path>) (node) -> node.getPath(),
                            new HashSet())).contains(rootPath)) {
                        this.showLink("Add", () -> {
                            this.repositoryOpener.openRepositoryAt(rootPath, false, this.repositoryFrame,
                                    this.gitExecutable);
                        });
                    } else if (this.owner.obsoleteLink.isVisible()) {
                        this.owner.obsoleteLink.setVisible(false);
                        this.owner.obsoleteLink.requestLayout();
                    }

                    this.owner.viewState.setSelectedPath(null);
                } else if (path != null && this.isUninitializedRepo(path) && !this.isAncestorOfRepo(path)) {
                    this.showLink(UiStrings.ellipsize("Initialize"), () -> {
                        RepositoryOpener.promptInitializeGit(path, this.repositoryFrame.getShellScope(),
                                () -> this.repositoryOpener.openRepositoryAt(path, true, this.repositoryFrame,
                                        this.gitExecutable));
                    });
                    this.owner.viewState.setSelectedPath(null);
                } else {
                    // The path is remembered only when it is not reported as a regular file;
                    // otherwise the selection is cleared.
                    if (path != null && !PathUtils.isRegularFile(path)) {
                        this.owner.viewState.setSelectedPath(path);
                    } else {
                        this.owner.viewState.setSelectedPath(null);
                    }

                    if (this.owner.obsoleteLink.isVisible()) {
                        this.owner.obsoleteLink.setVisible(false);
                        this.owner.obsoleteLink.requestLayout();
                    }
                }

            });
        } else {
            if (this.owner.obsoleteLink.isVisible()) {
                this.owner.obsoleteLink.setVisible(false);
                this.owner.obsoleteLink.requestLayout();
            }

            debouncer.runNow(() -> {
                this.owner.repoTree.setFilter(null);
            });
            // Here the path is cleared at once, while the filter branch clears or sets it inside
            // the deferred task.
            this.owner.viewState.setSelectedPath(null);
        }
    }

    /**
     * The label is wrapped in an anchor so the link renders it as clickable, and requestLayout
     * lets RepoListPanelLayout make room for it.
     */
    private void showLink(String label, Runnable r) {
        this.owner.obsoleteLink.setText("<a>" + label + "</a>");
        this.owner.onSelect = r;
        this.owner.obsoleteLink.setVisible(true);
        this.owner.obsoleteLink.requestLayout();
    }

    private boolean isAncestorOfRepo(@NotNull Path directory) {
        if (directory == null) {
            throwNullArgument(0);
        }

        // The filesystem root is treated as a parent of every repository without scanning.
        if (Objects.equals(directory, directory.getRoot())) {
            return true;
        } else {
            Set ancestors = new HashSet();
            ((Set<RepositoryListEntry>) this.owner.repoModel.getRepositories()).forEach((item) -> {
                Path parent = item.getPath().getParent();

                // Collects every proper ancestor of each repository path. add returning false
                // stops the walk, since that parent's own ancestors were already added: after
                // /a/b/c, the walk for /a/b/d stops at /a/b.
                while (parent != null && ancestors.add(parent)) {
                    parent = parent.getParent();
                }
            });
            return ancestors.contains(directory);
        }
    }

    private boolean isUninitializedRepo(Path path) {
        // True only for a directory whose name is not .git (ignoring case) and which has no .git
        // entry inside.
        return PathUtils.isDirectory(path) && !Files.exists(path.resolve(".git")) && !".git".equalsIgnoreCase(
                PathUtils.getName(path));
    }

    @Nullable
    private Path resolvePath(@NotNull String input) {
        if (input == null) {
            throwNullArgument(1);
        }

        Path path = this.owner.settingsVault.toPath(input);
        // Relative or unconvertible input gives null, so path-based offers apply only to absolute
        // paths.
        return path != null && path.isAbsolute() ? path : null;
    }

    /**
     * Every code reports argument "0", since each caller checks its first parameter.
     */
    private static void throwNullArgument(int p) {
        String format = "Argument %s for @NotNull parameter must not be null";
        Object[] formatArgs = new Object[]{"0"};
        String message = String.format(format, formatArgs);
        IllegalArgumentException exception = new IllegalArgumentException(message);
        throw exception;
    }
}
