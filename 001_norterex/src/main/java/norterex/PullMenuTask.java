/*
 * Option listener that starts a pull through the prompt's owner for the stored repository and
 * remote. resetCache pulls with allowDirty false and onCancel with allowDirty true; neither
 * fetches all remotes.
 */
package norterex;

class PullMenuTask extends AbstractOptionListener {

	final RepositoryInfo workspace;
	final Remote ref;
	final ActionContext context;
	final ShellScope callback;
	final PullPrompt outer;

	PullMenuTask(
				 PullPrompt outer,
				 RepositoryInfo workspace,
				 Remote ref,
				 ActionContext context,
				 ShellScope callback) {
		this.outer = outer;
		this.workspace = workspace;
		this.ref = ref;
		this.context = context;
		this.callback = callback;
		super();
	}

	@Override
	protected void resetCache() {
		outer.owner.startPull(workspace, ref, false, false, context, callback);
	}

	@Override
	protected void onCancel() {
		outer.owner.startPull(workspace, ref, true, false, context, callback);
	}
}
