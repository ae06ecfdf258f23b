/*
 * List field that shows each entry by its display name; the branch selection dialog uses it for
 * its branch list.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BranchLabelProvider extends ChoiceField
{
    BranchLabelProvider(final BranchSelectDialog dlg, final String emptyMessage, final Composite parent) {
        super(emptyMessage, parent);
    }
    
    @NotNull
    protected String getBranchName(@NotNull final CommitRef3 localBranch) {
        final String refName = localBranch.getDisplayName();
        return refName;
    }
    
    @Override
    @NotNull
    protected String formatItem(@NotNull final Object o) {
        // Every item must be a CommitRef3; any other type fails the cast with ClassCastException.
        return this.getBranchName((CommitRef3)o);
    }
}
