/*
 * Shared logic for the set- and stop-tracking actions: it tests selections, builds dialogs and
 * schedules the operations that change tracking. Setting goes through setTracking, which uses
 * either chooseTrackedBranch's picker (ending in SelectTrackedHandler) or a two-ref confirmation
 * (ending in SetTrackingConfirmHandler). Stopping goes through resetTracking and
 * confirmResetTracking, whose confirmation runs ResetTrackingJob.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingActions
{
    /**
     * With no refs, a node qualifies if it has children, and with one ref, that ref must be a
     * branch. Two refs qualify only if neither tracks anything yet, both are branch-like, they are
     * not both branches or both remote, and canTrack holds in some order. For example, a
     * branch-like non-branch ref0 and a branch ref1 pass through canTrack(ref0, ref1). Three or
     * more refs never qualify.
     */
    public static boolean canSetTracking( @NotNull BranchesViewSelection branchNode, NodeSelection2 selection )
    {
        if ( !branchNode.hasRefs() )
        {
            return selection.hasChildren();
        } else
        {
            List refs = branchNode.getRefs();
            int n = refs.size();
            if ( n < 1 || n > 2 )
                return false;
            BranchNode node0 = (BranchNode) refs.get( 0 );
            CommitRef3 ref0 = node0.getState();
            if ( !ref0.isBranchLike() )
                return false;
            if ( n == 1 )
                return ref0.isBranch();
            BranchNode node1 = (BranchNode) refs.get( 1 );
            if ( node0.getTrackedBranch() != null || node1.getTrackedBranch() != null )
                return false;
            CommitRef3 ref1 = node1.getState();
            if ( !ref1.isBranchLike() )
                return false;
            if ( ref0.isBranch() && ref1.isBranch() )
                return false;
            if ( ref0.hasRemote() && ref1.hasRemote() )
                return false;
            return canTrack( ref0, ref1 ) || canTrack( ref1, ref0 );
        }
    }

    /**
     * A node without refs qualifies if it has children. Otherwise only the first ref counts, and
     * it needs a push target, which resetTracking later requires.
     */
    public static boolean canStopTracking( BranchesViewSelection branchNode, NodeSelection2 selection )
    {
        if ( !branchNode.hasRefs() )
            return selection.hasChildren();
        BranchNode node = branchNode.firstRef();
        return node != null && node.getPushTarget() != null;
    }

    public static boolean canResetTracking( @NotNull BranchesViewSelection branchNode )
    {
        return branchNode.isSingleRef();
    }

    /**
     * If refs contains currentBranch, it is removed from a copy, so the caller's list stays
     * unchanged. If nothing remains, for example when refs held only currentBranch, a warning is
     * shown instead of the dialog. Otherwise the dialog starts at
     * BranchSelectDialog.chooseBranch's pick, and its result goes to SelectTrackedHandler.
     */
    public static void chooseTrackedBranch( @NotNull RepoPaths repository, @NotNull CommitRef3 currentBranch, @Nullable CommitRef3 currentTracking, @NotNull List refs, @NotNull ActionContext3 context )
    {
        List branches = refs;
        if ( branches.contains( currentBranch ) )
        {
            branches = new ArrayList( refs );
            branches.remove( currentBranch );
        }
        if ( branches.isEmpty() )
        {
            MessageDialogs.showWarningLater( "sgBranchTrackingCantSetTrackedBranch", BranchDialogTexts.setTrackedBranchLabel(), "Can't set the tracked branch for " + currentBranch.getName() + ".", "You will need at least two branches, so one can track the other.", false, context.getShellScope() );
            return;
        }
        CommitRef3 initial = BranchSelectDialog.chooseBranch( currentBranch, currentTracking, branches );
        BranchSelectDialog dialog = new BranchSelectDialog( initial, branches, BranchDialogTexts.setTrackedBranchLabel(), "Select tracked branch", "Select the branch which should be tracked by '" + currentBranch.getName() + "'.", "Tracked Branch", context.getShellScope() );
        dialog.show( new SelectTrackedHandler( repository, currentBranch, dialog, context ) );
    }

    public static void setTracking( @NotNull BranchesViewSelection branchNode, @NotNull ActionContext3 context )
    {
        RepoPaths repository = branchNode.getHead();
        List branches = branchNode.getRefs();
        BranchNode branch1 = (BranchNode) branches.get( 0 );
        HeadInfo ref1 = branch1.getRefItem();
        // With one selected ref, every branch of its ref group is offered: duplicates are dropped
        // in first-seen order by the LinkedHashSet, the rest are filtered, and the ref's current
        // tracked branch is passed along as the current tracking.
        if ( branches.size() == 1 )
        {
            CommitRef3 currentBranch = ref1.getRef();
            var refProvider2 = branchNode.getRefGroup();
            List allBranches = Repository4.filterRefs(new LinkedHashSet(BranchNode.collectBranches(refProvider2.getItems())));
            chooseTrackedBranch( repository, currentBranch, branch1.getTrackedBranch(), allBranches, context );
            return;
        }
        BranchNode branch2 = (BranchNode) branches.get( 1 );
        HeadInfo ref2 = branch2.getRefItem();
        // With two refs, canTrack(ref1, ref2) fixes the roles. If it fails, ref2 is taken as the
        // tracking ref without a second check, which relies on canSetTracking having found one
        // valid order.
        HeadInfo branchIt = canTrack( ref1.getRef(), ref2.getRef() ) ? ref1 : ref2;
        HeadInfo trackedIt = canTrack( ref1.getRef(), ref2.getRef() ) ? ref2 : ref1;
        String caption = BranchDialogTexts.setTrackedBranchLabel();
        String title = BranchDialogTexts.configureTrackingPrompt( branchIt.getRef().getName(), trackedIt.getRef().getName() );
        String explanation = BranchDialogTexts.trackingConfigNotice();
        // The handler receives the tracked ref before the tracking one.
        new OptionDialog( "sgBranchTrackingSetConfirm", caption, title, explanation, BranchDialogTexts.configureLabel(), false, context.getShellScope() ).show( new SetTrackingConfirmHandler( repository, trackedIt, branchIt, context ) );
    }

    public static void resetTracking( BranchesViewSelection branchNode, ActionContext3 context )
    {
        RepoPaths repository = branchNode.getHead();
        BranchNode branch1 = branchNode.firstRef();
        CommitRef3 ref1 = branch1.getState();
        CommitRef3 ref2 = Assertions.requireNotNull( branch1.getPushTarget() );
        confirmResetTracking( repository, ref1, ref2, context );
    }

    public static void confirmResetTracking( @NotNull RepoPaths repository, @NotNull CommitRef3 branch, @NotNull CommitRef3 trackedBranch, @NotNull ActionContext3 context )
    {
        String branchName = branch.getName();
        String trackedName = trackedBranch.getName();
        RefName remote = trackedBranch.getRemote();
        // When the tracked ref is the same branch name on its remote, the name is shortened;
        // remote origin, branch feature and tracked origin/feature show origin/... in the prompt.
        if ( remote != null && trackedName.equals( remote + "/" + branchName ) )
            trackedName = remote + "/...";
        String name = BranchDialogTexts.stopTrackingLabel();
        String title = BranchDialogTexts.stopTrackingPrompt( branchName, trackedName );
        String explanation = BranchDialogTexts.trackingNotice();
        new OptionDialog( "sgBranchTrackingResetConfirm", name, title, explanation, BranchDialogTexts.stopTrackingTitle(), false, context.getShellScope() ).show( new ResetTrackingJob( context, repository, branch ) );
    }

    private static boolean canTrack( CommitRef3 tracking, CommitRef3 tracked )
    {
        // Any branch-like ref may track, but only a ref reporting isBranch can be tracked.
        return tracking.isBranchLike() && tracked.isBranch();
    }

    /**
     * Queues a SetTrackingOperation on taskQueue, named with the set-tracked-branch text.
     */
    static void scheduleSetTracking( RepoPaths repository, CommitRef3 branch, CommitRef3 trackedBranch, CommandContext taskQueue )
    {
        taskQueue.schedule( new SetTrackingOperation( repository, branch, trackedBranch ), new OperationName( BranchDialogTexts.setTrackedBranchLabel() ) );
    }

}
