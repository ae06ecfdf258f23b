/*
 * Dialog that lets the user pick a pull request target and edit a combined title and description
 * text. createMainControl fills the target picker sorted by host, repository display name and
 * branch name, and preselects a target through PullRequestTarget.findTarget using the remembered
 * setting. It then adds the text field and lets subclasses add controls through layoutExtras. On
 * confirm, hasChildShells captures the text and the selection, calls applyChanges and remembers
 * the choice under settingKey. getSelectedTarget and splitTitleDescription read those captured
 * values, so they only hold data after confirmation.
 */
package norterex;

import static norterex.Assertions.requireNotNull;
import static norterex.Comparators.compareNullable;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestDialog extends ConfigurableDialog implements EditorChecker {
	private final Set targets;
	private final CommitRef3 defaultBranch;
	private final CommitRef3 currentBranch;
	/**
	 * Package-private so TargetPicker can describe each target relative to the current repository.
	 */
	final RepositoryId repository;
	private final @Nullable String initialText;
	private final Preferences settings;
	private final String settingKey;
	private ChoiceField targetCombo;
	private MultiLineTextField titleEditor;
	private PullRequestTarget selectedTarget;
	/**
	 * Stays null until hasChildShells captures the editor text.
	 */
	private String titleAndDescription;

	protected AbstractPullRequestDialog(final @NotNull String title, final @NotNull String caption, final @NotNull String helpTopic, final @NotNull Set targets, final @NotNull CommitRef3 currentBranch, final @Nullable CommitRef3 defaultBranch, final @NotNull RepositoryId repositoryId, final @Nullable String initialText, final @NotNull UiState uiState, final @NotNull String settingKey, final @NotNull ChangeGroup provider, final @NotNull String actionId, final @NotNull ShellScope shellScope) {
		super(268437616, title, caption, helpTopic, shellScope);
		this.targets = targets;
		this.defaultBranch = defaultBranch;
		this.repository = repositoryId;
		this.currentBranch = currentBranch;
		this.initialText = initialText;
		this.settings = uiState.getTreeState();
		this.settingKey = settingKey;
		this.setTitle(ActionTitles.createTitleFor(provider));
		this.getLogger().setText(ActionTitles.createTitle());
		this.setPlacer(actionId, 500, uiState.getColumnLayout().getFirst());
	}

	@Override
	protected final @NotNull Control createMainControl(final @NotNull Composite parent) {
		final MultiMap hostToRepositoryNames = MultiMap.newSetMultimap();

		for (final Iterator iterator = this.targets.iterator(); iterator.hasNext(); ) {
			final PullRequestTarget target = (PullRequestTarget) iterator.next();
			final RepositoryId repositoryId = target.getRepository();
			final String host = repositoryId.getHost();
			hostToRepositoryNames.put(host, repositoryId.getName());
			if (hostToRepositoryNames.get(host).size() >= 2) break;
		}

		final Composite main = WidgetFactory.createPanel(parent);
		this.targetCombo = new TargetPicker(this, this.currentBranch.getDisplayName() + " \u21d2", main);
		// Targets on the same host and with the same repository display name are ordered by branch
		// display name. The compareNullable calls tolerate missing names.
		this.targetCombo.setItems(CollectionUtils.sortedCopy(this.targets, (Comparator<PullRequestTarget>) (o1, o2) -> {
			final RepositoryId repositoryId1 = o1.getRepository();
			final RepositoryId repositoryId2 = o2.getRepository();

			int result = compareNullable(repositoryId1.getHost(), repositoryId2.getHost());
			if (result != 0)
				return result;
			result = compareNullable(repositoryId1.getDisplayName(), repositoryId2.getDisplayName());
			return result != 0
					? result
					: compareNullable(o1.getBranch().getDisplayName(), o2.getBranch().getDisplayName());
		}));
		// A null result leaves the picker without an explicit selection.
		final PullRequestTarget previousTarget = PullRequestTarget.findTarget(this.defaultBranch, this.currentBranch, this.settings, this.settingKey, this.repository, this.targets);

		if (previousTarget != null)
			this.targetCombo.setSelectedItem(previousTarget);

		this.titleEditor = new MultiLineTextField("Title and Description", true, 300, 75, main);
		this.titleEditor.setText(this.initialText);


		// Registration routes title edits through checkEditor. The uiTracker listeners observe
		// both the picker and the editor.
		final CheckerRegistry provider = this.getEditorRegistrar();
		provider.registerCheckingEditor(this.titleEditor, this);
		this.targetCombo.addListener(this.uiTracker);
		this.titleEditor.addListener(this.uiTracker);

		final GridBuilder grid = GridBuilder.forComposite(main);
		grid.reset();
		grid.beginColumns();
		grid.beginRows();
		grid.addCell(this.targetCombo.getModel(), grid.currentColumn(), 0);
		grid.beginRow();
		grid.addControl(this.titleEditor.getHeaderControl(), grid.currentColumn(), 0, 1, 3, Alignment.FILL, Alignment.BEGIN);
		grid.endRow();
		grid.addControl(this.titleEditor.getControl(), grid.currentRow(), 0, 1, 3);

		layoutExtras(main, grid, this.uiTracker, provider);
		return main;
	}

	@Override
	public final void checkEditor(final @NotNull Editor editor) throws ValidationException {
		// An empty title field (null text) fails validation, which is what lets requireNotNull in
		// hasChildShells hold.
		if (editor == this.titleEditor && this.titleEditor.getText() == null) {
			throw new ValidationException();
		}
	}

	@Override
	protected final void hasChildShells() {
		// Values are captured before applyChanges so subclasses can already use getSelectedTarget
		// and splitTitleDescription there.
		this.titleAndDescription = requireNotNull(this.titleEditor.getText());
		this.selectedTarget = (PullRequestTarget) this.targetCombo.getSelectedItem();
		this.applyChanges();
		// The saved owner/branch path is what findTarget matches on the next opening.
		this.settings.putString(this.settingKey, PullRequestTarget.toDisplayPath(this.selectedTarget));
		super.hasChildShells();
	}

	@Override
	protected final void focusFirstControl() {
		// Selecting all lets typing replace the initial text at once.
		this.titleEditor.textWidget().selectAll();
		this.titleEditor.focus();
	}

	/**
	 * The first line, including its newline, becomes the trimmed title and the rest the trimmed
	 * description. For example, "Fix bug\nDetails" has its newline at 7, so titleLength is 8,
	 * giving "Fix bug" and "Details". If that first line exceeds 255 characters, the title is the
	 * first 252 characters plus "..." and the description is "..." plus everything from index 252,
	 * untrimmed.
	 */
	public final Pair splitTitleDescription() {
		final int newlineIndex = this.titleAndDescription.indexOf('\n');
		int titleLength = this.titleAndDescription.length();
		if (newlineIndex != -1)
			titleLength = newlineIndex + 1;

		String title;
		String description;

		if (titleLength > 255) {
			title = this.titleAndDescription.substring(0, 252) + "...";
			description = "..." + this.titleAndDescription.substring(252);
		} else {
			title = this.titleAndDescription.substring(0, titleLength).trim();
			description = this.titleAndDescription.substring(titleLength).trim();
		}

		return new Pair(title, description);
	}

	/**
	 * Called last in createMainControl, receiving the uiTracker as the mnemonic assigner.
	 */
	protected abstract void layoutExtras(final Composite parent, final GridBuilder grid, final MnemonicAssigner mnemonics, final CheckerRegistry registry);

	/**
	 * Called during confirmation, after the text and selection are captured and before the setting
	 * is saved.
	 */
	protected abstract void applyChanges();

	public final @NotNull PullRequestTarget getSelectedTarget() {
		return this.selectedTarget;
	}
}
