package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the path relative to the repository root of each selected entry.
 */
class CopySubjectAction2 extends CopyTextAction
{
    CopySubjectAction2(final RevisionViewModel revisionViewModel, final ActionOptions actionOptions) {
        super(revisionViewModel, actionOptions);
    }
    
    @NotNull
    @Override
    protected String extractText(@NotNull final TaskContext b) {
        final String subject = b.getCanonicalName();
        return subject;
    }
}
