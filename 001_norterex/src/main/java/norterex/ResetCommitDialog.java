package norterex;

import com.miratra.norterex.Icons;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user pick one commit to reset to; with advanced off there is no mode group and
 * confirming always yields a hard reset without preserving the index.
 */
final class ResetCommitDialog extends LogChooserDialog {
	private final ResetModeGroup modeGroup;
	private Sha1Digest targetCommit;
	private boolean preserveIndex;
	private GitResetMode resetMode;

	public ResetCommitDialog(
			boolean advanced, @NotNull ScopedRepo repository, @NotNull CacheProvider cacheProvider,
			@NotNull ViewContext viewContext, @NotNull ActionContext3 context, @NotNull ActionOptions options,
			@NotNull LogRootSettingsProvider settingsProvider) {
		super(
				repository,
				"sgResetCommitChooser",
				ResetDialogTexts.getCommitDialogTitle(),
				ResetDialogTexts.getCommitDialogText(),
				Icons.getResetImage(),
				true,
				settingsProvider,
				cacheProvider,
				viewContext,
				context.getShellScope());
		// A null mode group marks the simple variant; createMainControl and hasChildShells both branch
		// on it.
		this.modeGroup = advanced ? new ResetModeGroup(options.getPreferences()) : null;
		this.setTitle(ResetDialogTexts.getTitle());
		this.getAffirmAction().setText(ResetDialogTexts.getAdvancedName());
		// Separate placement keys let the simple and advanced dialogs remember their own size and
		// position.
		this.setPlacer(advanced ? "git.reset.adv" : "git.reset", 750, 580, options.getEditorPair().getFirst());
	}

	@Override
	protected void initChooser(LogChooserPresenter chooser) throws ValidationException {
		chooser.checkSelection("Select exactly one commit to reset the Working Tree to.");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite composite) {
		Composite panel = WidgetFactory.createPanel(composite);
		Control chooserPanel = this.createContent(panel);
		this.contributeToolbar(this.uiTracker);
		LayoutBuilder layout = LayoutBuilder.create(panel);
		layout.addFilling(chooserPanel);
		if (this.modeGroup != null) {
			layout.nextRow();
			layout.add(this.modeGroup.createPanel(panel, this.uiTracker));
		}

		return panel;
	}

	@Override
	protected void hasChildShells() {
		// A selected node can carry no commit; then nothing is stored and the dialog stays open,
		// because super.hasChildShells is skipped.
		Sha1Digest commit = Assertions.requireNotNull(this.getChooserModel().getSingleSelection()).getCommitId();
		if (commit == null) {
			return;
		}

		this.targetCommit = commit;
		if (this.modeGroup != null) {
			// Read before super.hasChildShells so the getters hold values once the dialog closes;
			// getResetMode also saves the choice as the next default.
			this.resetMode = this.modeGroup.getResetMode();
			this.preserveIndex = this.modeGroup.isPreserveIndex();
		} else {
			this.resetMode = GitResetMode.HARD;
			this.preserveIndex = false;
		}

		super.hasChildShells();
	}

	public Sha1Digest getTargetCommit() {
		return this.targetCommit;
	}

	public GitResetMode getResetMode() {
		return this.resetMode;
	}

	public boolean isPreserveIndex() {
		return this.preserveIndex;
	}
}
