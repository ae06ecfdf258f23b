package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Menu entry for an external tool that takes two refs, offered when the two selected groups do not
 * hold exactly one ref each: running it asks for the pair, one ref of each group in either
 * direction, then runs the tool with it.
 */
class RefPairRowItem extends BaseFileAction
{
	final RefLabelCollector owner;
	final ExternalTool tool;
	/**
	 * The "base -> tip" labels of the pairs the tool can run with, and a prepared runner for each,
	 * in the same order.
	 */
	private final List labels = new ArrayList();
	private final List runners = new ArrayList();

	RefPairRowItem(RefLabelCollector owner, CommandAwareComponent repoView, List refs1, List refs2, ExternalTool tool, RepoPaths parent)
	{
		super(repoView);
		this.owner = owner;
		this.tool = tool;
		for (DisplayNamedRef ref1 : (List<DisplayNamedRef>)refs1)
		{
			for (DisplayNamedRef ref2 : (List<DisplayNamedRef>)refs2)
			{
				// Both directions, as the single-ref entries offer them.
				addPair(ref1, ref2, parent);
				addPair(ref2, ref1, parent);
			}
		}
		// The entry starts off; doAccept then decides from whether any pair is applicable.
		this.setState(ActionState.off);
	}

	private void addPair(DisplayNamedRef baseRef, DisplayNamedRef tipRef, RepoPaths parent)
	{
		ExternalToolRunner runner = new ExternalToolRunner(this.tool);
		runner.setSelection(null, null, Collections.emptyList(), baseRef, tipRef, parent.getRootPath(),
							RepositoryListItem.findOriginUrl(parent), ExternalToolRunner.createResolver());
		if (runner.isApplicable())
		{
			this.labels.add(CommitRef3.nameOf(baseRef) + " -> " + CommitRef3.nameOf(tipRef));
			this.runners.add(runner);
		}
	}

	@Override
	protected boolean doAccept(@NotNull CommandAwareComponent repoView)
	{
		return !this.runners.isEmpty();
	}

	@Override
	protected void execute(@NotNull Object host)
	{
		ShellScope scope = this.owner.labelFactory.getShellScope();
		ChoiceDialog.create("sgToolSelectRefPair", this.tool.getName(), "Which refs should " + this.tool.getName() + " be invoked for?", null, this.labels, 0, scope)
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
