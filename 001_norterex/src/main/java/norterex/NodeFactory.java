package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates content objects and takes them back when a session closes.
 */
public interface NodeFactory {

  @NotNull
  FileContent create(@NotNull Path path, @NotNull TreeChecker checker);

  void recycle(@NotNull FileContent repository);

  /**
   * Creates the node for a path below the given parent. No factory in use builds nodes this way,
   * so the default refuses.
   */
  @NotNull
  public default Object create(@Nullable Object parent, @NotNull FsPath fsPath, @NotNull PathParts parts) {
    throw new UnsupportedOperationException();
  }

}
