package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a tree path to the repository and file path of FileEntry.
 */
public interface FileItem extends FileEntry {
    @NotNull
    FsPath getTreeRef();

    /**
     * The path of the listed file; for a renamed index or work tree entry, its target path.
     */
    @NotNull
    FsPath getPath();
}
