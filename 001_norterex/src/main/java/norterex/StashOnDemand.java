/*
 * Stash-on-demand wrapper around a StashOperationRunner. execute runs the operation once, and on a
 * GitException decides whether a stash can rescue it. A rescue requires global stash settings, an
 * unchanged dirty set, tracked changes or unmerged files, and no merge, rebase or cherry-pick in
 * progress. It may ask through StashDialogHandler and StashOnDemandDialog, pushes a stash,
 * retries, and in a finally block reapplies the stash or warns. The first attempt reports progress
 * as sub-range 0 of 2 and any second run as 1 of 2.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This utility class implements a stash-on-demand feature. It will run a user
 * defined operation and if it fails due to local changes, it will ask the user
 * for stashing and reapplying these changes automatically.
 */
public final class StashOnDemand {
	private static final Logger2 log = Log.getLogger("norterex.command.stash");

	@NotNull
	public static String localChangesPrompt(final @NotNull String operationName) {
		return "Do you want to save local changes to a stash and retry " + operationName + "?";
	}

	@NotNull
	public static String untrackedChangesPrompt(final @NotNull String operationName) {
		return "Do you want to save untracked files to a stash and retry " + operationName + "?";
	}

	@NotNull
	public static String reapplyNotice(final @NotNull String operationName) {
		// The name appears twice; for "Pull" the text reads "Pull may require a clean working
		// tree... After the Pull succeeded, the stashed local changes will be automatically
		// reapplied."
		return operationName + " may require a clean working tree to complete successfully. After the " + operationName + " succeeded, " + "the " + "stashed " + "local changes " + "will be " + "automatically " + "reapplied.";
	}

	public static StashOnDemand create(
			final @NotNull String operationName,
			final @NotNull RepositoryClient clientEnvironment,
			final @NotNull OutputListener monitor,
			final boolean auto,
			final boolean dirtyOnly,
			final @NotNull ProgressSink progressHandler,
			final @Nullable GlobalStashSettingsProvider stashSettingsProvider,
			final @NotNull ShellScope shell,
			final @NotNull StashOperationRunner stashOperationRunner
	) {
		// Short factory: it derives all three texts from the operation name and fixes
		// offerStashPrompt and rebuild to true.
		return new StashOnDemand(operationName, localChangesPrompt(operationName), untrackedChangesPrompt(operationName), reapplyNotice(operationName), clientEnvironment, monitor, auto, true, true, dirtyOnly, progressHandler, stashSettingsProvider,
				shell,
				stashOperationRunner);
	}

	/**
	 * Full factory: the caller supplies the texts and every flag.
	 */
	public static StashOnDemand create(
			final @NotNull String operationName,
			final @NotNull String localChangesPrompt,
			final String untrackedChangesPrompt,
			final @NotNull String reapplyNotice,
			final @NotNull RepositoryClient clientEnvironment,
			final @NotNull OutputListener monitor,
			final boolean auto,
			final boolean offerStashPrompt,
			final boolean rebuild,
			final boolean dirtyOnly,
			final @NotNull ProgressSink progressHandler,
			final @Nullable GlobalStashSettingsProvider stashSettingsProvider,
			final @NotNull ShellScope shell,
			final @NotNull StashOperationRunner stashOperationRunner
	) {
		return new StashOnDemand(operationName, localChangesPrompt, untrackedChangesPrompt, reapplyNotice, clientEnvironment, monitor, auto, offerStashPrompt, rebuild, dirtyOnly, progressHandler, stashSettingsProvider, shell,
				stashOperationRunner);
	}

	private final String operationName;
	private final String localChangesPrompt;

	@NotNull
	private final String untrackedChangesPrompt;
	private final String reapplyNotice;
	private final RepositoryClient repository;
	private final OutputListener progressMonitor;
	/**
	 * When false, the untracked-only path ends in a GitException, and stashing is forced even
	 * without tracked changes. It is also passed to the dialog as its offer-discard flag.
	 */
	private final boolean autoStashAllowed;
	/**
	 * When false, the dialog is always shown and its auto-stash checkbox is not offered.
	 */
	private final boolean offerStashPrompt;
	private final boolean rebuildAfterOperation;
	/**
	 * Selects the scope of the second, submodule-free query that decides whether tracked changes
	 * exist.
	 */
	private final boolean dirtyOnly;
	private final ProgressSink progressHandler;
	/**
	 * May be null; execute then rethrows the first failure without attempting a stash.
	 */
	private final GlobalStashSettingsProvider stashSettingsProvider;
	private final ShellScope shell;

	@NotNull
	private final StashOperationRunner operationRunner;

