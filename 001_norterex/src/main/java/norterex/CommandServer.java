/*
 * Runs an accept loop on its own thread and hands each incoming connection to the executor,
 * together with a snapshot of the registered commands. Commands may be added from other threads at
 * any time. A command added later only applies to connections accepted after it.
 */
package norterex;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class CommandServer extends SafeThread {
  public CommandServer(@NotNull final ServerSocketChannel serverChannel, @NotNull final Executor executor, @NotNull final Logger2 log) {
    super("Command-Server");
    this.serverChannel = serverChannel;
    this.executor = executor;
    this.log = log;
  }

  @Override
  protected void runTask() {
    while (true) {
      final SocketChannel channel;
      try {
        // An accept failure is logged and the loop continues rather than ending the thread.
        channel = serverChannel.accept();
      }
      catch (final IOException e) {
        log.error(e.getMessage(), e);
        continue;
      }
      log.debug("Accepted connection");
      final ArrayList<ParamsSource> commandsCopy;
      // The copy is made under the same lock that addCommand uses, so a handler iterates a list
      // that cannot change under it.
      synchronized (commands) {
        commandsCopy = new ArrayList<>(commands);
      }
      executor.execute(new CommandConnectionHandler(channel, commandsCopy));
    }
  }

  public void addCommand(@NotNull final ParamsSource commands) {
    synchronized (this.commands) {
      this.commands.add(commands);
    }
  }

  public int getPort() {
    return serverChannel.socket().getLocalPort();
  }

  private final ServerSocketChannel serverChannel;
  private final Executor executor;
  private final List<ParamsSource> commands = new ArrayList<>();
  private final Logger2 log;
}
