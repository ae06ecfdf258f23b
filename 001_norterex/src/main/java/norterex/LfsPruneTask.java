/*
 * Confirmation handler that runs an LfsUntrackOperation for the stored repository, named "LFS
 * Prune", when invoked.
 */
package norterex;

class LfsPruneTask extends OptionHandler2 {
	final ActionContext3 context;
	final RepositoryInfo commit;

	LfsPruneTask( ActionContext3 context, RepositoryInfo commit ) {
		super();
		this.context = context;
		this.commit = commit;
	}

	@Override
	protected void resetCache() {
		this.context.getCommandContext().run( new LfsUntrackOperation( this, this.commit ), new OperationName( "LFS Prune" ) );
	}
}
