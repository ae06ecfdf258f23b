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

  /**
   * Same as registerCommand.
   */
  default void execute( @NotNull CommandHandler handler, @NotNull OperationSource options ) {
    registerCommand( handler, options );
  }

  /**
   * Same as registerCommand.
   */
  default void run( @NotNull CommandHandler handler, @NotNull OperationSource options ) {
    registerCommand( handler, options );
  }

  /**
   * Same as registerCommand.
   */
  default void schedule( @NotNull CommandHandler handler, @NotNull OperationSource options ) {
    registerCommand( handler, options );
  }

  /**
   * Same as registerCommand.
   */
  default void submit( @NotNull CommandHandler handler, @NotNull OperationSource options ) {
    registerCommand( handler, options );
  }

  /**
   * Same as setStatusSource.
   */
  default void execute( @NotNull ConfigTask task ) {
    setStatusSource( task );
  }

  /**
   * Same as setStatusSource.
   */
  default void run( @NotNull ConfigTask task ) {
    setStatusSource( task );
  }

  boolean isEnabled();
}
