/*
 * Describes a named config source that can be opened as a stream and can resolve include paths and
 * include conditions, given the line they appear on.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigFile {
  @NotNull String getName();

  @NotNull InputStream open() throws IOException;

  @Nullable ConfigFile getInclude(@NotNull String path, int lineNumber) throws SourceException;

  @Nullable IncludeCondition getCondition(@NotNull String condition, int lineNumber) throws SourceException;
}
