/*
 * Starts the Add Branch flow from the working tree or a ref-based view and supplies the
 * confirmations it may need. execute resolves the head ref and its commit, decides through
 * canAddBranch whether adding is allowed, and passes an AddBranchHandler that calls back into
 * confirmOverwrite or confirmTracking when the chosen name already exists. Both confirmations
 * register a workspace status source that first gathers repository data and then returns the
 * dialog step; where the user confirms, a task reports a BranchAddResult to the callback.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddBranchAction extends AbstractCommitAction {

	/**
	 * Package-visible so AddBranchHandler can skip its existence checks when overwriting is
	 * allowed.
	 */
	static final BooleanProperty allowOverwriteOption = new AllowOverwriteOption();
	
	static final Set<ViewSection> refKinds = Set.of(ViewSection.history, ViewSection.refs, ViewSection.reflog);
	
	public AddBranchAction(RevisionViewModel navigator) {
		super(navigator);
	}
	
	@Override
	protected boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		ViewSection kind = repoCtx.getMode();
		if(kind == ViewSection.wt)
			return true;

		// Outside the working tree, only the history, refs and reflog sections qualify, and only
		// while a head ref is present.
		return refKinds.contains(kind) && repoCtx.getTreeOptions().headRef(false) != null;
	}
	
	@Override
	protected boolean isStateAllowed(@Nullable ValidityStatus state) {
		return super.isStateAllowed(state) || state == ValidityStatus.BARE;
	}
	
	@Override
	protected void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RepositoryInfo repo = repoCtx.getRepository();
		RepoContext4 repoContext = repo.getRefDatabase();
		// Passes true here, unlike the false used by canRun and isDetachedHead; headCommitId stays
		// null without a head ref, which turns off the same-commit check in AddBranchHandler.
		NamedRef2 headRef = repoCtx.getTreeOptions().headRef(true);

		Sha1Digest headCommitId = headRef != null ? repoContext.lookupValue(headRef) : null;
		WorkTreeAddBranchAction.startAddBranch(
			repo,
			headRef,
			canAddBranch(headRef, repoCtx, repo),
			ctx.getView(),
			null,
			ctx.getUiContext(),
			ctx.getWorkspace(),
			new AddBranchHandler(this, repoContext, headCommitId, repoCtx, ctx),
			getErrorHandler());
	}

	private boolean canAddBranch(@Nullable NamedRef2 headRef, @NotNull RepoContext repoCtx, @NotNull RepositoryInfo repo) {
		// Any state other than NORMAL forbids adding; with no head ref or a detached head adding
		// is allowed, otherwise the working tree must be clean.
		if(repo.getRepoState() != RepositoryState.NORMAL)
			return false;
		
		if(headRef == null)
			return true;

		if(isDetachedHead(repoCtx))
			return true;
		
		return repoCtx.isClean();
	}
	
	private boolean isDetachedHead(@NotNull RepoContext repoCtx) {
		// Uses reference identity with CommitRef3.HEAD, so only that very instance counts as
		// detached.
		return repoCtx.getTreeOptions().headRef(false) == CommitRef3.HEAD;
	}

	static void confirmOverwrite(@NotNull CommitRef3 branch, @NotNull RepoContext repoCtx, @NotNull ActionContext ctx, @NotNull Consumer<BranchAddResult> callback) {
		ctx.getWorkspace().setStatusSource((getModel, setModel, markCanvasDirty, workspaceMC) -> {
			// A present upstream is a precondition. The branch counts as reachable at once when
			// its commit is found and marked pushed; otherwise every other ref's commit goes on
			// the comparator's left, the branch's commit on its right, and a common ancestor
			// decides.
			Boolean reachable = Assertions.requireNotNull(repoCtx.getUpstream()).execute(upstream -> {
				RepoContext4 repoContext = upstream.getRefStore();
				Sha1Digest refCommitId = repoContext.resolveValue((NamedRef2)branch);
				CommitHandle refCommit = upstream.findCommit(refCommitId, false);
				
				if(refCommit != null && upstream.getPushState(refCommit) == PushState.pushed)
					return true;

				CommitComparator comparator = upstream.getStatus();
				for(CommitRef3 ref : repoContext.getRefs()) {
					if(!Objects.equals(ref, branch)) {
						Sha1Digest commitId = repoContext.resolveValue((NamedRef2)ref);
						comparator.addLeftCommit(commitId);
					}
				}
				comparator.addRightCommit(refCommitId);

				return comparator.hasCommonAncestor();
			});

			return dialogs -> {
				// Reachable: the user may confirm, and OverwriteConfirmedTask reports the
				// overwrite; not reachable: only a warning is shown and the callback is not called
				// here.
				if(reachable) {
					new OptionDialog(
						"stdBranchAddBranchAlreadyExistsReachable",
						BranchDialogTexts.addBranchTitle(),
						"Do you want to overwrite branch '" + branch.getNameWithoutRemote() + "'?",
						"The branch already exists, but it is reachable from another branch. Hence, it may be fine to overwrite it, as no commits will be lost.",
						AddBranchMessages.overwriteLabel(),
						false,
						workspaceMC)
					.show(new OverwriteConfirmedTask(callback, branch));
				} else {
					MessageDialogs.showWarningLater(
						"stdBranchAddBranchAlreadyExistsNotReachable",
						BranchDialogTexts.addBranchTitle(),
						"Branch '" + branch.getNameWithoutRemote() + "' can't be overwritten.",
						"The branch already exists, but is not reachable from any other branch. Hence, it can't be overwritten without losing commits.",
						false,
						workspaceMC);
				}
			};
		});
	}

	static void confirmTracking(@NotNull CommitRef3 branch, @NotNull RepoContext repoCtx, @NotNull ActionContext ctx, @NotNull Consumer<BranchAddResult> callback) {
		ctx.getWorkspace().setStatusSource((getModel, setModel, markCanvasDirty, workspaceMC) -> {
			Set<CommitRef3> remoteBranches = new HashSet<>();
			// Collects remote refs whose name without the remote part equals the new branch's; the
			// set drops duplicate equal refs.
			for(CommitRef3 ref : repoCtx.getRepository().getRefDatabase().getRefs()) {
				if(ref.hasRemote() && ref.getNameWithoutRemote().equals(branch.getNameWithoutRemote()))
					remoteBranches.add(ref);
			}
			
			return dialogs -> {
				// Exactly one match gets a plain confirmation; any other count, zero included,
				// opens a tracking dialog listing the matches sorted by RefNameComparator, whose
				// selection TrackRemoteSelectTask reads.
				if(remoteBranches.size() == 1) {
					CommitRef3 remoteBranch = remoteBranches.iterator().next();
					
					new OptionDialog(
						"stdAddBranchConfirmRemoteBranchTracking",
						"Track Remote Branch",
						"Confirm tracking of remote branch '" + remoteBranch.getDisplayName() + "'.",
						"A remote branch with the same name '" + remoteBranch.getDisplayName() + "' already exists. NorteRex will now set up tracking for your local branch.",
						"Track",
						false,
						workspaceMC)
					.show(new TrackRemoteConfirmedTask(callback, branch, remoteBranch));
				} else {
					RemoteBranchTrackingDialog trackingDialog = new RemoteBranchTrackingDialog(
						remoteBranches
							.stream()
							.sorted(RefNameComparator.INSTANCE)
							.toList(),
						dialogs);
					
					trackingDialog.show(new TrackRemoteSelectTask(callback, branch, trackingDialog));
				}
			};
		});
	}

}
