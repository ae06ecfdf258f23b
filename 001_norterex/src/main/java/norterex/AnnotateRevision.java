package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of a file's line history: besides what blame knows of it, its id, the path the file
 * had in it and its message.
 */
public interface AnnotateRevision extends Commit {
  @NotNull
  Sha1Digest getId();

  @NotNull
  FsPath getFilePath();

  @Nullable
  String getMessage();
}
