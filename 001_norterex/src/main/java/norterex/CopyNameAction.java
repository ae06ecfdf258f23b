/*
 * Copy action that yields the name of each entry's ref; CopyTextAction.ofName creates it and
 * copies one name per line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyNameAction extends CopyTextAction
{
    CopyNameAction(final RevisionViewModel revisionViewModel, final ActionOptions actionOptions) {
        super(revisionViewModel, actionOptions);
    }
    
    @NotNull
    @Override
    protected String extractText(@NotNull final TaskContext b) {
        final String name = b.getRefName().getName();
        return name;
    }
}
