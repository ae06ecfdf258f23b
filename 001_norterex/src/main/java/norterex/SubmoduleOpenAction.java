/*
 * Background operation that resolves a submodule's commits through SubmoduleNode.createOpenTask
 * and returns a task to run afterwards. A path-less key opens the parent-side link history
 * directly. A full key shows a dialog offering the history of link updates or the submodule's own
 * log.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class SubmoduleOpenAction extends CommandOperation {
	final LogWindowSelection node;
	final FsPath linkName;
	final Sha1Digest target;
	final SubmoduleNode outer;

	SubmoduleOpenAction(SubmoduleNode outer, LogWindowSelection node, FsPath linkPath, Sha1Digest value) {
		this.outer = outer;
		this.node = node;
		this.linkName = linkPath;
		this.target = value;
	}

	@NotNull
	protected EdtTask doRun(@NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
		return SubmoduleNode.createOpenTask(this.node.getRepository(false), this.linkName, this.target, this.outer.clientFactory, (Function<CacheKey, EdtTask>) key -> {
			// A null path means no usable submodule repository, so only the link history at the
			// parent commit is opened.
			if (key.first == null) {
				return (command -> outer.openWith(this.node, this.linkName, (Sha1Digest) key.third));
			} else return (command -> (new AffirmationDialog("sgLogOpenSubmoduleLinkOrRepository", "Open Log", "Do you want to show the history of submodule updates or the Log for the submodule repository?", "The history of submodule updates will show changes to the submodule link ('GITLINK') from the parent repository's perspective. The Log for the submodule repository will show all commits which have occurred in the submodule repository itself.", "History of Updates", "Submodule Log", true, false, command)).show(new SubmoduleOpenDialogAction(this, this.node, this.linkName, key)));
		});
	}
}
