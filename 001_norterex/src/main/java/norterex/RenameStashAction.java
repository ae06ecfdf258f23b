/*
 * Confirm handler for the rename-stash dialog. It reads the message typed into the dialog at
 * confirm time and submits a StashRenameOperation for the stored stash commit under the name
 * "Rename Stash".
 */
package norterex;

class RenameStashAction extends OptionHandler2
{
	final StashRenameDialog dialog;
	final CommandContext dialogRef;
	final RepoPaths entries;
	final Sha1Digest view;
	
	RenameStashAction(StashRenameDialog dialog, CommandContext dialogRef, RepoPaths entries, Sha1Digest view)
	{
		this.dialog = dialog;
		this.dialogRef = dialogRef;
		this.entries = entries;
		this.view = view;
	}
	
	@Override
	protected void resetCache()
	{
		String message = dialog.getMessage();
		dialogRef.submit(new StashRenameOperation(message, entries, view), new OperationName("Rename Stash"));
	}
}
