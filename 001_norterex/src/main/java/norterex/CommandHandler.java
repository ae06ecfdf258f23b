/*
 * Contract for a command: reports the names it answers to and runs against a client factory,
 * returning an optional EdtTask.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandHandler
{
  Logger2 LOG = Log.getLogger( "norterex.command" );

  @NotNull
  Set getCommandNames();

  @Nullable
  EdtTask execute( @NotNull RepositoryClientFactory provider, @NotNull CommandOutputSink out,
    @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancellation )
    throws GitException;
}
