/*
 * Receives a command's error and standard output text, and exposes an OutputListener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommandOutputSink
{
  OutputListener getMonitor();

  void writeError( @NotNull String error );

  void writeOutput( @NotNull String output );
}