	private StashOnDemand(
			final @NotNull String operationName,
			final @NotNull String localChangesPrompt,
			final @NotNull String untrackedChangesPrompt,
			final @NotNull String reapplyNotice,
			final @NotNull RepositoryClient repository,
			final @NotNull OutputListener progressMonitor,
			final boolean autoStashAllowed,
			final boolean offerStashPrompt,
			final boolean rebuildAfterOperation,
			final boolean dirtyOnly,
			final @NotNull ProgressSink progressHandler,
			final @Nullable GlobalStashSettingsProvider stashSettingsProvider,
			final @NotNull ShellScope shell,
			final @NotNull StashOperationRunner operationRunner) {
		this.operationName = operationName;
		this.localChangesPrompt = localChangesPrompt;
		this.untrackedChangesPrompt = untrackedChangesPrompt;
		this.reapplyNotice = reapplyNotice;
		this.repository = repository;
		this.progressMonitor = progressMonitor;
		this.autoStashAllowed = autoStashAllowed;
		this.offerStashPrompt = offerStashPrompt;
		this.rebuildAfterOperation = rebuildAfterOperation;
		this.dirtyOnly = dirtyOnly;
		this.progressHandler = progressHandler;
		this.stashSettingsProvider = stashSettingsProvider;
		this.shell = shell;
		this.operationRunner = operationRunner;
	}

