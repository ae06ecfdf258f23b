/*
 * A commit-chooser dialog that collects the commits selected in a log view and closes with code 2,
 * after which a caller reads the commits and the no-commit flag. Two action panels share the
 * button bar: the cherry-pick panel, built with commit true and only available without a fixed
 * revision, and a base panel built with commit false. Editor changes and row selection changes
 * both re-validate the selection through refresh, which enables or disables the buttons.
 * updateNoCommit stores the checkbox setting and then gathers the commits and closes. A close with
 * code 2 and no fixed revision writes the commit choice back to the action context.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CherryPickDialog extends LogChooserDialog implements EditorListener {
	private final ScopedRepo repository;
	private final Action cherryPickPanel;
	private final Action abortPanel;
	/**
	 * When non-null, the cherry-pick button stays disabled and disposeShell stores no commit
	 * setting.
	 */
	@Nullable
	private final String revision;
	private final ActionOptions context;

	private CheckBoxField noCommitBox;

	/**
	 * Assigned only in loadCommits, oldest commit first.
	 */
	private List commits;
	/**
	 * The value passed to updateNoCommit, as opposed to the checkbox state in noCommitChecked.
	 */
	private boolean noCommit;
	private boolean noCommitChecked;

	public CherryPickDialog(@NotNull ScopedRepo repository, @Nullable String revision,
							@NotNull LogRootSettingsProvider customization, @NotNull CacheProvider cacheProvider, @NotNull ViewContext viewContext,
							@NotNull ActionContext2 ctx, @NotNull ActionOptions context, @NotNull LogRootSettings settings) {
		super(repository, MergeActions.noCommitName("sgCherryPick", revision),
			CherryPickStrings.getToolbarLabel(),
			CherryPickStrings.getSelectionHint(),
			Icons.getCherryPickImage(), false, customization, cacheProvider, viewContext, ctx.getShellScope());

		this.revision = revision;
		this.context = context;
		this.repository = repository;

		setTitle(CherryPickStrings.getLabel());
		// The key "git.cherryPick" with a default size of 730 by 570 and the first dialog layout
		// of the options.
		setPlacer("git.cherryPick", 730, 570, this.context.getDialogLayouts().getFirst());

		cherryPickPanel = new CherryPickPanel(this, CherryPickStrings.getCommitLabel(), true, revision);
		// Computes the panel state at once, so a fixed revision already makes the cherry-pick
		// panel unavailable before any editor event.
		cherryPickPanel.refreshState();

		abortPanel = new CherryPickPanelBase(this, CherryPickStrings.getDialogTitle(), false);
	}

	@Override
	protected void initChooser(LogChooserPresenter model) throws ValidationException {
		// A selection the check rejects is reported by throwing ValidationException.
		CommitSelectionChecks.checkCherryPickSelection(model.getSelectedItems());
	}

	@Override
	public void editorChanged(@NotNull Editor editor) {
		// Panel states are recomputed first; the selection check then sets which buttons are
		// enabled.
		refreshState();
		refresh();
	}

	@Override
	protected void populate(@NotNull ButtonPanel bar) {
		Button cherryPickButton = bar.addButton(cherryPickPanel, ButtonKind.AFFIRMATION);
		Button abortButton = bar.addButton(abortPanel, ButtonKind.AFFIRMATION);
		bar.addButton(getCancelButton(), ButtonKind.CANCEL);

		uiTracker.addButton(cherryPickButton);
		uiTracker.addButton(abortButton);

		// The cherry-pick button is the default only when isFastForwardAllowed holds; otherwise
		// the base panel is the default.
		setDefaultButton(isFastForwardAllowed() ? cherryPickButton : abortButton);
	}

	@Override
	protected void setPanelVisible(boolean visible) {
		cherryPickPanel.setVisible(visible);
		abortPanel.setVisible(visible);
	}

	@Override
	protected Action createRefreshHandler() {
		// Uses the same rule as the default button in populate, so refresh targets the panel that
		// is the default.
		return isFastForwardAllowed() ? cherryPickPanel : abortPanel;
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		Composite panel = WidgetFactory.createPanel(parent);
		Control chooserMainControl = createContent(panel);

		final LogChooserPresenter model = getChooserModel();

		// Colours rows by reachability from the repository's HEAD commit.
		CommitReachabilityColorScheme.install(model, repository.getHeadId(), new ThemeColorProvider(parent.getDisplay()), false);
		// Every row selection change re-runs the validity check on the buttons.
		model.getLogPanel().addRowSelectionListener(() -> refresh());

		noCommitBox = new CheckBoxField(CherryPickStrings.getAppendShaText(), panel);
		// The checkbox starts from the append-sha setting stored in the action context.
		noCommitBox.setChecked(CherryPickDialogAction.isAppendShaEnabled(context.getEa()));

		setPositionControl(chooserMainControl);
		noCommitBox.attachTo(uiTracker);

		LayoutBuilder group = LayoutBuilder.create(panel);
		group.addFilling(chooserMainControl);
		group.layout();
		group.addCheckBox(noCommitBox);

		return panel;
	}

	@Override
	protected void disposeShell(int code) {
		super.disposeShell(code);
		// Only the close code used by loadCommits, with no fixed revision, persists the choice. It
		// stores !noCommit, so isFastForwardAllowed on a later dialog picks the matching default
		// button.
		if (code == 2 && revision == null) {
			CherryPickDialogAction.setCommitAfterCherryPick(!noCommit, context.getEa());
		}
	}

	@NotNull
	public List getCommits() {
		return commits;
	}

	public boolean isNoCommit() {
		return noCommit;
	}

	public boolean isNoCommitChecked() {
		return noCommitChecked;
	}

	private boolean isFastForwardAllowed() {
		// True only without a fixed revision and when the context's commit-after-cherry-pick
		// setting is on.
		return revision == null && CherryPickDialogAction.isCommitAfterCherryPick(context.getEa());
	}

	void updateNoCommit(boolean noCommit) {
		// The checkbox state feeds the append-sha setting, while the parameter becomes the
		// no-commit flag; the two are kept separately.
		noCommitChecked = noCommitBox.isChecked();
		CherryPickDialogAction.setAppendShaEnabled(noCommitChecked, context.getEa());

		loadCommits(noCommit);
	}

	private void loadCommits(boolean noCommit) {
		// The buttons are disabled before the selection is captured and the dialog closes with
		// code 2, the code disposeShell treats as completion.
		updateButtons(false);

		this.noCommit = noCommit;
		// The chooser lists the selection newest first; the commits are picked oldest first.
		commits = new ArrayList<>();
		for (RefNodeInfo node : getChooserModel().getSelectedItems()) {
			// Inserting each id at index 0 reverses the order: a selection C, B, A becomes A, B,
			// C.
			commits.add(0, node.getCommitId());
		}

		close(2);
	}

	private void refresh() {
		// Always checks against the fixed revision field.
		checkRevision(revision);
	}

	/**
	 * Re-evaluates both buttons.
	 */
	private void refreshState() {
		cherryPickPanel.refreshState();
		abortPanel.refreshState();
	}

	/**
	 * Validates the chooser selection again, so an empty selection is reported, and enables the
	 * buttons only for a valid one; with a fixed revision the cherry-pick button stays disabled.
	 */
	private void checkRevision(@Nullable String revision) {
		boolean valid = isRegistryValid();
		cherryPickPanel.setEnabled(valid && revision == null);
		abortPanel.setEnabled(valid);
	}
}
