package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface ExecLine {
  /**
   * Returns the `exec` line to be written into the todo file.
   *
   * @param todo todo file path
   */
  @NotNull
  String toLine(@NotNull Path todo) throws IOException;
}
