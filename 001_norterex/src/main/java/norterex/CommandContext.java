package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Context used to register command handlers and their options.
 */
public interface CommandContext extends TaskSubmitter
{
  void setTemplate( @NotNull CommandOperation operation );

  void setStatusSource( @NotNull ConfigTask task );

  /**
   * Same as setStatusSource: runs the task in the background and its result on the UI thread.
   */
  default void submit( @NotNull ConfigTask task ) {
    setStatusSource( task );
  }

  void registerCommand( @NotNull CommandHandler handler, @NotNull OperationSource options );

  boolean isEnabled();
}
