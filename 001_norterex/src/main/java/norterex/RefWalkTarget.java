package norterex;

import java.nio.file.Path;

/**
 * A loose ref file found while walking a refs directory: the ref name relative to the repository
 * directory, with '/' separators, and the file.
 */
class RefWalkTarget {
    final String name;
    final Path path;

    /**
     * Name and path are stored as given, without normalisation.
     */
    RefWalkTarget(String name, Path path) {
        this.name = name;
        this.path = path;
    }
}
