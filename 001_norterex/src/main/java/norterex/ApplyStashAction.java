/*
 * Confirm handler for the apply-stash dialog. When it runs, it reads the dialog's restore-index
 * and drop choices at that moment and builds a StashApplyTask for the stored commit. It submits
 * the task as "Apply and Drop Stash" when dropping is chosen, or as "Apply Stash" otherwise.
 */
package norterex;

class ApplyStashAction extends OptionHandler2
{
	final StashApplyDialog dialog;
	final CommandContext context;
	final RepoPaths repoPaths;
	final Sha1Digest commit;
	final ShellScope shellScope;
	
	ApplyStashAction(StashApplyDialog dialog, CommandContext context, RepoPaths repoPaths, Sha1Digest commit, ShellScope shellScope)
	{
		this.dialog = dialog;
		this.context = context;
		this.repoPaths = repoPaths;
		this.commit = commit;
		this.shellScope = shellScope;
	}
	
	@Override
	protected void resetCache()
	{
		boolean restoreIndex = dialog.isRestoreIndex();
		boolean shouldDropStash = dialog.isDropStash();
		StashApplyTask task = new StashApplyTask(repoPaths, commit, restoreIndex, shouldDropStash, shellScope);
		context.submit(task, new OperationName(shouldDropStash ? "Apply and Drop Stash" : "Apply Stash"));
	}
}
