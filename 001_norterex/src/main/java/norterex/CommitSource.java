/*
 * Source of one file's content at a commit. It exposes the repository, path and key, can load tree
 * entry info and snapshot pairs, opens both sides for comparison, and writes edited lines back
 * either as a snapshot or as history. The static helpers give implementations shared write paths:
 * writeSnapshot saves the lines to the context's required path, and writeRef stores them as the
 * index entry for the command's ref name.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitSource {
  RepoPaths getRepository();

  FsPath getRef();

  Object getKey();

  @Nullable
  TreeEntryInfo getInfo(RepositoryClient e) throws GitStateException;

  @Nullable
  SnapshotPair getNode(GitCatFilter task) throws IOException;

  FileSourcePair openNodes(GitCatFilter e, boolean ignoreWhitespace, boolean context) throws IOException;

  void write(@NotNull TextLines lines, @NotNull WriterFactory output, @NotNull LineSeparator separator, @NotNull RepositoryClient client) throws IOException;

  void writeHistory(@NotNull TextLines lines, @NotNull WriterFactory output, @NotNull LineSeparator separator, @NotNull RepositoryClient client) throws IOException;

  static void writeSnapshot(TaskContext context, @NotNull TextLines view, @NotNull WriterFactory output, @NotNull LineSeparator separator) throws IOException {
    TempFileSaver.saveFile(TaskContext.requirePath(context), view, output, separator);
  }

  static void writeRef(TaskContext command, @Nullable FsPath view, @NotNull TextLines output, @NotNull WriterFactory editable, @NotNull LineSeparator context, @NotNull RepositoryClient path) throws IOException {
    try {
      // Output is silenced, and a GitException is rethrown as IOException so callers deal with a
      // single checked exception type.
      IndexEntryWriter.writeIndexEntry(command.getRefName(), view, new IndexState(output, editable, context), path, OutputListener.SILENT);
    } catch (GitException e) {
      throw new IOException(e);
    }
  }

}
