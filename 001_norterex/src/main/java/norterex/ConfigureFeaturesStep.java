/*
 * Links the action context, repository, snapshot and configuration dialog. When resetCache is
 * called, it submits a ConfigureFeaturesOperation named "Configure Features" to the workspace, and
 * that operation reads this step's fields.
 */
package norterex;

class ConfigureFeaturesStep extends OptionHandler2
{
	final ActionContext wizard;
	final RepositoryInfo repository;
	final RefSnapshot config;
	final BranchConfigurationPage page;

	ConfigureFeaturesStep( ActionContext actionContext, RepositoryInfo repository, RefSnapshot config, BranchConfigurationPage branchConfigurationPage )
	{
		this.wizard = actionContext;
		this.repository = repository;
		this.config = config;
		this.page = branchConfigurationPage;
	}


	@Override
	protected void resetCache()
	{
		this.wizard.getWorkspace( ).submit( new ConfigureFeaturesOperation( this, this.repository ), new OperationName( "Configure Features" ) );
	}
}
