/*
 * Implements Finish Feature. executeOnFeature resolves a remote, snapshots the head and hands off
 * to FinishConsumer. The later steps call back into finishFeature, which merges into main,
 * optionally pushes, checks out main and optionally deletes the branch. They can instead call
 * integrateFeature, which updates the feature through the provider and pushes first when a remote
 * exists. mergeMessage is the state shared across runs: it is seeded with a default, edited in the
 * dialog and cleared only after a completed finish. The static check methods build dialog tasks
 * that offer integration or empty-branch finishing instead of proceeding.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FinishFeature extends FeatureAction {
	/**
	 * null means no message has been seeded yet. Any other value survives between runs until
	 * finishFeature clears it.
	 */
	final ObjectHolder mergeMessage = new ObjectHolder();
	@NotNull final ActionOptions options;
	@NotNull final ProviderConnector connector;
	@NotNull private final StandardActionsSettings settings;

	public FinishFeature(
			MenuItemNamer menuItemNamer,
			@NotNull RevisionViewModel revisionModel,
			@NotNull ActionOptions options,
			@NotNull ProviderConnector connector,
			@NotNull StandardActionsSettings settings) {
		super("Finish Feature", FlowStage.finish, menuItemNamer, revisionModel);
		this.options = options;
		this.connector = connector;
		this.settings = settings;
	}
	@Override
	protected void executeOnFeature(
			@NotNull CommitRef3 branch, @NotNull CommitRelation relation, @NotNull RepoContext repoContext, @NotNull ActionContext context) {
		// Fails when there is no current head. This snapshot is taken before any step runs.
		RefSnapshot oldState = Assertions.requireNotNull(repoContext.getCurrentHead());
		// FinishTask sets this flag from onNoRemote, so a missing remote does not stop the action.
		BooleanFlag canRetry = new BooleanFlag();
		RemoteResolver remoteResolver = RemoteResolver.forTarget(repoContext, new FinishTask(this, "Finish", this.getErrorHandler(), canRetry), relation.getHead(), branch);
		// The action goes on when a resolver was found or the no-remote callback fired. A null
		// resolver without that callback does nothing.
		if(remoteResolver != null || canRetry.getValue()) {
			RepositoryRefresher workspaceController = context.getWorkspace();
			RepositoryInfo repository = repoContext.getRepository();
			// May be null when the feature has no tracked branch. The later steps accept a null
			// here.
			final CommitRef3 trackedBranch = IntegrateOperation.findTrackedBranch(branch, repository.getRefDatabase());
			// The default is seeded only when the holder is empty, so text left by a run that did
			// not complete is kept. For a branch named login, the default is "Merge branch
			// 'login'".
			if(this.mergeMessage.getValue() == null) {
				this.mergeMessage.swapValue("Merge branch '" + branch.getShortName() + "'");
			}

			final boolean deleteBranch = this.settings.isFinishDeleteBranch();
			ensureSameRemote(remoteResolver, new FinishConsumer(this, repository, oldState, relation, context, workspaceController, branch, trackedBranch, deleteBranch));
		}

	}

	/**
	 * Runs on the repository client. The steps are: update main, check that the feature contains
	 * main, build the commit, optionally push it, move and check out local main, then optionally
	 * delete the branch locally and remotely.
	 */
	@Nullable
	final EdtTask finishFeature(
			@NotNull CommitRelation relation,
			@NotNull CommitRef3 mainBranch,
			@NotNull CommitRef3 featureBranch,
			@Nullable CommitRef3 trackedBranch,
			@Nullable Remote remote,
			@Nullable String message,
			boolean push,
			boolean deleteBranch,
			@NotNull RepositoryClient client,
			PushManager pushManager,
			@NotNull CommandOutputSink output,
			@NotNull ProgressSink progress) throws GitException {
		OutputListener listener = output.getMonitor();
		GitRepository repository = client.openRepository().getHandle();
		RepoContext4 repoContext = RepoContext4.open(repository, true);
		// This runs before main's id is resolved, so the comparison below uses main as it stands
		// after this update.
		IntegrateOperation.updateMainBranch(false, relation, ComparatorFactory.create(repoContext.getRefStore(), Set.of(), repository), repoContext, client, listener);
		Sha1Digest featureId = repoContext.resolveValue(featureBranch);
		final Sha1Digest mainId = relation.requireHead(repoContext);
		// The feature must hold all of main's commits: the merge commit below takes the feature tree,
		// and without a message main is moved to the feature head.
		AheadBehindStatus status = CommitComparator.compareCommits(featureId, mainId, ComparatorFactory.create(repoContext.getRefStore(), Set.of(), repository).createComparator());
		// Only equal or ahead may continue. A feature that is behind or has diverged throws before
		// anything is written.
		if(status != AheadBehindStatus.equal && status != AheadBehindStatus.ahead) {
			throw new GitException("New commits from the " + IntegrateOperation.getMainBranchName(relation) + " branch have to be integrated first", "There are new commits on '" + relation.getSummary() + "'.");
		}
		final Sha1Digest commitId;
		if(message != null) {
			// with a message, create an explicit merge commit of main and feature
			Commit2 featureCommit = repository.readTreeObject(featureId);
			PersonIdent2 user = repository.createDefaultIdent();
			// Main is the first parent and the feature the second, and the commit takes the
			// feature's tree unchanged.
			commitId = repository.writeCommit(featureCommit.getTree(), Arrays.asList(mainId, featureId), user, user, StringUtils.nullToEmpty(message));
		} else {
			// Main will simply move to the feature head. The ancestry check above guarantees this
			// is a fast-forward.
			commitId = featureId;
		}
		RefSpecMapping mergeSpec = RefSpecMapping.of(commitId.toHexString(), mainBranch.getFullName(), false);
		final PushResult mainPushResult;
		// The push happens only when it was requested and a remote exists. Without a remote, main
		// changes only locally.
		if(push && remote != null) {
			mainPushResult = client.createGitPushCommand().push(remote, Collections.singletonList(mergeSpec), PushMode.off, false, false, null, listener, progress);
			if(mainPushResult.getRejectedRefNames().size() > 0) {
				// refresh the remote state after a rejected push
				client.createRemoteFetch().fetchRemote(remote, null, false, TagMode.DEFAULT, false, 0, listener, progress);
			}
			// The rejection check runs after the fetch, so the remote state is already refreshed
			// when a rejection is reported.
			PushOperation.checkRejectedRefs(mainPushResult, output, true);
		} else {
			mainPushResult = null;
		}
		// Local main moves only after any push step has returned. If the push throws, local main
		// is left where it was.
		client.createRefCommand().updateRef(mainBranch, commitId, "Finish feature '" + featureBranch.getShortName() + "'", listener);
		// Main is checked out before the cleanup below, so the feature is no longer the current
		// branch when it is deleted.
		client.createGitCheckoutCommand().checkout(mainBranch,null, false, false, false, listener, progress);
		// Stores true when the branch is kept and false when it is being deleted.
		FlowOperations.setKeptBranch(featureBranch, !deleteBranch, client.openRepository());
		if(deleteBranch) {
			cleanUpBranch(featureBranch, client, listener);
			// The remote branch is deleted only when a push was requested and both the tracked
			// branch and the remote exist.
			if(push && trackedBranch != null && remote != null) {
				final PushResult branchPushResult = client.createGitPushCommand().deleteRemoteRef(remote, trackedBranch.getNameWithoutRemote(), listener, progress);
				PushOperation.checkRejectedRefs(branchPushResult, output, true);
			}
		}
		// A push result exists only when the push actually ran, so refs are resolved only in that
		// case.
		if(mainPushResult != null) {
			pushManager.resolveRefs(client.openRepository(), Collections.singleton(mainBranch));
		}
		// The holder is cleared so the next run seeds a fresh default from its branch name.
		this.mergeMessage.swapValue(null);
		return null;
	}


	/**
	 * Integrates main into the feature through the connected provider. When a remote exists, a
	 * tracking push is planned and the update step is handed to pushBranch. Otherwise the update
	 * runs directly.
	 */
	@Nullable
	final EdtTask integrateFeature(
			@NotNull RepositoryInfo repoModel,
			@NotNull CommitRef3 mainBranch,
			@NotNull CommitRef3 featureBranch,
			@Nullable CommitRef3 trackedBranch,
			@NotNull CommandOutputSink output,
			@Nullable Remote remote,
			@NotNull RepositoryClient client,
			@NotNull ProgressSink progress,
			@NotNull Flag progressMonitor) throws GitException {
		Provider provider = this.connector.connect(repoModel);
		final PushPlan pushPlan;
		if(remote != null) {
			pushPlan = PushActions.planTrackingPush(featureBranch, repoModel.getRefDatabase().resolveValue(featureBranch), trackedBranch, repoModel.getRefDatabase(), remote, this.getErrorHandler());
		} else {
			pushPlan = null;
		}
		// The update is wrapped so it can either run here or be passed to pushBranch as a
		// callback.
		ThrowingRunnable2 step = () -> provider.updateRef(featureBranch, mainBranch);
		if(pushPlan == null) {
			step.run();
		} else {
			CreatePullRequestAction.pushBranch(featureBranch, pushPlan, step, client, output, progress, progressMonitor, this.getErrorHandler());
		}
		return null;
	}
	/**
	 * Deletes the local branch, then removes its flow configuration entry. If the delete throws,
	 * the configuration entry remains.
	 */
	static void cleanUpBranch(@NotNull CommitRef3 branch, @NotNull RepositoryClient client, OutputListener listener) throws GitException {
		client.createBranchDeleteCommand().delete(branch, listener);
		GitFlowConfig.removeBranch(branch, client.openRepository());
	}
	private static void enqueueTask(@NotNull SingleRepositoryOperation operation, @NotNull ActionContext context) {
		context.getWorkspace().registerCommand(operation, new OperationName("Finish Feature"));
	}
	/**
	 * Returns null when there is no tracked branch or when the local branch is equal to or ahead
	 * of it. A branch that is behind or has diverged still passes if ReflogCommitVerifier finds
	 * the commit in its reflog. Otherwise it returns an error dialog offering integration.
	 */
	@Nullable
	private static EdtTask checkRemoteChanges(@NotNull CommitRef3 branch, @Nullable CommitRef3 trackedBranch, @NotNull RepoContext4 repoContext, @NotNull GitRepository repository, @NotNull IntegrateOperation operation) throws GitException {
		if(trackedBranch == null) {
			return null;
		}
		AheadBehindStatus status = CommitComparator.compareRefsWithSettings(branch, trackedBranch, repoContext, repository);
		if(status != AheadBehindStatus.equal
				&& status != AheadBehindStatus.ahead
				&& !ReflogCommitVerifier.isCommitInReflog(branch, trackedBranch, repoContext, 2, repository)) {
			return errorResult("stdFeatureFinishFeatureRefChanged", "Remote changes have to be integrated first.",
					"There are new remote commits on '" + trackedBranch.getShortName() + "'.", operation);
		}
		return null;
	}
	/**
	 * Returns null unless the feature and main compare as equal. In that case it returns a dialog
	 * explaining that finishing only removes the branch, and its handler carries out the removal.
	 */
	@Nullable
	static EdtTask checkEmptyFeature(
			@NotNull RepoPaths paths,
			@NotNull CommitRef3 branch,
			@Nullable CommitRef3 trackedBranch,
			@NotNull CommitRef3 mainBranch,
			@Nullable Remote remote,
			@NotNull RepoContext4 repoContext,
			@NotNull GitRepository repository,
			@NotNull ActionContext context) throws GitException {
		AheadBehindStatus status = CommitComparator.compareRefsWithSettings(branch, mainBranch, repoContext, repository);
		if(status != AheadBehindStatus.equal) {
			return null;
		}
		return scope -> new OptionDialog(MessageDialog.infoType, "stdFeatureFinishFeatureEmpty", "Finish Feature", "Feature branch is empty.", "Your feature branch does not contain any new commits. Finishing now will simply remove the branch.", "Finish", UiStrings.cancelLabel(), true, scope).show(new FinishEmptyFeatureHandler(paths, mainBranch, branch, trackedBranch, remote, context));
	}
	/**
	 * Same rule as checkRemoteChanges, but the comparator comes from the factory passed in instead
	 * of from the settings-based comparison.
	 */
	@Nullable
	static EdtTask checkRemoteRefs(
			@NotNull CommitRef3 branch,
			@Nullable CommitRef3 trackedBranch,
			@NotNull RepoContext4 repoContext,
			@NotNull ComparatorFactory factory,
			GitRepository repository,@NotNull IntegrateOperation operation) throws GitException {
		if(trackedBranch == null) {
			return null;
		}

		AheadBehindStatus status = CommitComparator.compareRefs(branch, trackedBranch, repoContext, factory.createComparator());
		if(status != AheadBehindStatus.equal
				&& status != AheadBehindStatus.ahead
				&& !ReflogCommitVerifier.isCommitInReflog(branch, trackedBranch, repoContext, 2, repository)) {
			return errorResult("stdFeatureFinishFeatureRefChanged", "Remote changes have to be integrated first.",
					"There are new remote commits on '" + trackedBranch.getShortName() + "'.", operation);
		}
		return null;
	}
	/**
	 * Fails when main has commits the feature lacks, that is, when the feature is neither equal to
	 * nor ahead of main's head.
	 */
	@Nullable
	private static EdtTask checkMainRefChanged(@NotNull CommitRef3 branch, @NotNull CommitRelation relation, @NotNull RepoContext4 repoContext, @NotNull ComparatorFactory factory, @NotNull IntegrateOperation operation) throws GitException {
		AheadBehindStatus status = CommitComparator.compareRefs(branch, relation.getHead(), repoContext, factory.createComparator());
		if(status != AheadBehindStatus.equal && status != AheadBehindStatus.ahead) {
			return errorResult("stdFeatureFinishMainRefChanged", "New commits from the " + IntegrateOperation.getMainBranchName(relation) + " branch have to be integrated first.",
					"There are new commits on '" + relation.getSummary() + "'.", operation);
		}
		return null;
	}
	/**
	 * Builds the dialog lazily as a UI-thread task. Its Integrate option runs the given operation
	 * through FinishIntegrateAction, and the text "re-run Finish" is appended to the message.
	 */
	@NotNull
	private static EdtTask errorResult(@NotNull String type, @NotNull String title, @NotNull String message, @NotNull IntegrateOperation operation) {
		return scope -> new OptionDialog(MessageDialog.infoType, type, "Finish Feature", title, message + " You have to integrate them first, then re-run Finish.", "Integrate", UiStrings.cancelLabel(), true, scope).show(new FinishIntegrateAction(operation));
	}


}
