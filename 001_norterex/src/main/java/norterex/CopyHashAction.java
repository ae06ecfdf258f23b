/*
 * Copy action whose text for an entry is TaskContext.getPathKey of that entry;
 * CopyTextAction.ofHash creates it, and the per-entry strings are joined with newlines.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the absolute path of each selected entry.
 */
class CopyHashAction extends CopyTextAction
{
    CopyHashAction(final RevisionViewModel revisionViewModel, final ActionOptions actionOptions) {
        super(revisionViewModel, actionOptions);
    }
    
    @NotNull
    @Override
    protected String extractText(@NotNull final TaskContext b) {
        final String hash = TaskContext.getPathKey(b);
        return hash;
    }
}
