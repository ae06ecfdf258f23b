/*
 * Commit message panel of a focus group, backed by the owning frame's commit view and commit
 * presenter. The options strip holds the presenter's action panel and a history menu, and the body
 * places the commit view inside a bordered panel.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class HistoryTab extends FocusGroupPanel {
	final WorkTreeFrame owner;

	HistoryTab(WorkTreeFrame frame, final String id, final String title, final FocusGroup focusGroup) {
		super(id, title, focusGroup);
		this.owner = frame;
	}

	@Override
	@NotNull
	protected Control createOptionsControl(@NotNull final Composite composite) {
		final PanelBuilder builder = PanelBuilder.ofComposite(composite);
		// The history menu offers selecting a message from the log, with the repository's log
		// settings, besides the stored messages.
		builder.build((PanelContent) content -> {
            content.add(owner.commitPresenter.getActionPanel());
            // The menu receives a function that maps each root to its log root settings, together
            // with the frame's cache provider.
            content.addOptionsNamed("Commit Message History", resultSink -> owner.commitView.addMenuItems(root -> owner.appContext.getRepoSettingsFor(root).getLogSettings().getRootSettings(), owner.actionEnvironment.getCacheProvider(), resultSink));
        });
		Control control = builder.getControl();
		return control;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull final Composite composite) {
		final BorderedPanel panel = BorderedPanel.withBorder(composite);
		owner.commitView.createControl(panel.getBorderComposite());
		final Composite composite2 = panel.getContentComposite();
		return composite2;
	}

	@Override
	protected Set getControls() {
		// createControl must have run first, so that the commit view has its control.
		return Collections.singleton(owner.commitView.getControl());
	}

	@Override
	protected Set getExtraControls() {
		return owner.commitView.getSelection();
	}
}
