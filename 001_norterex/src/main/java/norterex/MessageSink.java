/*
 * Receives plain, non-null text at four levels from trace up to warn; there are no error or fatal
 * methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface MessageSink {
  
  void trace(@NotNull String message);
  
  void debug(@NotNull String message);
  
  void info(@NotNull String message);
  
  void warn(@NotNull String message);

}
