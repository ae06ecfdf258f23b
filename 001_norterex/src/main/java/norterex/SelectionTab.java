/*
 * Tree panel of a focus group that places the frame's tree controller inside a panel, bordered
 * only when borders are enabled.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SelectionTab extends FocusGroupPanel {
	final WorkTreeFrame owner;

	SelectionTab(WorkTreeFrame frame, final String id, final String title, final FocusGroup focusGroup) {
		super(id, title, focusGroup);
		this.owner = frame;
	}

	@Override
	@NotNull
	protected Control createOptionsControl(@NotNull final Composite composite) {
		// Stored on the frame as its menu panel; this tab adds nothing to it itself.
		owner.menuPanel = PanelBuilder.ofComposite(composite);
		Control control = owner.menuPanel.getControl();
		return control;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull final Composite composite) {
		final BorderedPanel panel = BorderedPanel.withBorderIfEnabled(composite);
		this.selectedSets = Collections.singleton(owner.treeController.createControl(panel.getBorderComposite()));
		final Composite composite2 = panel.getContentComposite();
		return composite2;
	}

	@Override
	protected Set getControls() {
		// Null until createControl has run; afterwards it holds only the tree controller's
		// control.
		return this.selectedSets;
	}

	private Set selectedSets;
}
