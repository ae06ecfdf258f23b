/*
 * Commit action that opens the single selected file entry through an ItemOpener. canRun accepts
 * only a lone selected entry whose status is MODIFIED or one of the unchanged states. execute
 * reads the selection again and passes that entry's repository and path to the opener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenAction extends AbstractCommitAction {
    private final ItemOpener opener;

    public OpenAction(@NotNull ItemOpener owner, @NotNull RevisionViewModel model) {
        super(model);
        this.opener = owner;
    }

    @Override
    protected boolean canRun(@NotNull RepoContext context, @NotNull ActionContext ctx) {
        // The cast assumes the single selected option is a RevisionFileEntry.
        RevisionFileEntry submoduleEntry = (RevisionFileEntry) context.getCommitOptions().single();
        if (null == submoduleEntry) {
            return false;
        }
        WorkingTreeStatus status = submoduleEntry.getStatus();
        return WorkingTreeStatus.MODIFIED == status || WorkingTreeStatus.UNCHANGED_STATES.contains(status);
    }

    @Override
    protected boolean isEnabledFor(@NotNull RepoContext context, @Nullable ActionContext ctx) {
        return checkApplicable(context, ctx);
    }

    @Override
    protected void execute(@NotNull RepoContext context, @NotNull ActionContext ctx) {
        RevisionFileEntry entry = (RevisionFileEntry) context.getCommitOptions().single();
        // When single() yields null, nothing is opened.
        if (entry != null) {
            this.opener.open(entry.getRepository(), entry.getPath());
        }
    }
}
