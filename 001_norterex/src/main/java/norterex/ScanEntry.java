/*
 * Holds one candidate seen during a status scan: its path and name, the index tree it sits in, the
 * matching repository file and index entry when there are any, and whether it is treated as a
 * directory or is ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry considered during a status scan.
 */
class ScanEntry {

  final FsPath path;

  final IndexTree index;

  @NotNull
  final FsPath name;

  @Nullable
  final StatusFileNode repoFile;

  @Nullable
  final IndexTree indexEntry;

  /**
   * Whether the entry is treated as a directory.
   */
  final boolean isDirectory;

  final boolean isIgnored;

  public ScanEntry(StatusScanner2 task, @NotNull FsPath path, @NotNull IndexTree index, @NotNull FsPath name, StatusFileNode repoFile, IndexTree indexEntry, boolean isDirectory, boolean isIgnored) {
    this.path = path;
    this.index = index;
    this.name = name;
    this.repoFile = repoFile;
    this.indexEntry = indexEntry;
    this.isDirectory = isDirectory;
    this.isIgnored = isIgnored;
  }

  @Override
  public String toString() {
    // Prints the name and adds a marker for directories, for example "src (as directory)".
    return this.name + (this.isDirectory ? " (as directory)" : "");
  }
}
