/*
 * Runs one status scan over a set of paths and keeps what PathStatusCollector gathered: the
 * collected paths plus, per path, a DetailedStatus and a GitStatusEntry. The snapshot is built
 * once in collect and only read afterwards, and a path not collected gives null from both lookups.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WorkTreeSnapshot {

	private final Set paths;
	private final Map sourcesByPath;
	private final Map targetsByPath;

	public static WorkTreeSnapshot collect(StatusScanner2 factory, Set paths) throws GitException {
		Index index = factory.getInitializedRanges();
		Iterator iterator = paths.iterator();

		while(iterator.hasNext()) {
			FsPath path = (FsPath)iterator.next();
			// Every requested path must have depth recorded in the index for both flag values
			// before the scan.
			Assertions.assertTrue(index.hasDepthFor(path, false) && index.hasDepthFor(path, true));
		}

		// The caller's set is copied, so the collector works on remainingPaths without changing
		// the caller's set.
		Set remainingPaths = new HashSet(paths);
		Set collectedPaths = new HashSet();
		Map sources = new HashMap();
		Map targets = new HashMap();
		factory.scanAndGetState(index, new PathStatusCollector(Flag.NONE, remainingPaths, collectedPaths, sources, targets));
		return new WorkTreeSnapshot(collectedPaths, sources, targets);
	}

	private WorkTreeSnapshot(Set paths, Map sourcesByPath, Map targetsByPath) {
		this.paths = paths;
		this.sourcesByPath = sourcesByPath;
		this.targetsByPath = targetsByPath;
	}

	public Set getPaths() {
		return Collections.unmodifiableSet(this.paths);
	}

	public DetailedStatus getSource(FsPath path) {
		return (DetailedStatus)this.sourcesByPath.get(path);
	}

	public GitStatusEntry getStatusEntry(FsPath path) {
		return (GitStatusEntry)this.targetsByPath.get(path);
	}

}
