/*
 * Creates a Script for a root path, an optional linked remote, and a PowerShell flag.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScriptFactory {
  public Script create(@NotNull Path root, @Nullable RemoteLocation linkedRemote, boolean powerShell);
}
