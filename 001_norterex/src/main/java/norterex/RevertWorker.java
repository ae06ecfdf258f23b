/*
 * Adapts RevertActions to tree values by casting each one to RefNodeInfo and returning its commit
 * id, which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class RevertWorker extends RevertActions
{
	RevertWorker(RevertAction pickActionBase, ActionContext3 actionContext3, ActionOptions options)
	{
		super(actionContext3, options);
	}

	@Nullable
	protected Sha1Digest findTarget(RefNodeInfo node)
	{
		return node.getCommitId();
	}

	@Nullable
	@Override
	protected Sha1Digest toCommit(Object value)
	{
		return this.findTarget((RefNodeInfo) value);
	}
}
