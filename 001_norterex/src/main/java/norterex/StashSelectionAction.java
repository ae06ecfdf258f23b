/*
 * Stashes only the selected files. The action is enabled when a repository exists, no linked entry
 * is selected, no command is running, and some entry has a stashable index or work-tree status.
 * Running it filters the entries through conflictFilter and warns when matchesAll reports the
 * conflicted status. Otherwise it registers deferred work that validates the repository and hands
 * the file list to StashActions.stashSelection.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashSelectionAction extends RepositoryActionBase {
	/**
	 * These statuses count as stashable and are used both by isEnabledFor and by conflictFilter.
	 */
	public static final Set stashableStatuses;
	public static final Set stashableFileStates;
	private static final ChangeMatcher conflictFilter;

	static {
		stashableStatuses = IndexStatus.setOf(IndexStatus.ADDED, IndexStatus.INTENT_TO_ADD, IndexStatus.MODIFIED, IndexStatus.REMOVED);
		stashableFileStates = WorkTreeFileStatus.setOf(WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.AS_HEAD, WorkTreeFileStatus.UNTRACKED, WorkTreeFileStatus.MISSING, WorkTreeFileStatus.ASSUMED_MODIFIED);
		conflictFilter = new MatchingEntryFilter(stashableStatuses, stashableFileStates, null, false);
	}

	private final WindowPlacementProvider stashOptions;

	@NotNull
	public static StashSelectionAction create(ActionContext2 context, ActionOptions options) {
		// The factory leaves the placement provider null, while the public constructor passes the
		// first of the editor pair; the value is handed on to stashSelection.
		return new StashSelectionAction(context, options, null);
	}

	public StashSelectionAction(ActionContext2 context, ActionOptions options) {
		this(context, options, options.getEditorPair().getFirst());
	}

	private StashSelectionAction(ActionContext2 context, ActionOptions options, @Nullable WindowPlacementProvider stashOptions) {
		super(context, options);
		this.stashOptions = stashOptions;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		if (context.getRepository() == null) {
			return false;
		} else {
			EntryCollection entries = context.getEntries();
			if (entries.hasLinkedEntry()) {
				return false;
			}

			if (context.isProcessingCommand()) {
				return false;
			}

			// One match is enough: a selection holding a single untracked file enables the action
			// through UNTRACKED.
			return entries.hasAnyWorkTreeStatus(stashableFileStates) || entries.hasAnyIndexStatus(stashableStatuses);
		}
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
		ChangeSet changes = ChangeSet.fromDiff(context.getEntries(), conflictFilter);
		if (changes.matchesAll(Set.of(IndexStatus.CONFLICTED))) {
			MessageDialogs.showWarningLater(
					"sgStashSelectionWarnConflicts",
					"Stash Selection",
					"Conflicting files can't be stashed.",
					"Please resolve the conflicts before stashing away changes.",
					false,
					this.repositoryModel.getShellScope(),
					new ComponentKind[0]);
		} else {
			this.repositoryModel
					.getCommandContext()
					.setStatusSource(
							(factory, progress, flag, shellScope) ->
									scope -> {
										// These checks run only once the returned task gets its
										// scope, not when runFor returns; an empty file list
										// stashes nothing.
										if (this.checkNotEmptyAndValid(repository, StashTexts.saveStashTitle(), scope)) {
											Collection collection = changes.toFileList().getRefs();
											if (!collection.isEmpty()) {
												StashActions.stashSelection(collection, this.stashOptions, this.repositoryModel.getCommandContext());
											}
										}
									});
		}
	}
}
