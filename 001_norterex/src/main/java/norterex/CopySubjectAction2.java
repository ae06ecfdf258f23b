package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the subject of each selected entry.
 */
class CopySubjectAction2 extends CopyTextAction
{
    CopySubjectAction2(final RevisionViewModel revisionViewModel, final ActionOptions actionOptions) {
        super(revisionViewModel, actionOptions);
    }
    
    @NotNull
    @Override
    protected String extractText(@NotNull final TaskContext b) {
        final String subject = b.getSubject();
        return subject;
    }
}
