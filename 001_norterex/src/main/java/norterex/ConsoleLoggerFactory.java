package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Logger factory that yields {@link ConsoleLogger} instances.
 */
public class ConsoleLoggerFactory extends CachingLogFactory {
  
  
  /**
   * The path string is passed on as the level name for the console logger.
   */
  @Override
  protected @NotNull Logger2 setPath(String path) {
    return new ConsoleLogger(path);
  }

}
