/*
 * Implements a filename matcher whose items are java.nio Path objects, turned into FsPath keys
 * built from each path's string form.
 */
package norterex;

import java.nio.file.Path;

class PathMatcher extends AbstractFilenameMatcher {
    PathMatcher(SearchUpdater searchUpdater, TreeStateFactory treeStateFactory, boolean useEagerMatching) {
        super(treeStateFactory, useEagerMatching);
    }

    protected FsPath toKey(Path item) {
        return FsPath.fromPath(item.toString());
    }

    @Override
    protected FsPath toItem(Object item) {
        // Items must be Path instances, since any other type fails the cast.
        return this.toKey((Path) item);
    }
}
