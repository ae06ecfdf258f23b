package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the path relative to the repository root of each selected entry.
 */
class CopyRevisionFilePathAction extends CopyTextAction
{
    CopyRevisionFilePathAction(final RevisionViewModel revisionViewModel, final ActionOptions actionOptions) {
        super(revisionViewModel, actionOptions);
    }
    
    @NotNull
    @Override
    protected String extractText(@NotNull final TaskContext b) {
        final String subject = b.getCanonicalName();
        return subject;
    }
}
