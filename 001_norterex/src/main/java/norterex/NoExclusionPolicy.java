/*
 * Excludes no directory and no file; ExclusionPolicy.DEFAULT is an instance of this class.
 */
package norterex;

import java.nio.file.Path;

class NoExclusionPolicy implements ExclusionPolicy {
    NoExclusionPolicy() {
    }

    @Override
    public DirectoryExcluder directoryExcluder(Path baseDir) {
        return EXCLUDE_NOTHING;
    }

    @Override
    public boolean isExcluded(Path file) {
        return false;
    }
}
