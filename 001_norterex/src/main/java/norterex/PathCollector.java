/*
 * DirTreeListener that gathers every path reported through onRefNode into a set and ignores
 * pending entries. TreeScanner passes it to builder.update and then hands getPaths to pruneNodes
 * as the set of paths to keep.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class PathCollector implements DirTreeListener {

    /**
     * Duplicate paths collapse into one entry, and getPaths hands out this set itself.
     */
    private final Set paths = new HashSet();

    public PathCollector() {
    }

    public void onPending(ReferenceEntry entry) {
    }

    public void addPath(FsPath path, @Nullable DefaultVcsNode node) {
        this.paths.add(path);
    }

    public Set getPaths() {
        return this.paths;
    }

    @Override
    public void onRefNode(FsPath path, @Nullable DirEntry entry) {
        this.addPath(path, (DefaultVcsNode) entry);
    }

    @Override
    public void onEvent(DirTreeFileEntry entry) {
        this.onPending((ReferenceEntry) entry);
    }
}
