package norterex;

class LfsPruneTask extends OptionHandler2 {
	final ActionContext3 context;
	final Repository3 commit;

	LfsPruneTask( ActionContext3 context, Repository3 commit ) {
		super();
		this.context = context;
		this.commit = commit;
	}

	@Override
	protected void resetCache() {
		// The prune is carried out by LfsUntrackOperation.
		this.context.getCommandContext().run( new LfsUntrackOperation( this, this.commit ), new OperationName( "LFS Prune" ) );
	}
}
