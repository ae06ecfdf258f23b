package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Element of a {@link DirectoryStack}.
 */
final class StackEntry {

  final FsPath path;

  final IndexTree entry;

  final ChangeType changeType;

  final Path file;

  final boolean isDirectory;

  /**
   * Filled while walking; each stack entry starts with its own empty set.
   */
  final Set visited = new HashSet();

  /**
   * For an entry whose scan is deferred until the walk has ended: the path of its parent, the
   * index entry found at the path and the parent's index tree.
   */
  @Nullable
  final FsPath info;

  @Nullable
  final StatusFileNode repoFile;

  @Nullable
  final IndexTree index;

  final boolean isIgnored;

  StackEntry(FsPath path, @Nullable IndexTree entry, ChangeType changeType, Path file, boolean isDirectory) {
    this.path = path;
    this.entry = entry;
    this.changeType = changeType;
    this.file = file;
    this.isDirectory = isDirectory;
    this.info = null;
    this.repoFile = null;
    this.index = null;
    this.isIgnored = false;
  }

  StackEntry(FsPath info, @Nullable IndexTree entry, FsPath path, @Nullable StatusFileNode repoFile, @Nullable IndexTree index, boolean isDirectory, boolean isIgnored) {
    this.info = info;
    this.entry = entry;
    this.path = path;
    this.repoFile = repoFile;
    this.index = index;
    this.isDirectory = isDirectory;
    this.isIgnored = isIgnored;
    this.changeType = null;
    this.file = null;
  }
}
