package com.miratra.norterex.transport.ssh;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the remote commands that Git's SSH wrapper forwards to NorteRex. Each command finds the
 * auth UI of the Git process that started it by the id under which that UI was registered.
 */
public interface RemoteCommandTransport {
  /**
   * The id given here is the uiId by which runRemoteCommand finds this UI.
   */
  void registerUi(long id, @NotNull SshAuthUi ui);

  /**
   * Removed by the UI itself, not by its id.
   */
  void unregisterUi(@NotNull SshAuthUi ui);

  /**
   * The uiId should match an id passed to registerUi, so the command can find the auth UI of its
   * Git process.
   */
  void runRemoteCommand(long uiId,
                        @NotNull String remoteName,
                        int port,
                        @NotNull String username,
                        @NotNull String command,
                        @NotNull Map environment,
                        @NotNull InputStream in,
                        @NotNull SocketChannel socket);
}
