package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Menu entry for an external tool that takes one ref, offered when the selection holds several:
 * running it asks which ref to use, then runs the tool with that ref.
 */
class RefListRowItem extends BaseFileAction
{
	final RefLabelCollector owner;
	final ExternalTool tool;
	/**
	 * The refs the tool can run with, and a prepared runner for each, in the same order.
	 */
	private final List refs = new ArrayList();
	private final List runners = new ArrayList();

	RefListRowItem(RefLabelCollector owner, CommandAwareComponent repoView, List refs, ExternalTool tool, RepoPaths parent)
	{
		super(repoView);
		this.owner = owner;
		this.tool = tool;
		for (DisplayNamedRef ref : (List<DisplayNamedRef>)refs)
		{
			ExternalToolRunner runner = new ExternalToolRunner(tool);
			runner.setSelection(null, null, Collections.emptyList(), ref, null, parent.getRootPath(),
								RepositoryListItem.findOriginUrl(parent), ExternalToolRunner.createResolver());
			if (runner.isApplicable())
			{
				this.refs.add(ref);
				this.runners.add(runner);
			}
		}
		// The entry starts off; doAccept then decides from whether any ref is applicable.
		this.setState(ActionState.off);
	}

	@Override
	protected boolean doAccept(@NotNull CommandAwareComponent repoView)
	{
		return !this.runners.isEmpty();
	}

	@Override
	protected void execute(@NotNull Object host)
	{
		List names = new ArrayList();
		for (DisplayNamedRef ref : (List<DisplayNamedRef>)this.refs)
		{
			names.add(CommitRef3.nameOf(ref));
		}

		ShellScope scope = this.owner.labelFactory.getShellScope();
		ChoiceDialog.create("sgToolSelectRef", this.tool.getName(), "Which ref should " + this.tool.getName() + " be invoked for?", null, names, 0, scope)
			.show(index -> {
				// A negative index means the dialog was cancelled.
				if (index < 0)
				{
					return;
				}
				// Runs with the owner's tree model and context as they are at click time.
				((ExternalToolRunner)this.runners.get(index)).run(this.owner.treeModel, this.owner.labelFactory.getCommandContext(), scope);
			});
	}
}
