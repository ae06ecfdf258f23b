/*
 * Contract for opening an authenticated SSH client to a host, closing connections it opened, and
 * reporting whether the user aborted authentication.
 */
package com.miratra.norterex.transport.ssh;

import java.nio.file.Path;

import net.schmizz.sshj.SSHClient;

import org.jetbrains.annotations.NotNull;

import norterex.SshHostConfig;

public interface SshAuthUi {
  SSHClient connect(
      @NotNull String nick,
      @NotNull String hostname,
      int port,
      @NotNull SshHostConfig authConfig,
      @NotNull Path absoluteFilename
  );

  void close();

  boolean isAborted();
}
