/*
 * Repository action that loads a selected file entry through a FileLoadTask and then asks an
 * optional callback to refresh that path. It is enabled only when the context has a repository and
 * findRepositoryNode yields a flagged entry. runFor repeats both checks and does nothing if either
 * fails. The entry is the single selected entry, or, for a log window selection showing HEAD with
 * a single file or submodule node, the entry the selection source's RefSelector finds for that
 * node's path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoOpenAction extends RepositoryActionBase {
    private final EditorContext host;
    private final PathRefreshCallback refresher;
    private final SelectionSource lookup;

    public RepoOpenAction(EditorContext editorContext, @Nullable SelectionSource selectionSource, @Nullable PathRefreshCallback refreshListener, @NotNull ActionContext2 actionContext, @NotNull ActionOptions actionOptions) {
        super(actionContext, actionOptions);
        this.host = editorContext;
        this.lookup = selectionSource;
        this.refresher = refreshListener;
    }

    @Override // norterex.RepositoryActionBase
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        if (context.getRepository() == null) {
            return false;
        }
        return findRepositoryNode(context) != null;
    }

    @Override // norterex.RepositoryActionBase
    public void runFor(@NotNull RepositoryActionContext context) {
        if (context.getRepository() == null) {
            return;
        }
        DetailedEntry detailedEntry = findRepositoryNode(context);
        if (detailedEntry == null) {
            return;
        }
        Path path;
        try {
            // A target without a valid filesystem path is skipped silently.
            path = detailedEntry.getTarget().getPath();
        } catch (InvalidFsPathException e) {
            return;
        }
        // The task runs when the command context executes it. The refresh callback is null-checked
        // inside the lambda, and the shell scope comes from this action's context rather than the
        // submitted settings.
        this.context.getCommandContext().submit((repository, refProtocol, connection, settings) -> new FileLoadTask(path, this.host, () -> {
            if (this.refresher != null) {
                this.refresher.refresh(path);
            }
        }).run(repository, refProtocol, connection, this.context.getShellScope()));
    }

    @Nullable
    private DetailedEntry findRepositoryNode(RepositoryActionContext context) {
        DetailedEntry entry = context.getSelectedEntries().single();
        // The fallback is used only when there is no single selected entry and the context is a
        // log window selection; without a selection source it yields null.
        if (entry == null && (context instanceof LogWindowSelection)) {
            LogWindowSelection commitSelection = (LogWindowSelection) context;
            if (this.lookup != null) {
                NamedRef2 commitRef = commitSelection.getDetailsTarget(false);
                // Only the HEAD details target qualifies, compared by identity with the constant.
                if (commitRef != CommitRef3.HEAD) {
                    return null;
                }
                ChangeStatusInfo changeStatus = commitSelection.getSingleNode();
                if (changeStatus == null) {
                    return null;
                }
                EntryKind entryType = changeStatus.getRefSpec();
                // Only files and submodules are looked up; any other kind yields null.
                if (entryType == EntryKind.FILE || entryType == EntryKind.SUBMODULE) {
                    FsPath fsPath = changeStatus.getRef();
                    RefSelector refSelector = this.lookup.getRefSelector();
                    if (refSelector == null) {
                        return null;
                    }
                    entry = refSelector.findEntry(fsPath);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        // An entry that is not flagged counts as not found, which also disables the action.
        return (entry == null || !entry.isFlagged()) ? null : entry;
    }
}
