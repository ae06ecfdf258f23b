/*
 * Push entry points that form a pipeline: push resolves the ref's commit, pushTo asks planPush for
 * a PushPlan, and executePush queues the actual push. planPush resolves the remote through
 * RemoteResolver, with a NoRemotePushTask reporting a missing remote. For branches it then runs
 * planTrackingPush to check the remote tracking ref. A null plan stops the flow, and a plan
 * without needsPush only posts a status message.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushActions {
	@Nullable
	public static RemoteResolver startPush(@NotNull CommitRef3 currentRef, @NotNull RepositoryInfo repo, @Nullable RefSnapshot currentState, @Nullable PushTargetService helper, @NotNull ShellScope view) {
		// Whatever RemoteResolver.create returns, null included, is passed on; planPush treats
		// null as a stop.
		return RemoteResolver.create(repo, currentState, new NoRemotePushTask("Push", view, helper, view, repo), currentRef);
	}

	@Nullable
	public static PushPlan planPush(@NotNull CommitRef3 currentRef, @NotNull Sha1Digest commit, @NotNull RepositoryInfo repo, @Nullable RefSnapshot currentState, @Nullable PushTargetService helper, @NotNull ShellScope view) {
		RepoContext4 refResolver = repo.getRefDatabase();
		RemoteResolver resolver = startPush(currentRef, repo, currentState, helper, view);
		if (resolver == null) {
			return null;
		}

		Remote remote = resolver.getSecondaryRemote();
		// Tags skip the tracking check: the plan names no remote branch and always asks for a
		// push.
		if (currentRef.isTag()) {
			return new PushPlan(remote, null, true);
		}

		// A null mapping makes planTrackingPush fall back to the tracking ref built from the
		// remote's name.
		CommitRef3 remoteRef = resolver.mapBranch(currentRef);
		return planTrackingPush(currentRef, commit, remoteRef, refResolver, remote, view);
	}

	@Nullable
	public static PushPlan planTrackingPush(@NotNull CommitRef3 currentRef, @NotNull Sha1Digest commit, @Nullable CommitRef3 remoteOverride, @NotNull RepoContext4 state,
	                                        @NotNull Remote resolver, @NotNull ShellScope view) {
		CommitRef3 remoteRef = null;
		// Without an override, the tracking ref under the remote's name is checked: for remote r
		// and branch b, an existing r/b at a commit other than commit stops the push with a
		// warning; otherwise the plan targets the branch form of currentRef.
		if (remoteOverride == null) {
			remoteRef = CommitRef3.remoteTrackingRef(resolver.asRefName(), currentRef);
			if (state.getRefs().contains(remoteRef) && !Objects.equals(commit, state.resolveValue((NamedRef2) remoteRef))) {
				MessageDialogs.showWarningLater("stdPushTrackingBranchAlreadyExists", "Push", "Can't push to unrelated remote branch.",
				                               "Remote branch '" + remoteRef.getDisplayName() + "' already exists but isn't the configured tracked branch for '" +
				                               currentRef.getDisplayName() + "'.", false, view, new ComponentKind[0]);
				return null;
			}

			remoteRef = CommitRef3.toBranchFromRef(currentRef);
		} else if (Objects.equals(commit, state.resolveValue((NamedRef2) remoteOverride))) {
			return new PushPlan(resolver, null, false);
		}

		// Reached with remoteRef null when the override points elsewhere, or with the branch form
		// of currentRef when no override was given.
		return new PushPlan(resolver, remoteRef, true);
	}

	public static void push(@NotNull CommitRef3 currentRef, @NotNull RepositoryInfo repo, @Nullable RefSnapshot currentState, @NotNull ActionContext view, @NotNull ShellScope parent) {
		RepoContext4 refResolver = repo.getRefDatabase();
		// The commit is resolved from the ref at call time, so the ref's present tip is what gets
		// planned and pushed.
		Sha1Digest commit = refResolver.resolveValue((NamedRef2) currentRef);
		pushTo(currentRef, commit, repo, currentState, view, parent);
	}

	public static void pushTo(@NotNull CommitRef3 currentRef, @NotNull Sha1Digest commit, @NotNull RepositoryInfo repo, @Nullable RefSnapshot currentState, @NotNull ActionContext view, @NotNull ShellScope parent) {
		// A new PushTargetService is built from the view's executor and UI context, so a missing
		// remote can lead to the Add Remote dialog.
		PushPlan plan = planPush(currentRef, commit, repo, currentState, new PushTargetService(view.getExecutor(), view.getUiContext()), parent);
		if (plan == null) {
			return;
		}

		if (!plan.needsPush) {
			view.getStatusListener().onAdded("Commits are already pushed", 3);
			return;
		}

		// tracking is true only when the plan names a remote branch, which happens only on the
		// no-override branch path.
		executePush(commit, repo, currentRef, plan.pushInfo, plan.remoteBranch != null, view.getExecutor(), view.getUiContext(), parent);
	}

	public static void executePush(@Nullable Sha1Digest commit, @NotNull RepoPaths repoPaths, @NotNull CommitRef3 currentRef, @NotNull Remote pushInfo, boolean tracking, @NotNull ActionContext3 repoState, @NotNull ActionOptions uiContext, @NotNull ShellScope parent) {
		Assertions.assertTrue(currentRef.isBranch() || currentRef.isTag());
		PushManager pushManager = new PushManager(repoState.getClientFactory(), uiContext.getResolver(), uiContext.getTaskExecutor(), parent);
		MultiMap commitMessage = MultiMap.newDefaultMultimap();
		// The push source is keyed by the repository root path, and resolution is started before
		// the command body runs.
		commitMessage.put(repoPaths.getRootPath(), new PushSourceRef(currentRef, commit));
		pushManager.startResolve(commitMessage);
		CommandContext jiraStatusSource = repoState.getCommandContext();
		// Inside the command, the force-push confirmation runs first; its Boolean picks withLease
		// when true and off otherwise, and the push is scheduled only through runWhenJiraReady on
		// the repository's commit-message store.
		jiraStatusSource.execute((execution, progress, cancelFlag, scope) -> {
			ForcePushConfirmation.confirmAndPush(currentRef, repoPaths, execution, repoState.getChangeFilter(), uiContext.getTaskExecutor(), r -> DisplayManager.syncExec(r), parent,
			(Consumer<Boolean>) confirmed -> pushManager.runWhenJiraReady(pushManager.getCommitMessageStore(repoPaths), () -> {
					PushRequests requests = new PushRequests(pushManager);
					RefTargetPair refPair;
					// A tracking push carries a ref spec made from the ref name without its remote
					// prefix; otherwise the spec is null and only the commit is given.
					if (tracking) {
						refPair = new RefTargetPair(RefSpec.of(currentRef.getNameWithoutRemote()), commit);
					} else {
						refPair = new RefTargetPair(null, commit);
					}

					PushRefMap refSpec = new PushRefMap(Collections.singletonMap(currentRef, refPair), tracking);
					requests.addRequest(new PushOptions(repoPaths, pushInfo, refSpec, Assertions.requireNotNull(confirmed) ? PushMode.withLease : PushMode.off, false));
					jiraStatusSource.schedule(new PushCommand(requests, parent), new OperationName("Push"));
				}, uiContext.getEditorPair().getFirst(), scope));
			// The command body itself returns null; the push runs as the separately scheduled
			// PushCommand.
			return null;
		});
	}
}
