package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Element of an {@link EntryStack}.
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

  StackEntry(FsPath path, @Nullable IndexTree entry, ChangeType changeType, Path file, boolean isDirectory) {
    this.path = path;
    this.entry = entry;
    this.changeType = changeType;
    this.file = file;
    this.isDirectory = isDirectory;
  }
}
