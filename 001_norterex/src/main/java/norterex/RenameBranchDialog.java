/*
 * Dialog that asks for a new name for a branch, prefilled with the branch's name without its
 * remote. It adds a listener to the name field that normalizes entered text, and it routes
 * validation through BranchAccess.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class RenameBranchDialog
        extends AbstractRenameDialog
{
    private final BranchAccess branchAccess;

    public RenameBranchDialog( @NotNull CommitRef3 branch, @NotNull BranchAccess branchAccess, @NotNull ShellScope scope )
    {
        // The dialog id, label and title are fixed, and the prompt quotes the current name.
        super( branch.getNameWithoutRemote(), "sgRenameBranch", BranchDialogTexts.renameLabel(), "Rename branch", "Enter the new name for the branch '" + branch.getNameWithoutRemote() + "'.", scope );
        this.branchAccess = branchAccess;
    }

    @Override
    protected TextField createNameField( String initialName, Composite container )
    {
        TextField field = super.createNameField( initialName, container );
        // For each event of type 25 on the field's control, the event's text is replaced by
        // BranchNameFilter.normalize of that text.
        field.getControl().addListener( 25, new Listener() {

            public void handleEvent( Event e )
            {
                e.text = BranchNameFilter.normalize( e.text );
            }

        } );
        return field;
    }

    @Override
    protected void validate( @NotNull String oldName, @NotNull String newName )
            throws ValidationException
    {
        branchAccess.checkValidBranchName( oldName );
        branchAccess.checkLocalBranchNotExisting( oldName );
    }

}
