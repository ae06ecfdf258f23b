/*
 * Focus-group tab that hosts a BranchPanel's tree. It hands the options area to the panel, storing
 * the panel's container as a side effect, and places the tree inside a bordered panel.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class BranchesTab extends FocusGroupPanel {

	final BranchPanel owner;

	BranchesTab(BranchPanel panel, String title, String slot, FocusGroup group) {
		this.owner = panel;
		super(title, slot, group);
	}

	@Override
	protected Control createOptionsControl(@NotNull Composite parent) {
		Pair panelAndControl = this.owner.createTreeControls(parent);
		// This assignment is what makes the owner's container usable for layoutAfterAdding.
		this.owner.container = (PanelBuilder) panelAndControl.first;
		return (Control) panelAndControl.second;
	}

	@NotNull
	@Override
	protected Control createControl(@NotNull Composite parent) {
		BorderedPanel panel = BorderedPanel.withBorderIfEnabled(parent);
		Control comp = this.owner.createControl(panel.getBorderComposite());
		// 12 is SWT.Dispose
		comp.addListener(12, (e) -> this.owner.filter.cancel());
		Composite composite = panel.getContentComposite();
		// The content composite is returned, not the tree control itself.
		return composite;
	}

	@Override
	protected Set getControls() {
		return Collections.singleton(this.owner.tree.getControl());
	}
}
