/*
 * Menu action that runs one prepared external tool runner, using its owning collector's tree
 * model, command context and shell scope. It starts in the off state and is accepted only while
 * the runner reports itself applicable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LabelRowItem extends BaseFileAction
{
	final ExternalToolRunner runner;
	final RefLabelCollector owner;

	LabelRowItem(RefLabelCollector owner, CommandAwareComponent repoView, ExternalToolRunner runner)
	{
		this.owner = owner;
		this.runner = runner;
		super(repoView);
		this.setState(ActionState.off);
	}

	@Override
	protected boolean doAccept(@NotNull CommandAwareComponent repoView)
	{
		if (repoView == null)
		{
			throwNotNull(0);
		}

		return this.runner.isApplicable();
	}

	protected void applyLabel(@NotNull CommandAwareComponent repoView)
	{
		if (repoView == null)
		{
			throwNotNull(1);
		}

		// The runner takes the collector's current tree model and context at run time, not at
		// construction.
		this.runner.run(this.owner.treeModel, this.owner.labelFactory.getCommandContext(), this.owner.labelFactory.getShellScope());
	}

	@Override
	protected void execute(@NotNull Object host)
	{
		// A host of any other type fails with ClassCastException.
		this.applyLabel((CommandAwareComponent)host);
	}

	private static void throwNotNull(int i)
	{
		// Always reports argument "0", whichever check failed.
		String s = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(s);
	}
}
