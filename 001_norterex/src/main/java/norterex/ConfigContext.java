/*
 * Holds a configuration directory, taken from the given home path or the user home when that is
 * null, plus an optional alternative directory; instances come only from the of factory.
 */
package norterex;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigContext {
  private final @NotNull Path dir;
  private final @Nullable Path altDir;

  public static ConfigContext of(@Nullable String home, @Nullable Path altDir) {
    var p = Objects.requireNonNullElse(home, SystemProperties.userHome);
    return new ConfigContext(Path.of(p), altDir);
  }

  private ConfigContext(@NotNull Path dir, @Nullable Path altDir) {
    this.dir = dir;
    this.altDir = altDir;
  }

  public @NotNull Path getDir() {
    return dir;
  }

  public @Nullable Path getAltDir() {
    return altDir;
  }
}
