package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a branch, starting from the selected file's branch, or from none when everything is
 * selected.
 */
final class SaveAction2 extends BaseFileAction<CommitSelection6> {

	private final ActionContext2	context;
	private final ActionOptions		options;

	public SaveAction2(@NotNull final CommitSelection6 selection, @NotNull final ActionContext2 context,
			@NotNull final ActionOptions options) {
		super(selection);
		assert context != null;
		assert options != null;

		this.context = context;
		this.options = options;

		init();
	}

	@Override
	protected boolean isAvailable(@NotNull final CommitSelection6 selection) {
		assert selection != null;

		// Repositories that are not supported still qualify when a single file is selected.
		if (!selection.hasEntries(false)) {
			return false;
		}
		if (selection.getRepositoryInfo().isSupported()) {
			return true;
		}
		return selection.getFile(false) != null;
	}

	@Override
	protected boolean doAccept(@NotNull final CommitSelection6 selection) {
		assert selection != null;

		// A selection of everything is enabled only for supported repositories, since applyTo then
		// passes no initial branch.
		if (selection.isAllSelected()) {
			return selection.getRepositoryInfo().isSupported();
		}
		return true;
	}

	@Override
	protected void execute(@NotNull final CommitSelection6 selection) {
		assert selection != null;

		final Repository3 repository = selection.getRepository(false);
		final NamedRef2 initialBranch;
		if (selection.isAllSelected()) {
			initialBranch = null;
		} else {
			// Not reached for an all-selection, so a file must be present here.
			Assertions.assertNotNull(selection.getFile(false));
			initialBranch = selection.getFile(true);
		}
		AddBranchAction2.addBranch(repository, initialBranch, this.context, this.options);
	}
}
