/*
 * Copies a text derived from the single selected entry of the commit options to the clipboard.
 * performOn wraps the entry's path and the repository into a ChangedEvent, and each subclass
 * chooses the text through formatBranch. The static factories create the concrete variants.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies the path or name of the selected file.
 */
public abstract class BranchCopyAction extends ContextAwareAction
{
	public static Action createNameCopy(RevisionViewModel viewModel, ActionOptions sink)
	{
		return new CopyBranchNameAction(viewModel, sink);
	}
	
	public static Action createRefCopy(RevisionViewModel viewModel, ActionOptions sink)
	{
		return new CopyBranchRefAction(viewModel, sink);
	}
	
	public static Action createDescriptionCopy(RevisionViewModel viewModel, ActionOptions sink)
	{
		return new CopyBranchDescriptionAction(viewModel, sink);
	}

	BranchCopyAction(RevisionViewModel source, ActionOptions sink)
	{
		super(source);
		this.sink = sink;
	}
	
	@NotNull
	protected abstract String formatBranch(@NotNull TaskContext branch);
	
	private final ActionOptions sink;

	@Override
	protected boolean checkApplicable(@NotNull RepoContext context, @Nullable ActionContext detail)
	{
		return context.getCommitOptions().getSelectedItem() != null;
	}
	
	@Override
	protected void performOn(@NotNull RepoContext context, @Nullable ActionContext detail)
	{
		// The selection is read again here instead of relying on checkApplicable having just run;
		// a null selection copies nothing.
		StatusEntry selected = context.getCommitOptions().getSelectedItem();
		if( selected == null )
		{
			return;
		}
		
		this.sink.copyToClipboard(this.formatBranch(new ChangedEvent(context.getRepository(), selected.getPath())));
	}
}
