/*
 * Opens files for whatever the action context points at: a single selected object, the matching
 * entries, or the root of the first selected repository. The enabled and available checks each
 * accept one of three context shapes. runFor picks the targets in a fixed priority order and
 * passes them to runOnCommits, which asks for confirmation based on the count before submitting
 * OpenRepositoriesTask.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class OpenSelectedFilesAction extends RepositoryActionBase {

    private final ContentMerger repository;

    public OpenSelectedFilesAction(@NotNull ContentMerger repository, ActionContext2 context, ActionOptions options) {
        super(context, options);
        this.repository = repository;
    }

    /**
     * The task is wrapped in a callback handed to confirmOpen along with the count, so submission
     * is left to the warning dialog's outcome; the same label serves as both title and button
     * text.
     */
    public static void runOnCommits(List<TaskContext> repositories, ContentMerger repository, ActionContext3 context) {
        int count = repositories.size();
        OpenManyFilesWarning.confirmOpen(count, OpenManyFilesMessages.getOpenLabel(),
                OpenManyFilesMessages.getOpenLabel(), () ->
                    context.getCommandContext().submit(new OpenRepositoriesTask(repositories, repository)),
                context.getShellScope());
    }

    /**
     * Enabled when all entries are present, when the first selected ref is active, or when exactly
     * one object is selected and none of the selection has MISSING status.
     */
    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {

        EntryCollection es = context.getEntries();
        if (es.isAllPresent()) {
            return true;
        }

        RepositoryListSelection refs = context.getState();
        RepositoryListEntry r = refs.getFirstRef();
        if (r != null && refs.isActive(r)) {
            return true;
        }

        ObjectSelection os = context.getSelection();
        return os.single() != null
                && os.containsNoKeys(Collections.singleton(FileStatus.MISSING));
    }

    /**
     * Looser than isEnabledFor: it accepts present entries only if not all have a linked entry,
     * any selected ref regardless of activity, or any single selection even if missing.
     */
    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext context) {

        EntryCollection ec = context.getEntries();
        if (ec.isAllPresent() && !ec.allHaveLinkedEntry()) {
            return true;
        }

        RepositoryListSelection ref = context.getState();
        if (ref.countRefs() > 0) {
            return true;
        }

        ObjectSelection os = context.getSelection();
        return os.single() != null;
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {

        NamedEntry nt = context.getSelection().single();

        RepositoryListEntry r = context.getState().getFirstRef();

        List<TaskContext> entries;
        // A single selected object wins outright; the entry list and repository fallback are used
        // only when there is none.
        if (nt != null) {
            entries = Collections.singletonList(nt.getTarget());
        }
        else {
            entries = new ArrayList<>(context.getEntries().getMatchingEntries());
            // If there are no entries and no ref, an empty list still reaches runOnCommits with
            // count 0.
            if (entries.isEmpty() && r != null) {
                // fall back to the root of the first selected repository
                entries = Collections.singletonList(ChangedEvent.create(r.getAbsolutePath(), FsPath.ROOT));
            }
        }

        runOnCommits(entries, repository, this.context);

    }

}