	public void execute() throws GitException {
		final StashOptions globalStashSettings = stashSettingsProvider != null ? stashSettingsProvider.getGlobalStashSettings() : null;
		// Untracked files are included in the stash only when the global settings say so; without
		// settings this is false.
		final boolean autoStashUntracked = globalStashSettings != null && globalStashSettings.getIncludeUntrackedFiles();

		/*
		 * Record the current working state.
		 */
		final Set before = collectChanges(true, DirtyScope.DIRTY, repository);

		/*
		 * First try: execute operation.
		 */
		try {
			// Success returns at once, with no stash involved. Only a GitException leads into the
			// rescue logic.
			operationRunner.runOperation(StashOperation.no, repository, progressMonitor, SubProgress.subRangeStarted(progressHandler, 0, 2));
			return;
		} catch (final GitException gitEx) {

			/*
			 * Stash-on-demand is not applicable without global stash settings.
			 */
			if (globalStashSettings == null) {
				throw gitEx;
			}

			/*
			 * Stash-on-demand is not applicable when working tree state changed
			 * during operation execution.
			 */
			final Set after = collectChanges(true, DirtyScope.DIRTY, repository);
			// Because collectChanges returns an empty set while an operation is in progress, a
			// failure that leaves such a state makes after empty. A tree that was dirty before
			// therefore fails this check.
			if (!before.equals(after)) {
				throw gitEx;
			}

			/*
			 * If tracked or untracked changes are present, ask for stashing.
			 *
			 * Don't stash if there are no changes or unmerged files.
			 */
			boolean untracked = false;
			// Untracked counts as present when the ALL-scope set differs from the DIRTY-scope set.
			if (!after.equals(collectChanges(true, DirtyScope.ALL, repository))) {
				untracked = true;
			}

			final DirtyScope queryScope = dirtyOnly ? DirtyScope.DIRTY : DirtyScope.ALL;

			boolean tracked = false;
			// Tracked is true if the DIRTY set with submodules, or the set for the chosen scope
			// without submodules, has any path.
			if (collectChanges(true, DirtyScope.DIRTY, repository).size() > 0 || collectChanges(false, queryScope, repository).size() > 0) {
				tracked = true;
			}

			boolean unmerged = false;
			if (repository.createLsFilesCommand().listUnmerged(true).size() > 0) {
				unmerged = true;
			}

			// Untracked files alone never pass this point; tracked changes or unmerged files are
			// required.
			if (!tracked && !unmerged) {
				throw gitEx;
			}

			/*
			 * Auto-stash is not available if currently merging or in a similar state.
			 */
			{

				final Repository6 repo = repository.openRepository();
				final OperationInProgress state = repo.getRepositoryState();

				if (state == OperationInProgress.MERGING || OperationInProgress.isRebasing(state) || OperationInProgress.isCherryPicking(state)) {
					throw gitEx;
				}
			}

			/*
			 * Can't automatically stash untracked files: ask for discarding.
			 */
			if (untracked) {
				// Answering No cancels. Answering Proceed still ends in a GitException when
				// auto-stash is not allowed; otherwise the operation runs with yes.
				if (!MessageDialogs.askQuestion("sgStashOnDemandProceedWithoutStashing", operationName, "Do you want to proceed without stashing changes?",
						"Auto-stashing changes is not possible due to technical reasons. Changes will be discarded!", "Proceed", true, shell)) {

					throw new CancelException();
				}

				if (!autoStashAllowed) {
					throw new GitException("Auto-stashing changes is not possible due to technical reasons.", "Please clean up " + "local " + "changes manually, then invoke the operation again.");
				}

				/*
				 * Proceed, discarding the local changes.
				 */
				operationRunner.runOperation(StashOperation.yes, repository, progressMonitor, SubProgress.subRangeStarted(progressHandler, 1, 2));
				return;
			}

			// With unmerged files and untracked files excluded, the retry runs as
			// noButIgnoreUntracked.
			final boolean ignoreUntracked = unmerged && !autoStashUntracked;

			boolean stash;

			/*
			 * Stash if there are tracked changes, if untracked files are included
			 * or if the changes may not be discarded.
			 */
			if (tracked) {
				stash = true;
			} else if (autoStashUntracked) {
				stash = true;
			} else {
				// Worked case: no tracked changes, untracked files not included and auto-stash
				// allowed gives no stash, and the retry runs directly.
				stash = !autoStashAllowed;

			}

			StashReflogEntry stashEntry = null;
			if (stash) {
				final boolean ask;
				// The untracked-files prompt is used only when discarding is not allowed and
				// untracked files are being ignored.
				if (!autoStashAllowed) {
					ask = ignoreUntracked;
				} else ask = false;

				boolean autoStash;
				// The dialog is skipped only when the prompt may be offered, the settings ask for
				// automatic stashing, and the untracked prompt is not needed.
				if (!offerStashPrompt || !globalStashSettings.getStashAutomatically() || ask) {
					autoStash = false;
				} else autoStash = true;

				if (!autoStash) {
					final String prompt = ask ? untrackedChangesPrompt : localChangesPrompt;
					final boolean offerIgnore = offerStashPrompt && !ask;

					// Argument mapping: autoStashAllowed becomes the dialog's Discard flag, and
					// offerIgnore becomes its auto-stash checkbox flag and the handler's flag.
					final StashDialogHandler handler = new StashDialogHandler(
							this, () -> new StashOnDemandDialog(ask, operationName, prompt, reapplyNotice, autoStashAllowed, offerIgnore, shell), offerIgnore, globalStashSettings);
					final int res = handler.getState();
					// -1 is the Cancel button's code. 4 runs the operation with yes and no stash.
					// Any other result, such as 8 from Save Stash, falls through to pushing the
					// stash.
					if (res == -1) {
						throw new CancelException();
					}

					if (res == 4) {
						/*
						 * Proceed, discarding the local changes.
						 */
						operationRunner.runOperation(StashOperation.yes, repository, progressMonitor, SubProgress.subRangeStarted(progressHandler, 1, 2));

						return;
					}
				}

				// The message reads "<author email>: automatic stash on <operation>."; untracked
				// files are included when the settings say so or when ask is set.
				stashEntry = repository.createStashCommand().pushStash(false,
						autoStashUntracked || ask, GitUser.getAuthorEmail() + ": automatic stash on " + operationName + ".",
						progressMonitor);
			}

			/*
			 * Execute operation.
			 */
			try {
				// Retry with the second progress half; any exception still reaches the finally
				// block.
				operationRunner.runOperation((ignoreUntracked ? StashOperation.noButIgnoreUntracked : StashOperation.no),
						repository, progressMonitor,
						SubProgress.subRangeStarted(progressHandler, 1, 2));
			} finally {
				/*
				 * Restore.
				 */
				if (rebuildAfterOperation && stashEntry != null) {
					boolean rebuild;

					// The stash is reapplied only on a clean tree with no operation in progress; otherwise
					// the user is told to apply it by hand.
					if (repository.createWorkTreeCommand().isCleanWorkingTree(!autoStashUntracked, DirtyScope.DIRTY)) {
						// A non-null repository state means an operation such as a merge is still
						// in progress.
						if (repository.openRepository().getRepositoryState() == null) {
							rebuild = true;
						} else rebuild = false;

					} else rebuild = false;

					if (rebuild) {
						log.info("  ... rebuilding local changes from stash " + stashEntry.getName());

						repository.createStashCommand()
								.applyStash(stashEntry.getCommitId(), true,
										true, progressMonitor);
					} else {
						log.warn("  ... can't rebuild local changes from stash " + stashEntry.getName() + " due to dirty working tree.");

						MessageDialogs.showWarningAndWait("sgStashOnDemandLocalChangesCantBeReapplied", operationName,
								"Your local changes have been stashed away, but could not be reapplied.",
								"Once you have concluded the " + operationName +
										", you should manually apply the latest stash to get your local changes back into the working tree.", false,
								shell);
					}
				}
			}
		}
	}

	/**
	 * acceptSubmodules is forwarded to the status query. The result is a fresh HashSet, so the
	 * before and after sets compare by content.
	 */
	private Set collectChanges(final boolean acceptSubmodules, final DirtyScope queryScope, final RepositoryClient repository) throws GitException {
		final WorkTreeCommand statusCommand = repository.createWorkTreeCommand();

		final Set result;


		// While an operation is in progress the set is empty, so before/after comparisons treat it
		// as having no changes.
		if (repository.openRepository().getRepositoryState() == null) {
			result = new HashSet(statusCommand.getModifiedPaths(acceptSubmodules,
					queryScope));
		} else {
			result = new HashSet();
		}

		return result;
	}
}
