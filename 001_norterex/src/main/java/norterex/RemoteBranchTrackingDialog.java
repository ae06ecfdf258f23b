/*
 * Dialog that asks which of several same-named remote branches a new branch should track. The list
 * given to the constructor fills a BranchSelectorPanel when the main control is built. When
 * hasChildShells runs, the chosen item is copied into selectedBranch for the caller to read
 * afterwards.
 */
package norterex;

import java.util.List;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RemoteBranchTrackingDialog extends StandardDialog {
	@NotNull
    private final List remoteBranches;
    private ChoiceField branchPanel;
    /**
     * Stays null until hasChildShells has run.
     */
    CommitRef3 selectedBranch;

    public RemoteBranchTrackingDialog(@NotNull List list, @NotNull ShellScope shellScope) {
        super(268437616, "stdAddBranchConfirmRemoteBranchesTracking", "Confirm remote branch tracking", "There is already a remote branch with the same name. Confirm the branch to be tracked.", Icons.getBranchImage(), shellScope);
        remoteBranches = list;
        updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
        setTitle("Track Remote Branch");
        getOkButton().setText("Track");
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite composite) {
        Composite composite1 = WidgetFactory.createPanel(composite);
        branchPanel = new BranchSelectorPanel(this, "Track remote branch", composite1, false);
        branchPanel.setItems(remoteBranches);
        ControlRow.create(composite1).add(branchPanel.getModel());
        return composite1;
    }

    @Override
    protected void hasChildShells() {
        // Depends on createMainControl having already created branchPanel.
        selectedBranch = (CommitRef3) branchPanel.getSelectedItem();
        super.hasChildShells();
    }
}
