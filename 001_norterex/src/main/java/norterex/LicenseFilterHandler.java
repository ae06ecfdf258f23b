/*
 * Context menu action for a branch node. It is enabled only when the node has a scoped repository
 * that the ReviewDatabaseSync reports as handled. Running it passes the node's repository to that
 * sync's onFileChanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LicenseFilterHandler
extends ContextActionItem {
    private final ReviewDatabaseSync licenseChecker;

    public LicenseFilterHandler(@NotNull ReviewListener listener, @NotNull BranchNode3 view, @NotNull ActionContext3 context) {
        super(view);
        this.licenseChecker = new ReviewDatabaseSync(listener, context);
        this.initialize();
    }

    protected boolean isLicensed(@NotNull BranchNode3 node) {
        ScopedRepo repo = node.getScopedRepo();
        // The null test comes first, so isFileHandled is never called with a null repository.
        return repo != null && this.licenseChecker.isFileHandled(repo);
    }

    protected void processItem(@NotNull BranchNode3 node) {
        this.licenseChecker.onFileChanged(node.getRepository());
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent item) {
        return this.isLicensed((BranchNode3)item);
    }

    @Override
    protected void perform(@NotNull Object item) {
        this.processItem((BranchNode3)item);
    }
}
