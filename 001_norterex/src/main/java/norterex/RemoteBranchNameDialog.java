/*
 * Extends the name dialog with a fetch checkbox whose value ends up in fetchRequested, for use by
 * subclasses' runFlow. The three widget hooks are final and call super first, so the base widgets
 * and base chooser exist before the checkbox is added, bound and placed. The constructor passes an
 * empty initialName, so restoreName shows the held name or else the fallback name.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Base class for flow start dialogs that prompt for a name and
// potentially a base branch, and additionally offer to fetch
// before the new branch is started.

abstract class RemoteBranchNameDialog extends BranchNameDialog {
    @NotNull
    private final CommitRef3 sourceBranch;
    private final Preferences fetchStore;
    private final String remoteName;
    private final boolean fetchByDefault;
    private CheckBoxField fetchCheckBox;
    protected boolean fetchRequested;

    protected RemoteBranchNameDialog(String prefix, Set existingNames, ObjectHolder nameSource, @NotNull CommitRef3 startBranch, @NotNull List branches, String fallbackName, String typeTitle, String typeKey,
                                     @NotNull String title, String summary, Preferences fetchStore, String remoteName, boolean fetchByDefault, @Nullable Image icon,
                                     WindowPlacementProvider windowPlacementProvider, ShellScope shellScope) {
        super(prefix, existingNames, nameSource, startBranch, branches, fallbackName, "", typeTitle, typeKey, title, summary, icon, windowPlacementProvider, shellScope);
        this.sourceBranch = startBranch;
        this.fetchStore = fetchStore;
        this.remoteName = remoteName;
        this.fetchByDefault = fetchByDefault;
    }

    @Override
    protected final void addNameControls(Composite body) {
        super.addNameControls(body);
        // hasBaseChooser gives the right answer here only because super.addNameControls ran first.
        // With a chooser the label says base; otherwise it quotes the start branch's name.
        this.fetchCheckBox = new CheckBoxField("Fetch from " + (this.hasBaseChooser() ? "base" : "'" + this.sourceBranch.getDisplayName() + "'") + " branch", body);
        // When fetchByDefault is false, the box is disabled and unchecked. Otherwise it shows the
        // preference stored under remoteName, which defaults to true when nothing is stored.
        this.fetchCheckBox.setEnabled(this.fetchByDefault);
        this.fetchCheckBox.setChecked(this.fetchByDefault && this.fetchStore.getBoolean(this.remoteName, true));
    }

    @Override
    protected final void bindData(MnemonicAssigner mnemonics) {
        super.bindData(mnemonics);
        this.fetchCheckBox.attachTo(mnemonics);
    }

    @Override
    protected final void layoutControls(GridBuilder layout) {
        super.layoutControls(layout);
        layout.newRow();
        layout.addSpanned(this.fetchCheckBox, layout.currentRowIndex(), 0, 1, 3);
    }

    @Override
    protected final void hasChildShells() {
        // The choice is stored only when the box was enabled, so a disabled box never overwrites
        // the saved preference. super then captures the name and base.
        this.fetchRequested = this.fetchCheckBox.isChecked();
        if (this.fetchCheckBox.isEnabled()) {
            this.fetchStore.putBoolean(this.remoteName, this.fetchRequested);
        }

        super.hasChildShells();
    }
}
