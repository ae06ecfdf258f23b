/*
 * Revision copy variant whose line for each selected commit is the node's label, with a null label
 * turned into an empty string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CopyRevisionTextAction extends RevisionCopyAction
{
	CopyRevisionTextAction(RevisionViewModel source, ActionOptions sink)
	{
		super(source, sink);
	}
	
	@Override
	@NotNull
	protected String formatLine(@NotNull CommitNode node)
	{
		return StringUtils.nullToEmpty(node.getLabel());
	}
}
