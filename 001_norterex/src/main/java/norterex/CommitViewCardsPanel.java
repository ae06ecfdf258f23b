/*
 * Builds the commit view's card area and its options menu. createControl puts a CardPanel in a
 * bordered panel and fills it with four panes, storing each on the host. Along the way it sorts
 * the panes' focusable controls into ordered sets of primary and secondary controls, which are
 * exposed read-only. The options menu reads host.detailsControl, so it relies on createControl
 * having run first.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CommitViewCardsPanel extends FocusGroupPanel {

	/**
	 * LinkedHashSet keeps controls in creation order and drops duplicates. The order is index
	 * pane, files pane, then button pane.
	 */
	private final Set firstControls = new LinkedHashSet();
	private final Set otherControls = new LinkedHashSet();
	final CommitViewPanel host;

	CommitViewCardsPanel(CommitViewPanel host, String title, String description, FocusGroup focusGroup) {
		super(title, description, focusGroup);
		this.host = host;
	}

	@Override
	@NotNull
	protected Control createOptionsControl(@NotNull Composite parent) {
		PanelBuilder builder = PanelBuilder.ofComposite(parent);
		builder.build((PanelContent) content -> {
			content.add(host.commitPresenter.getActionPanel());
			content.addOptionsNamed("Commit Message History", result -> {
				// This is checked when the options are built. A visible details control yields the
				// log view's menu items; otherwise a single disabled hint is shown.
				if (host.detailsControl.isVisible()) {
					host.logView.addMenuItems(null, null, result);
				} else {
					result.addDisabledItem("Please select Index or Working Tree.");
				}
			});
		});
		Control control = builder.getControl();
		return control;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite parent) {
		BorderedPanel panel = BorderedPanel.withBorder(parent);
		// The order of these calls sets the order of the primary controls. The title pane adds to
		// neither set.
		host.tabFolder = new CardPanel(panel.getBorderComposite());
		host.logControl = createIndexPane(host.tabFolder);
		host.searchControl = createFilesPane(host.tabFolder);
		host.filterControl = createTitlePane(host.tabFolder);
		host.detailsControl = createButtonPane(host.tabFolder);
		Composite control = panel.getContentComposite();
		return control;
	}

	@Override
	protected Set getControls() {
		return Collections.unmodifiableSet(firstControls);
	}

	@Override
	protected Set getExtraControls() {
		return Collections.unmodifiableSet(otherControls);
	}

	// The first focusable control of a pane is the primary one, the rest are secondary.
	private Control createIndexPane(Composite parent) {
		Composite composite = host.diffPanel.createControl(parent);
		Iterator iter = WidgetUtils.getFocusableControls(composite, true).iterator();
		// The pane must contain at least one focusable control, or this assertion fails.
		Assertions.assertTrue(iter.hasNext());
		firstControls.add((Control) iter.next());
		while (iter.hasNext()) {
			otherControls.add((Control) iter.next());
		}
		// The diff panel is refreshed once its control exists.
		host.diffPanel.refresh();
		return composite;
	}

	private Control createFilesPane(Composite parent) {
		Composite composite = host.treeView.createPanel(host.dataSource.getView(), parent);
		Iterator iter = WidgetUtils.getFocusableControls(composite, true).iterator();
		Assertions.assertTrue(iter.hasNext());
		firstControls.add((Control) iter.next());
		while (iter.hasNext()) {
			otherControls.add((Control) iter.next());
		}
		host.diffPanel.refresh();
		return composite;
	}

	private Control createTitlePane(Composite parent) {
		// Only creates the indicator control; no focus controls are registered for this pane.
		return host.indicator.createControl(parent);
	}

	private Control createButtonPane(Composite parent) {
		Control control = host.logView.createControl(parent);
		// The log view's control becomes primary, and every item of its selection is added as
		// secondary.
		firstControls.add(host.logView.getControl());
		otherControls.addAll(host.logView.getSelection());
		return control;
	}


}
