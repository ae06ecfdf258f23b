/*
 * Builds the pull menu and starts pulls. A listener on the command history caches the latest
 * selection, which fillMenu reads to list one fetch entry per remote. performPull shows a
 * PullPrompt in the workspace status area. startPull, called from the prompt's tasks and the Pull
 * All item, registers the actual PullOperation. isDiverged is a separate static check of HEAD
 * against the ref it resolves to.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullActionGroup extends AbstractPullAction implements RunnableHost {

	private final Action pullItem;
	private final Action secondaryItem;
	private final Action pullAllItem;

	// Set in command history callbacks
	private @Nullable SelectionContext selection;

	/**
	 * Constructor
	 *
	 * @param pullItem      menu item added first
	 * @param secondaryItem menu item added after the remotes
	 * @param cmds          command history
	 */
	public PullActionGroup(Action pullItem, Action secondaryItem, RevisionViewModel cmds) {
		super(cmds);
		this.pullItem = pullItem;
		this.secondaryItem = secondaryItem;
		pullAllItem = new PullAllMenuItem(this, cmds);
		// The cached selection stays null until the first history change; until then fillMenu adds
		// only the pull item.
		cmds.addListener(() -> selection = cmds.getSelectionState());
	}

	@Override
	protected void performPull(
			@NotNull RepositoryInfo repository,
			@NotNull Remote remote,
			@NotNull RepoContext state,
			@NotNull ActionContext detail,
			@NotNull ShellScope shell) {
		detail.getWorkspace()
				.setStatusSource(new PullPrompt(
						this,
						repository,
						detail,
						repository,
						remote
				));
	}

	@Override
	public void fillMenu(@NotNull MenuBuilder builder) {
		builder.add(pullItem);

		RepositoryInfo repository = (RepositoryInfo) NullableValue.of(selection)
				.map((Function<SelectionContext, RepoContext>) ei -> ei.state)
				.map((Function<RepoContext, RepositoryInfo>) RepoContext::getRepository)
				.get();
		ActionContext detail = NullableValue.map(
				selection,
				(Function<SelectionContext, ActionContext>) ei -> ei.detail
		);
		if (repository == null || detail == null) {
			return;
		}
		RemoteConfig retriever = repository.getGitRepo();
		Remote remote = retriever.findBranchRemote(true);

		List<Remote> remotes = retriever.getRemotes();
		// With zero or one remote, the secondary item, the separator and Pull All are left out as
		// well, not just the remote list.
		if (remotes.size() <= 1) {
			return;
		}
		// Remotes are sorted by name, and those without a fetch URL are skipped. The one that is
		// the same object as the branch remote is flagged in its FetchTask.
		CollectionUtils.sortedCopy(
				remotes, Comparator.comparing(Remote::getRemoteName)
		)
				.stream()
				.filter(r -> r.getFetchUrl() != null)
				.forEach(r -> builder.add(new FetchTask(
						repository, r, r == remote, detail, getErrorHandler()
				)));
		builder.add(secondaryItem);
		builder.markSeparatorNeeded();
		builder.add(pullAllItem);
	}

	void startPull(
			@NotNull RepositoryInfo repository,
			@NotNull Remote remote,
			boolean allowDirty,
			boolean fetchAll,
			@NotNull ActionContext detail,
			@NotNull ShellScope shell) {
		PullOperation operation = new PullOperation(
				repository,
				remote,
				allowDirty,
				fetchAll,
				detail.getView(),
				detail.getUiContext(),
				shell
		);
		OperationName operationName = new OperationName("Pull");
		detail.getWorkspace().registerCommand(operation, operationName);
	}

	/**
	 * Returns true only when HEAD and the ref it resolves to have diverged and also pass the
	 * ReflogCommitVerifier reflog check. A missing HEAD or an unresolved ref gives false.
	 */
	static boolean isDiverged(@NotNull RepositoryClient environment) throws GitException {
		GitRepository git = environment.openRepository().getHandle();
		RepoContext4 context = RepoContext4.open(git, true);
		CommitRef3 head = context.getHead();
		if (head == null) {
			return false;
		}
		CommitRef3 parent = context.resolveRef(head);
		if (parent == null) {
			return false;
		}
		AheadBehindStatus status = CommitComparator.compareRefs(
				head, parent, context,
				ComparatorFactory.create(context.getRefStore(), Set.of(), git).createComparator()
		);
		if (status != AheadBehindStatus.diverged) {
			return false;
		}
		return ReflogCommitVerifier.isCommitInReflog(
				head, parent, context, 1, git
		);
	}
}
