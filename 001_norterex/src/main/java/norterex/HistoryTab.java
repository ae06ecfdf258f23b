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
		// The history entry loads from the model's commit history, anchored at the current commit
		// under the repository lock.
		builder.build((PanelContent) content -> {
            content.add(owner.commitPresenter.getActionPanel());
            content.addItem("Commit Message History", resultSink -> owner.messageHistory.load(owner.model.getCommitHistory(), owner.repositoryLock.getCurrentCommit(), resultSink));
        });
		Control control = builder.getControl();
		return control;
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull final Composite composite) {
		final BorderedPanel panel = BorderedPanel.withBorder(composite);
		// The message history view is bound to the bordered area; the content composite is what
		// the tab shows.
		owner.commitView.createControl(panel.getBorderComposite());
		final Composite composite2 = panel.getContentComposite();
		return composite2;
	}

	@Override
	protected Set getControls() {
		// Computed on each call, so it reflects the history view's current selection.
		return Collections.singleton(owner.commitView.getControl());
	}

	@Override
	protected Set getExtraControls() {
		return owner.commitView.getSelection();
	}
}
