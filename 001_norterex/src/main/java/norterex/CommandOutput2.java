package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Destination for a command's error and normal output text.
 */
public interface CommandOutput2
{
  OutputListener getMonitor();

  void writeError( @NotNull String error );

  void writeOutput( @NotNull String output );
}
