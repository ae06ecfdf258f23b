/*
 * Writes the main branch and feature prefix settings to one repository, taking the values the
 * configuration dialog stored in its page. It must run only after the dialog's hasChildShells has
 * filled mainBranch and featurePrefixValue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigureFeaturesOperation extends SingleRepositoryOperation
{
	final ConfigureFeaturesStep step;

	ConfigureFeaturesOperation( ConfigureFeaturesStep configureFeaturesStep, RepoPaths repository )
	{
		super( repository );

		this.step = configureFeaturesStep;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository( @NotNull TaskContext taskContext, @NotNull RepositoryClient repositoryClient, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener6, @NotNull ProgressSink progressSink, @NotNull Flag flag )
			throws
			GitException
	{
		// requireNotNull fails if the dialog values were never stored. Returning null means no
		// follow-up UI task.
		MainBranchDialog.applyConfiguration( step.repository, this.step.config, Assertions.requireNotNull( this.step.page.mainBranch ), Assertions.requireNotNull( this.step.page.featurePrefixValue ), repositoryClient );
		return null;
	}
}
