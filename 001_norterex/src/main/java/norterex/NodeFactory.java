package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Creates content objects and takes them back when a session closes.
 */
public interface NodeFactory {

  @NotNull
  FileContent create(@NotNull Path path, @NotNull TreeChecker checker);

  void recycle(@NotNull FileContent repository);

}
