/*
 * Holds, in final fields, one file's filesystem path, repository path, object id, file mode and
 * the text and eol attributes collected for it.
 */
package norterex;

import java.nio.file.Path;

class EolMismatchEntry {

    final Path path;
    final FsPath repoPath;
    final Sha1Digest objectId;
    final GitFileMode type;
    final EolAttributeCollector attributes;

    public EolMismatchEntry(Path path, FsPath repoPath, Sha1Digest objectId, GitFileMode type, EolAttributeCollector attributes) {
        this.path = path;
        this.repoPath = repoPath;
        this.objectId = objectId;
        this.type = type;
        this.attributes = attributes;
    }
}
