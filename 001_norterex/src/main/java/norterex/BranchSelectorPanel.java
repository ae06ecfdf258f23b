/*
 * Choice field that shows each CommitRef3 item by its plain name, for the remote branch tracking
 * dialog.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BranchSelectorPanel extends ChoiceField<CommitRef3> {

    BranchSelectorPanel(RemoteBranchTrackingDialog dialog, String s, Composite composite, boolean b) {
        super(s, composite, b);
    }

    @Override
    @NotNull
    protected String formatItem(@NotNull CommitRef3 h) {
        String s = h.getName();
        return s;
    }
}
