/*
 * Keeps a last-in, first-out list of StackEntry records for a directory walk. push appends an
 * entry, peek reads the newest one and pop removes it. With assertions on, pop checks that the
 * removed entry's path matches the file path it is given, so pushes and pops must pair up in
 * nesting order.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Stack of entries used while walking directories.
 */
final class DirectoryStack {

  private final List entries = new ArrayList<>();

  /**
   * Root against which popped paths are relativized.
   */
  private final Path root;

  private final Boolean nativeSeparators;

  DirectoryStack(Path root, Boolean nativeSeparators) {
    this.root = root;
    this.nativeSeparators = nativeSeparators;
  }

  final void push(FsPath path, ChangeType changeType, Path file, @Nullable IndexTree entry, boolean isDirectory) {
    StackEntry stackEntry = new StackEntry(path, entry, changeType, file, isDirectory);
    this.entries.add(stackEntry);
  }

  final boolean isEmpty() {
    return this.entries.isEmpty();
  }

  final StackEntry peek() {
    // List.getLast throws on an empty list, so callers check isEmpty before peeking.
    return (StackEntry) this.entries.getLast();
  }

  /**
   * Removes the top entry; with assertions enabled, checks that it belongs to the given path.
   */
  final StackEntry pop(Path path) {
    StackEntry entry = (StackEntry) this.entries.removeLast();
    if (StatusScanner2.assertionsEnabled) {
      // Turns the absolute path into a root-relative string with '/' separators, so it can be
      // compared with the path stored at push time. For example, root /repo and path /repo/a/b
      // give the string a/b before it is parsed.
      FsPath fsPath = FsPath.parse(FileTreeWalker.toPathString(this.root.relativize(path), this.nativeSeparators).replace(File.separatorChar, '/'));
      Assertions.assertTrueLazyDetail(entry.path.equals(fsPath), () -> {
        return "entry.path.equals";
      }, () -> {
        return entry.path + " != " + fsPath;
      });
    }
    return entry;
  }

  final int size() {
    return this.entries.size();
  }
}
