/*
 * Dialog for the advanced reset: a ResetModeGroup panel built from the given preferences lets the
 * user pick a mode and a flag. hasChildShells copies both into fields before it delegates to the
 * base class. The getters return those copies, so they hold the user's choice only after that step
 * has run.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ResetAdvancedDialog extends StandardDialog {
	private final ResetModeGroup modeGroup;

	private GitResetMode resetType;
	private boolean updateWorkingTree;

	public ResetAdvancedDialog(@NotNull Sha1Digest commitId, @NotNull Preferences modelHolder, @NotNull ShellScope handler) {
		// The heading shows the short form of the target commit id.
		super(268437600, "sgResetAdv", "Reset to commit " + ObjectIds.toShortString(commitId), "Reset the current branch (HEAD) to the selected commit and optionally update Index and working tree.", com.miratra.norterex.Icons.getResetImage(), handler);

		modeGroup = new ResetModeGroup(modelHolder);
		setTitle(ResetDialogTexts.getName());
		getAffirmAction().setText(ResetDialogTexts.getAdvancedName());
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		final Composite panel = WidgetFactory.createPanel(parent);

		modeGroup.createPanel(panel, uiTracker).install();

		return panel;
	}

	@Override
	protected void hasChildShells() {
		resetType = modeGroup.getResetMode();
		// This isPreserveIndex value is what ResetAdvancedCallback passes as ResetOperation's
		// first argument.
		updateWorkingTree = modeGroup.isPreserveIndex();
		super.hasChildShells();
	}

	@NotNull
	public GitResetMode getResetType() {
		final GitResetMode resetType = this.resetType;
		return resetType;
	}

	public boolean isWorkingTreeUpdated() {
		return updateWorkingTree;
	}
}
