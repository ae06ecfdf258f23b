package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a branch, or a tag, starting from the selected details target, or from none when there is no
 * target.
 */
final class AddBranchOrTagAction extends BaseFileAction<LogWindowSelection> {

	private final ActionContext2	context;
	private final ActionOptions		options;
	private final boolean			tag;

	public AddBranchOrTagAction(@NotNull final LogWindowSelection selection, @NotNull final ActionContext2 context,
			@NotNull final ActionOptions options, final boolean tag) {
		super(selection);
		assert context != null;
		assert options != null;

		this.context = context;
		this.options = options;
		this.tag = tag;

		init();
	}

	@Override
	protected boolean isAvailable(@NotNull final LogWindowSelection selection) {
		assert selection != null;

		// Repositories that are not valid (bare ones) still qualify when a details target is selected.
		if (!selection.hasNode(false)) {
			return false;
		}
		if (selection.hasNode(true)) {
			return true;
		}
		return selection.getDetailsTarget(false) != null;
	}

	@Override
	protected boolean doAccept(@NotNull final LogWindowSelection selection) {
		assert selection != null;

		// A selection without a target is enabled only for valid repositories, since execute then
		// passes no initial branch.
		if (selection.getDetailsTarget(false) == null) {
			return selection.hasNode(true);
		}
		return true;
	}

	@Override
	protected void execute(@NotNull final LogWindowSelection selection) {
		assert selection != null;

		final RepositoryInfo repository = selection.getRepository(false);
		final NamedRef2 initialBranch;
		if (selection.getDetailsTarget(false) == null) {
			initialBranch = null;
		} else {
			// Not reached without a target, so a target must be present here.
			Assertions.assertNotNull(selection.getDetailsTarget(false));
			initialBranch = selection.getDetailsTarget(true);
		}
		if (this.tag) {
			AddTagAction.showAddTagDialog(repository, initialBranch, this.context, this.options);
		} else {
			WorkTreeAddBranchAction.addBranch(repository, initialBranch, this.context, this.options);
		}
	}
}
