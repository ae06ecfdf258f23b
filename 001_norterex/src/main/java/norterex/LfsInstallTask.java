/*
 * Confirmation handler that, when invoked, runs an LfsInstallWorker for the stored repository
 * under the name "LFS Install".
 */
package norterex;

class LfsInstallTask extends OptionHandler2 {
	final ActionContext3 context;
	final RepositoryInfo commit;

	LfsInstallTask( ActionContext3 context, RepositoryInfo commit ) {
		super();
		this.context = context;
		this.commit = commit;
	}

	@Override
	protected void resetCache() {
		this.context.getCommandContext().run( new LfsInstallWorker( this, this.commit ), new OperationName( "LFS Install" ) );
	}
}
