/*
 * Menu action that renames the branch selected in the branches view. isEnabledFor and
 * isAvailableFor accept only a single selection. runFor checks the selection again and takes its
 * first ref. The static renameBranch opens a RenameBranchDialog; confirming it hands off to
 * RenameBranchJob, which schedules RenameBranchOperation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RenameBranchNodeAction
        extends RepositoryActionBase
{
    /**
     * Usable without an action instance. The ref must report isBranch, which the assertion
     * enforces before the dialog opens.
     */
    public static void renameBranch( CommitRef3 branch, RepoPaths paths, BranchAccess branchAccess, CommandContext commandContext, ShellScope scope )
    {
        Assertions.assertTrue( branch.isBranch() );
        RenameBranchDialog dialog = new RenameBranchDialog( branch, branchAccess, scope );
        dialog.show( new RenameBranchJob( dialog, commandContext, paths, branch ) );
    }

    public RenameBranchNodeAction( @NotNull ActionContext2 actionContext, @NotNull ActionOptions options )
    {
        super( actionContext, options );
    }

    @Override
    public boolean isEnabledFor( @NotNull RepositoryActionContext repoContext )
    {
        if ( repoContext.isSingleSelection() )
        {
            if ( !repoContext.getNodeSelection().hasChildren() )
                return false;
            BranchesViewSelection selectedNode = getSelection( repoContext );
            BranchNode current = selectedNode.firstRef();
            // If the node holds a branch, its type decides alone; the current-branch check below
            // does not apply.
            if ( current != null )
                return current.getState().isBranch();
            if ( selectedNode.isGroup() )
                return false;
            // With no branch found, a current branch must exist to be renamed and the node must
            // have no branches.
            return repoContext.getNodeSelection().getParentRef() != null && !selectedNode.hasRefs();
        } else
        {
            return false;
        }
    }

    @Override
    public boolean isAvailableFor( @NotNull RepositoryActionContext repoContext )
    {
        if ( repoContext.isSingleSelection() )
        {
            BranchesViewSelection selectedNode = getSelection( repoContext );
            if ( selectedNode.isGroup() )
                return false;
            // Groups are rejected before isSingleRef is asked, so the action is offered only for
            // one selected ref outside a group.
            return selectedNode.isSingleRef();
        } else
        {
            return false;
        }
    }

    @Override
    public int getOrder( @NotNull RepositoryActionContext repoContext )
    {
        // With a null prompt, checkSelection only tests the selection: a passing selection gives
        // order 1, and any other gives -1.
        return !repoContext.checkSelection( null, true, false, false ) ? -1 : 1;
    }

    @Override
    public void runFor( @NotNull RepositoryActionContext repoContext )
    {
        String prompt = "Select the branch to rename.";
        // On a failed check the action ends without opening the dialog.
        if ( !repoContext.checkSelection( prompt, true, false, false ) )
            return;
        BranchesViewSelection selectedNode = getSelection( repoContext );
        RepoPaths paths = selectedNode.getHead();
        // firstRef is dereferenced without a null check, so the selection check above must
        // guarantee a ref. The branch access comes from the selection's context; the command
        // context and shell scope come from the repository model.
        renameBranch( selectedNode.firstRef().getState(), paths, selectedNode.getContext(), repositoryModel.getCommandContext(), repositoryModel.getShellScope() );
    }

    @NotNull
    private BranchesViewSelection getSelection( @NotNull RepositoryActionContext repoContext )
    {
        BranchesViewSelection selectedNode = repoContext.getBranchNode( true );
        return selectedNode;
    }

}
