/*
 * Decides when a commit action applies to a repository context and, when run, routes the selection
 * through repository-state checks before opening a commit dialog. runFor picks one of three paths:
 * a single selected entry, a list of table entries, or the whole repository root. Each path passes
 * through checkStateThen, which chains prompts as Runnable continuations, so each step runs only
 * after the previous prompt lets it continue. Entry-based commits go through commitLocalFiles and
 * commitRepository. Work is handed to operations submitted on the command context, and those
 * operations receive this instance; the commit dialog itself is built in createCommitTask.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkTreeCommitAction extends RepositoryActionBase {
	/**
	 * Together with the two sets below, these statuses decide in isEnabledFor whether a non-empty
	 * entry list has anything to commit, and they make up the matcher returned by refreshView.
	 */
	private static final Set unmergeableStates = IndexStatus.setOf(IndexStatus.MODIFIED, IndexStatus.REMOVED, IndexStatus.ADDED, IndexStatus.CONFLICTED);
	private static final Set conflictStates = WorkTreeFileStatus.setOf(WorkTreeFileStatus.MODIFIED, WorkTreeFileStatus.MISSING);
	private static final Set mergeStates = WorkingTreeStatus.setOf(new WorkingTreeStatus[]{WorkingTreeStatus.MODIFIED});
	/**
	 * A single static instance shared by every action; only its synchronized value is read, in
	 * createCommitTask.
	 */
	private static final BooleanProperty amendProperty = new SplitTableFocusPreference();
	private final ShowChangesAction4 workspace;
	final CommitMessages messageProvider;
	/**
	 * May be null; it is passed unchanged to every CommitDialog this action creates.
	 */
	@Nullable
	private final CommitPanelFactory extraOptions;
	/**
	 * Used only to get the UI-thread executor for the commit email guard in runOnRepository.
	 */
	private final Control parentControl;

	/**
	 * Builds a new matcher from the three status sets, with a false final flag, on each call.
	 */
	public static ChangeMatcher refreshView() {
		return new norterex.MatchingEntryFilter(unmergeableStates, conflictStates, mergeStates, false);
	}

	/**
	 * Returns the first parse result whose first element is non-null. Otherwise it returns null
	 * paired with the first error seen: links with errors "x" then "y" give (null, "x"), and no
	 * links give (null, null).
	 */
	@NotNull
	public static Pair2 getValidationResult(@NotNull IssueLinkResult linkResult) {
		String error = null;

		for (IssueLinkView link : (List<IssueLinkView>) linkResult.getLinks()) {
			Pair2 result = BugtraqUrlParser.parseBugtraqUrl(link.getName(), link.getLinks());
			if(result.first != null) {
				return result;
			}

			if(result.second != null && error == null) {
				error = (String) result.second;
			}
		}

		return new Pair2(null, error);
	}

	/**
	 * Reads the sign-off key from the repository's config and falls back to the key's default when
	 * the repository or its config is null.
	 */
	public static boolean isSignoffEnabled(@Nullable RepositoryInfo repository) {
		if(repository != null) {
			Config config = repository.getCredentials();
			if(config != null) {
				return ConfigKey.NORTEREX_SIGN_OFF.getBooleanValue(config);
			}
		}

		return ConfigKey.NORTEREX_SIGN_OFF.defaultBoolean;
	}

	public WorkTreeCommitAction(@NotNull ShowChangesAction4 workspace, @NotNull norterex.ActionContext2 context, @NotNull ActionOptions action, @NotNull CommitMessages messageProvider,
			@Nullable CommitPanelFactory extraOptions, @NotNull Control parentControl) {
		// context and action go to the base class, which provides the context and options fields
		// used by the commit paths below.
		super(context, action);
		this.workspace = workspace;
		this.messageProvider = messageProvider;
		this.extraOptions = extraOptions;
		this.parentControl = parentControl;
	}

	/**
	 * A single selected entry always enables the action. Otherwise a non-empty entry list needs an
	 * entry matching one of the three status sets, and an empty list only needs a repository in
	 * the context.
	 */
	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext repoContext) {
		if(repoContext.getSelection().single() != null) {
			return true;
		} else {
			EntryCollection entries = repoContext.getEntries();
			if(entries.size() > 0) {
				return entries.hasAnyIndexStatus(unmergeableStates) || entries.hasAnyWorkTreeStatus(conflictStates) || entries.hasAnyFlag(mergeStates);
			} else {
				return repoContext.getRepositoryOrNull() != null;
			}
		}
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext repoContext) {
		// Available with any entries or a single selected entry; unlike isEnabledFor, a repository
		// alone is not enough.
		return repoContext.getEntries().size() > 0?true:repoContext.getSelection().single() != null;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext repoContext) {
		// Whether the context is the index table; only the entries path uses it.
		boolean staged = repoContext.isIndexTable();
		ShellScope scope = this.context.getShellScope();
		ObjectSelection selection = repoContext.getSelection();
		if(selection.isSingle()) {
			NamedEntry target = selection.single();
			// single() can still be null when isSingle() is true, and then nothing runs.
			if(target != null) {
				this.commitSelection(target.getTarget(), scope);
			}
		} else {
			EntryCollection entries = repoContext.getEntries();
			if(entries.size() > 0) {
				// The local-file commit runs only as the final continuation, after every state
				// prompt has let it through.
				this.checkStateThen(null, collectRepositories(repoContext), scope, () -> {
					this.commitLocalFiles(entries, staged, scope);
				});
			} else {
				// With no selection and no entries, the commit covers the whole repository root.
				TreeProvider provider = this.createSelection(repoContext.getRepository());
				this.commitSelection(provider, scope);
			}
		}

	}

	/**
	 * Bypasses checkStateThen and submits the commit operation for the repository root directly
	 * with the given message.
	 */
	public void commitWithMessage(@NotNull RepositoryInfo repository, @Nullable String message, @NotNull ShellScope scope) {
		TreeProvider selection = new RepositoryEntry(repository, FsPath.ROOT);
		this.commitSelectionWithMessage(selection, message, scope);
	}

	final TreeProvider createSelection(RepositoryInfo repository) {
		return new RepositoryEntry(repository, FsPath.ROOT);
	}

	private void commitSelection(TreeProvider selection, ShellScope scope) {
		// The selection's tree root is the only member of the set that the state checks examine;
		// the message stays null.
		this.checkStateThen(selection, Collections.singleton(selection.getTreeRoot()), scope, () -> {
			this.commitSelectionWithMessage(selection, null, scope);
		});
	}

	private void commitSelectionWithMessage(TreeProvider selection, @Nullable String message, ShellScope scope) {
		this.context.getCommandContext().submit(new StagedCommitOperation(this, selection, this.options.getClientFactory(), selection, message, scope));
	}

	private void commitLocalFiles(EntryCollection entries, boolean isStagedOnly, ShellScope scope) {
		// repo stays null unless exactly one repository is involved; for example, entries from two
		// repositories give a null repo.
		Set repos = RepositoryEntry.collectRepositories(entries.getAllMatching());
		RepositoryInfo repo = repos.size() == 1?(RepositoryInfo) repos.iterator().next():null;
		// The matcher records whether fromDiff came across a staged entry, so sawStaged is
		// meaningful only after fromDiff has run.
		PreselectStagedMatcher selectStagedMatcher = new PreselectStagedMatcher(this);
		ChangeSet selection = ChangeSet.fromDiff(entries, selectStagedMatcher);
		if(!selectStagedMatcher.sawStaged) {
			this.commitRepository(selection, repo, isStagedOnly, scope);
		} else {
			// When sawStaged is set the user must decide first, and the handler continues with the
			// matcher, selection, repo and flags.
			new OptionDialog("sgCommitLocalExistingFilesMarkedForRemoval", CommitStrings.getCommitLabel(), "Local existing files marked for removal have to be committed as staged changes from the working tree root.", "Git does not allow to commit them individually.", CommitStrings.getCommitLabel(), false, scope).show(new RemovedFilesDecisionHandler(this, selectStagedMatcher, selection, repo, isStagedOnly, scope));
		}

	}

	void commitRepository(ChangeSet selection, @Nullable RepositoryInfo repo, boolean isStagedOnly, ShellScope scope) {
		// Without a single repository the dialog path starts at once, with an EMPTY preselection
		// and a fresh amend state. With one repository, an operation is submitted instead.
		if(repo == null) {
			this.commitWithState(null, selection, ChangeSet.EMPTY, isStagedOnly, false, null, new CommitAmendState(), scope);
		} else {
			this.context.getCommandContext().submit(new CommitWithOptionsOperation(this, repo, this.options.getClientFactory(), repo, selection, isStagedOnly));
		}

	}

	// Repositories in a rebasing, merging, cherry-picking or reverting state need dedicated handling before a regular commit.
	private void checkStateThen(@Nullable TreeProvider selection, Set repositories, ShellScope scope, Runnable completion) {
		// Merging is checked first and skips the direct-commit confirmation. Cherry-picking and
		// reverting are checked only after that confirmation, and completion runs when none of the
		// three states applies.
		Runnable continuation = () -> {
			if(containsState(repositories, RepositoryState.MERGING)) {
				this.commitInState(RepositoryState.MERGING, repositories, selection, scope);
			} else {
				CommitSupport.confirmDirectCommit(repositories, scope, () -> {
					if(containsState(repositories, RepositoryState.CHERRY_PICKING)) {
						this.commitInState(RepositoryState.CHERRY_PICKING, repositories, selection, scope);
					} else if(containsState(repositories, RepositoryState.REVERTING)) {
						this.commitInState(RepositoryState.REVERTING, repositories, selection, scope);
					} else {
						completion.run();
					}

				});
			}
		};
		// Rebasing is checked before any other state; the rebase prompt receives the continuation.
		if(containsState(repositories, RepositoryState.REBASING)) {
			this.checkRebasing(repositories, scope, continuation);
		} else {
			this.runWithLocalChanges(repositories, scope, continuation);
		}

	}

	final void commitWithState(@Nullable RepositoryInfo repository, ChangeSet selection, ChangeSet preselection, boolean isStagedOnly, boolean isUnstagedIncluded, @Nullable String pendingMessage, @NotNull CommitAmendState amendState, ShellScope scope) {
		// An empty selection shows a warning when there is no repository. With a repository, the
		// user is asked to confirm an empty commit, and isUnstagedIncluded is then forced to
		// false.
		if(selection.isEmpty()) {
			if(repository == null) {
				CommitSupport.warnNothingToCommit(scope);
			} else {
				CommitSupport.confirmEmptyCommit(false, () -> {
					this.doCommit(repository, selection, preselection, isStagedOnly, false, pendingMessage, amendState, scope);
				}, scope);
			}
		} else {
			this.doCommit(repository, selection, preselection, isStagedOnly, isUnstagedIncluded, pendingMessage, amendState, scope);
		}

	}

	private void doCommit(@Nullable RepositoryInfo repository, ChangeSet selection, ChangeSet preselection, boolean isStagedOnly, boolean isUnstagedIncluded, @Nullable String pendingMessage, @NotNull CommitAmendState amendState, ShellScope scope) {
		// If filtering leaves nothing and the preselection lists the same files as the selection,
		// the selection is replaced by EMPTY before the dialog is created.
		if(ChangeSet.filter(selection, true, true).isEmpty() && hasSameSelection(preselection, selection)) {
			selection = ChangeSet.EMPTY;
		}

		// A separate final copy is needed because selection may be reassigned above and the lambda
		// can only capture effectively final values.
		final ChangeSet changes = selection;
		this.runOnRepository(repository, scope, () -> {
			// The value from the message provider, stored as emailAddress, is null without a
			// repository and goes only to the callback task.
			String emailAddress = repository != null?this.messageProvider.getMessage(repository):null;
			CommitDialog commitTask = WorkTreeCommitAction.this.createCommitTask(preselection, changes, isStagedOnly, false, isUnstagedIncluded, WorkTreeCommitAction.this.messageProvider, repository, true, pendingMessage, amendState, scope);
			// The callback is attached after the dialog is created and receives the dialog itself.
			commitTask.setCallback(new CommitActionTask(WorkTreeCommitAction.this, commitTask, preselection, emailAddress, repository));
		});
	}

	private void commitInState(RepositoryState state, Set repositories, @Nullable TreeProvider selection, ShellScope scope) {
		String name = state.getLabel();
		// More than one repository in such a state only gets a warning; nothing is committed.
		if(repositories.size() != 1) {
			MessageDialogs.showWarningLater("sgCommitMultipleMergingOrCherryPicking", "Commit", "Can\'t commit to multiple repositories in \'" + name + "\' state.", "Please perform individual commits for repositories in \'" + name + "\' state.", false, scope, new ComponentKind[0]);
		} else {
			String warning;
			// The warning is dropped only when a selection exists and its tree root is empty. A
			// null selection, as on the entries path, always gets the note.
			if(selection != null && selection.getTreeRoot().isEmpty()) {
				warning = null;
			} else {
				warning = "All staged changes have been selected for commit, as this is necessary in \'" + name + "\' state.";
			}

			final RepositoryInfo repository = (RepositoryInfo) repositories.iterator().next();
			this.runOnRepository(repository, scope, () -> {
				// The repository root replaces any narrower selection, which matches the warning
				// text.
				TreeProvider selection2 = this.createSelection(repository);
				this.context.getCommandContext().submit(new CommitRevisionOperation(this, selection2, this.options.getClientFactory(), state, repository, warning, scope));
			});
		}

	}

	private void runOnRepository(@Nullable RepositoryInfo repository, ShellScope scope, Runnable continuation) {
		// Without a repository the continuation runs at once. Otherwise it runs only after the
		// commit email guard finishes for that repository.
		if(repository == null) {
			continuation.run();
		} else {
			new CommitEmailGuard(this.options.getPreferences(), this.options.getOptionStore(), this.options.getExecutor(), this.options.getClientFactory(), UiThreadExecutor.forControl(this.parentControl), scope).ensureCommitEmail(repository, continuation);
		}

	}

	private void checkRebasing(Set<RepositoryInfo> repositories, ShellScope scope, Runnable completion) {
		// This is reached only when at least one repository is rebasing. With two or more, only a
		// warning is shown and completion never runs.
		if(repositories.size() != 1) {
			MessageDialogs.showWarningLater("sgCommitMultipleRebasing", CommitStrings.getCommitLabel(), "Can\'t commit to repositories in \'rebasing\' state.", "Please continue or abort the rebase.", false, scope, new ComponentKind[0]);
		} else {
			RepositoryInfo repository = repositories.iterator().next();
			(new ContinueRebasePrompt(this, repository, false, this.context, this.options, null, completion, scope)).show();
		}

	}

	private void runWithLocalChanges(Set repositories, ShellScope scope, Runnable completion) {
		boolean hasLocalChanges = false;

		// A repository with a detached HEAD makes the user confirm the commit first.
		for (RepositoryInfo repository : (Set<RepositoryInfo>) repositories) {
			// The loop stops at the first unborn repository; only that flag is passed on to
			// confirmDetachedHead.
			if(repository.isUnborn()) {
				hasLocalChanges = true;
				break;
			}
		}

		CommitSupport.confirmDetachedHead(hasLocalChanges, scope, completion);
	}

	final void resumeOperation(RepositoryState state, ChangeSet selection, RepositoryInfo repository, @NotNull CommitMessages messageProvider, @Nullable String pendingMessage, ShellScope scope) {
		// The preselection is derived for staging from the selection. Amending is not allowed on
		// this path, and the dialog stays open after completion because closeOnComplete is false.
		ChangeSet preselection = ChangeSet.forStaging(selection);
		CommitAmendState amendState = new CommitAmendState();
		amendState.setState(state);
		final CommitDialog commitTask = this.createCommitTask(preselection, selection, true, state == RepositoryState.MERGING, false, this.messageProvider, repository, false, pendingMessage, amendState, scope);
		commitTask.setCallback(new CommitSelectionTask(this, commitTask, messageProvider, selection, repository));
	}

	private CommitDialog createCommitTask(@NotNull ChangeSet preselection, @NotNull ChangeSet selection, boolean isStagedOnly, boolean isMerging, boolean isAmendAllowed, @NotNull CommitMessages messageProvider, @Nullable RepositoryInfo repository, boolean closeOnComplete, @Nullable String pendingMessage, @NotNull CommitAmendState amendState, @NotNull ShellScope scope) {
		// The amend state checks the number of repositories in both change sets combined.
		amendState.checkCommitTargets(repository, combineSelections(preselection, selection).size(), isMerging);
		List prepareMessageRevs = new ArrayList();
		// The repository name serves as the template. The pending-message branch runs only when a
		// repository has a null name. Candidates are added in this order: pending message,
		// template, then the head reader's message or else the head commit's message.
		String templateMessage = repository != null?repository.getName():null;
		if(templateMessage == null && repository != null) {
			String pushTargets = messageProvider.getMessage(repository);
			if(pushTargets != null) {
				messageProvider.storeMessage(repository, pushTargets);
				prepareMessageRevs.add(new Pair("Pending Message", pushTargets));
			}
		}

		if(templateMessage != null) {
			prepareMessageRevs.add(new Pair("Template", templateMessage));
		}

		if(repository != null) {
			HeadReader rebaseMessage = repository.getHeadReader();
			if(rebaseMessage != null) {
				String headMessage = rebaseMessage.getMessage();
				if(headMessage != null) {
					prepareMessageRevs.add(new Pair("Rebase Message", headMessage));
				}
			} else {
				String headMessage = repository.getHeadCommit().getMessage();
				if(headMessage != null) {
					RepositoryState state = repository.getRepoState();
					// CHERRY_PICKING and REVERTING get their own titles; any other state,
					// including a plain one, is labelled "Merge Message".
					String messageTitle = state == RepositoryState.CHERRY_PICKING?"Cherry-Picking Message":(state == RepositoryState.REVERTING?"Reverting Message":"Merge Message");
					prepareMessageRevs.add(new Pair(messageTitle, headMessage));
				}
			}
		}

		// Null when there is no repository, no head or no push target.
		TripleHolder pushTargets2 = this.createDialogData(repository);
		boolean isSignoffEnabled = isSignoffEnabled(repository);
		boolean isUnstagedSelected;
		// Unstaged changes start selected unless the commit options prefer staged changes; with the
		// property set, also only when amending is not allowed.
		if(amendProperty.getValueSynchronized()) {
			// If commit options prefer staged changes, unstaged changes are never preselected,
			// whatever the property says.
			isUnstagedSelected = !this.options.getGitSettings().getCommitOptions().isPreferStaged() && !isAmendAllowed;
		} else {
			isUnstagedSelected = !this.options.getGitSettings().getCommitOptions().isPreferStaged();
		}

		// A merging dialog never closes on completion, whatever closeOnComplete says.
		boolean closeWhenDone = !isMerging && closeOnComplete;
		return new CommitDialog(preselection, selection, isStagedOnly, isMerging, closeWhenDone, pendingMessage, isSignoffEnabled, isUnstagedSelected, messageProvider, prepareMessageRevs, this.context, this.options, this.workspace, repository, pushTargets2, amendState, this.extraOptions, this.options.getPreferences(), this.options.getOptionStore(), scope);
	}

	/**
	 * Builds push data for the repository's head: the target remote, a ref map holding the head,
	 * and a force-push confirmation for HEAD. It returns null when the repository, the head or the
	 * push targets are missing.
	 */
	@Nullable
	private TripleHolder createDialogData(@Nullable RepositoryInfo repository) {
		if(repository == null) {
			return null;
		} else {
			RemoteConfig remoteConfig = repository.getGitRepo();
			CommitRef3 head = remoteConfig.getHead();
			if(head == null) {
				return null;
			} else {
				Pair pushTargets = remoteConfig.getPushTargets(head, null, true, true);
				CommitRef3 sourceHead = null;
				Remote targetRemote = null;
				if(pushTargets != null) {
					sourceHead = head;
					targetRemote = (Remote) pushTargets.second;
				}

				if(sourceHead == null) {
					return null;
				} else {
					PushRefMapBuilder targetRefs = new PushRefMapBuilder();
					targetRefs.addUnresolved(head);
					ForcePushConfirmation forcePushConfirmation = ForcePushConfirmation.create(Collections.singletonMap(repository, Collections.singletonList(CommitRef3.HEAD)), true, this.options.getClientFactory(), this.context.getChangeFilter(), this.options.getExecutor());
					return new TripleHolder(targetRemote, targetRefs, forcePushConfirmation);
				}
			}
		}
	}

	/**
	 * Either change set may be null and is then skipped; the result holds root entries for the
	 * repositories found in both.
	 */
	private static SelectionInfo combineSelections(ChangeSet preselection, ChangeSet selection) {
		SelectionInfo combined = new SelectionInfo();
		if(preselection != null) {
			combined.addAllFrom(toSelection(preselection));
		}

		if(selection != null) {
			combined.addAllFrom(toSelection(selection));
		}

		return combined;
	}

	@NotNull
	private static SelectionInfo toSelection(ChangeSet changes) {
		SelectionInfo selection = new SelectionInfo();

		// Repositories come back as a set, so two files in one repository give one root entry.
		for (RepositoryInfo repository : (Set<RepositoryInfo>) RepositoryEntry.collectEntryRepositories(changes.toFileList().getRefs())) {
			RepositoryEntry repositoryEntry = new RepositoryEntry(repository, FsPath.ROOT);
			selection.add(repositoryEntry);
		}

		return selection;
	}

	/**
	 * True if any repository is in the given state; an empty set gives false.
	 */
	private static boolean containsState(Set<RepositoryInfo> repositories, RepositoryState state) {
		for (RepositoryInfo repository : repositories) {
			if(repository.getRepoState() == state) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when each file list contains the other, so order does not matter and two empty lists
	 * count as the same.
	 */
	private static boolean hasSameSelection(ChangeSet preselection, ChangeSet selection) {
		SelectionInfo preCollection = preselection.toFileList();
		SelectionInfo collection = selection.toFileList();
		return preCollection.containsAll(collection) && collection.containsAll(preCollection);
	}

	/**
	 * A single selected entry wins. Otherwise every entry's repository is added, and the hash set
	 * merges duplicates.
	 */
	private static Set<RepositoryInfo> collectRepositories(RepositoryActionContext repoContext) {
		Set repositories = new HashSet();
		ObjectSelection selection = repoContext.getSelection();
		NamedEntry selectedEntry = selection.single();
		if(selectedEntry != null) {
			repositories.add(selectedEntry.getRepository());
		} else {
			for (DetailedEntry entry : (Collection<DetailedEntry>) repoContext.getEntries().getEntries()) {
				repositories.add(entry.getRepository());
			}
		}

		return repositories;
	}
}
