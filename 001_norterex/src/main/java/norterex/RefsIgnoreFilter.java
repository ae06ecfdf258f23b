/*
 * Single shared ignore filter that drops creation events for directories at or below .git/refs,
 * checking the file system when the event is examined.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class RefsIgnoreFilter implements IgnoreFilter {
    private static final FsPath REFS_PATH = FsPath.fromPath(".git/refs");
    static final RefsIgnoreFilter INSTANCE = new RefsIgnoreFilter();

    private RefsIgnoreFilter() {
    }

    @Override
    public boolean shallIgnore(FsPath path, ChangeType changeType, Path targetPath) {
        return changeType == ChangeType.CREATED && REFS_PATH.isUnderOrSame(path) && Files.isDirectory(targetPath);
    }
}
