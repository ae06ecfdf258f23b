/*
 * Log task that, when executed, has the presenter refresh the graph for the given refs, update
 * mode and recursion flag, passing along the hosting query, the progress writer and the flag.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefDiffJob extends LogTask {
	final Set refs;
	final GraphUpdateMode filter;
	final boolean recursive;
	final HostingQuery progress;

	final LogGraphPresenter owner;

	RefDiffJob(LogGraphPresenter owner, RepoPaths repoPaths, String branchName, Set refs, GraphUpdateMode filter, boolean recursive, HostingQuery progress) {
		super(repoPaths, branchName);
		this.owner = owner;
		this.refs = refs;
		this.filter = filter;
		this.recursive = recursive;
		this.progress = progress;
	}

	@Override
	protected void execute(@NotNull ProgressSink writer, @NotNull Flag flag) throws GitException {
		owner.refreshGraph(refs, filter, recursive, progress, writer, flag);
	}
}
