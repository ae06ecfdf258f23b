/*
 * Copies a text with one line per selected commit from the tree options. performOn calls the
 * subclass's formatLine for each commit in list order and hands the joined text to the clipboard
 * sink. The action applies whenever at least one commit is selected.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies information about the selected commits, one line per commit.
 */
public abstract class RevisionCopyAction extends ContextAwareAction
{
	public static Action createRevisionCopy(RevisionViewModel viewModel, ActionOptions sink)
	{
		return new CopyRevisionTextAction(viewModel, sink);
	}
	
	public static Action createSubjectCopy(RevisionViewModel viewModel, ActionOptions sink)
	{
		return new CopySubjectAction(viewModel, sink);
	}
	
	RevisionCopyAction(RevisionViewModel source, ActionOptions sink)
	{
		super(source);
		this.sink = sink;
	}
	
	@NotNull
	protected abstract String formatLine(@NotNull CommitNode node);
	
	private final ActionOptions sink;
	
	@Override
	protected boolean checkApplicable(@NotNull RepoContext context, @Nullable ActionContext detail)
	{
		return context.getTreeOptions().getCommits().size() > 0;
	}
	
	@Override
	protected void performOn(@NotNull RepoContext context, @Nullable ActionContext detail)
	{
		StringBuilder sb = new StringBuilder();
		for( CommitNode node : (List<CommitNode>)context.getTreeOptions().getCommits() )
		{
			// A separator is added only after non-empty text that does not already end in a
			// newline, so the lines "a\n" and "b" give "a\nb", and an empty first line is dropped.
			if( sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n' )
			{
				sb.append('\n');
			}
			sb.append(formatLine(node));
		}
		sink.copyToClipboard(sb.toString());
	}
}
