/*
 * Finds registered repositories whose absolute path is no longer a directory. If there are none, a
 * small popup says so; otherwise they are selected in the repository tree, which is then
 * collapsed. execute runs this with the stored locator and panel.
 */
package norterex;

import java.nio.file.Files;
import java.util.Set;
import java.util.function.Predicate;

public final class ObsoleteRepositoriesAction extends Action {
    private final RepoTreePanel panel;
    private final RepositoryLocator locator;

    public static void removeObsolete(final RepositoryLocator locator, final RepoTreePanel panel) {
        // The check runs under the locator's read lock.
        locator.runAtomically(() -> {
            final Set obsoleteRepositories = locator.getRepositories();
            // Keeps only entries for which Files.isDirectory is false, which includes paths that
            // now exist as plain files.
            obsoleteRepositories.removeIf((Predicate<RepositoryListEntry>)(r -> Files.isDirectory(r.getAbsolutePath())));
            if (obsoleteRepositories.isEmpty()) {
                new TinyPopup().show("There are no obsolete repositories.", PopupPlacement.TOP_HALF, false, panel.getControl(), NoOpRunnable.NO_OP);
            } else {
                panel.selectItems(obsoleteRepositories);
                panel.collapseAll();
            }
        });
    }
    public ObsoleteRepositoriesAction(final RepoTreePanel panel, final RepositoryLocator locator) {
        this.panel = panel;
        this.locator = locator;
    }

    @Override
    protected void execute() {
        removeObsolete(this.locator, this.panel);
    }
}
