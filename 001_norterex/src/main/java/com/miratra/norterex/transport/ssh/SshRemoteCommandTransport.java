/*
 * Runs a command on a remote host over SSH and bridges it to a local socket channel.
 * runRemoteCommand looks up the auth UI registered under the caller's id, waits for a connection
 * slot if a limit is set, and connects. It then starts three pump tasks on the executor: socket to
 * command stdin, and command stdout and stderr back to the socket, each teed into the trace log.
 * It waits for the output pumps, polls the exit status, stops the input pump and writes the status
 * to the socket. A UI must be registered before a command names its id.
 */
package com.miratra.norterex.transport.ssh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import lombok.SneakyThrows;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;

import org.jetbrains.annotations.NotNull;

import norterex.Assertions;
import norterex.BiMap;
import norterex.BooleanFlag;
import norterex.ChannelOutputStream;
import norterex.ConnectionLimiter;
import norterex.Log;
import norterex.Logger2;
import norterex.PathUtils;
import norterex.SshConfigRegistry;
import norterex.SshHostConfig;
import norterex.SystemProperties;
import norterex.TeeInputStream;
import norterex.TeeOutputStream;
import norterex.ThreadUtils;

public final class SshRemoteCommandTransport implements RemoteCommandTransport {
  static final Logger2 LOG = Log.getLogger("norterex.ssh.client");

  /**
   * A count of 0 means no limiter is created; the seconds setting is only used when a limiter
   * exists.
   */
  private static final int maxConnections = SystemProperties.getInt("ssh.maxConnections.count", 0, 50, 0);
  private static final int maxConnectionSeconds = SystemProperties.getInt("ssh.maxConnections.seconds", 1, 300, 30);
  /**
   * Maps each registered id to its auth UI both ways, so unregister can find the id from the UI;
   * always accessed under its own lock.
   */
  private final BiMap uiById;
  private final ConnectionLimiter connectionLimiter;
  private final Executor executor;
  private final Path knownHostsPath;

  public SshRemoteCommandTransport(@NotNull Executor executor) {
    this.uiById = new BiMap();
    this.executor = executor;
    this.connectionLimiter = maxConnections > 0
        ? new ConnectionLimiter(maxConnections, maxConnectionSeconds)
        : null;
    // Fixed to ~/.ssh/known_hosts; the constructor creates it if missing so host keys can be
    // recorded, and only logs if that fails.
    this.knownHostsPath = PathUtils.resolveChild(Path.of(SystemProperties.userHome), ".ssh/known_hosts");
    try {
      // make sure the known_hosts file exists
      PathUtils.createDirectory(this.knownHostsPath.getParent());
      PathUtils.createNewFile(this.knownHostsPath);
      // createNewFile throws IOException undeclared; this keeps the catch clause valid
      if (false) throw (IOException) null;
    } catch (IOException ex) {
      LOG.error("failed to create " + PathUtils.getAbsolutePath(this.knownHostsPath), ex);
    }
  }

  @Override
  public void registerUi(long id, @NotNull SshAuthUi ui) {
    synchronized (this.uiById) {
      // Each id may be registered once; a second UI under the same id trips the assertion.
      Assertions.assertTrue(!this.uiById.containsKey(id));
      this.uiById.put(id, ui);
    }
    LOG.debug("registered ui for id " + id);
  }

  @Override
  public void unregisterUi(@NotNull SshAuthUi ui) {
    long id;
    synchronized (this.uiById) {
      Assertions.assertTrue(this.uiById.containsValue(ui));
      // Removal is by UI value; the returned key supplies the id for the log message.
      id = (Long) this.uiById.removeValue(ui);
    }
    LOG.debug("unregisted ui for id " + id);
  }

  @Override
  @SneakyThrows
  public void runRemoteCommand(long uiId,
                               @NotNull String remoteName,
                               int port,
                               @NotNull String username,
                               @NotNull String command,
                               @NotNull Map environment,
                               @NotNull InputStream in,
                               @NotNull SocketChannel socket) {
    LOG.debug("Connecting to " + remoteName + ":" + port + ", user: " + username + ", command: " + command);
    SshAuthUi authUi;
    synchronized (this.uiById) {
      authUi = (SshAuthUi) this.uiById.get(uiId);
      // An unknown id fails the command before any connection is made.
      if (null == authUi) {
        LOG.error("no ui for the id " + uiId + " found");
        throw new IOException();
      }
    }
    // Host, user and port come from the SSH config resolved for the requested names, and may
    // differ from the arguments.
    SshHostConfig config = SshConfigRegistry.getInstance().resolve(username, remoteName, port);
    if (null != this.connectionLimiter) {
      this.connectionLimiter.waitForSlot("connections", LOG);
    }
    SSHClient sshClient = authUi.connect(config.getUser(), config.getHostName(), config.getPort(), config, this.knownHostsPath);
    try {
      LOG.debug("authenticated. Opening a session");
      Session session = sshClient.startSession();
      TraceLog trace = TraceLog.getInstance();
      try {
        LOG.debug("Executing the command '" + command + "'");
        Session.Command cmdOperation = session.exec(command);
        // Closing this stream sends channel EOF, which happens when the input pump's copy ends and
        // closes its target.
        EofOutputStream cmdIn = new EofOutputStream(this, cmdOperation.getOutputStream(), sshClient, session);
        // Each pump releases its semaphore once when done; the output pumps share outFinished, so
        // acquiring two permits waits for both stdout and stderr.
        Semaphore inFinished = new Semaphore(0);
        BooleanFlag work = new BooleanFlag();
        this.executor.execute(createInputPump(socket, new TeeOutputStream(cmdIn, trace.createLogStream("in")), inFinished, work));
        DataOutputStream outputStream = new DataOutputStream(new ChannelOutputStream(socket));
        Semaphore outFinished = new Semaphore(0);
        // stdout and stderr share one DataOutputStream and are told apart by the unit chars 'o'
        // and 'e' given to each pump.
        this.executor.execute(createOutputPump(new TeeInputStream(cmdOperation.getInputStream(), trace.createLogStream("out")), outputStream, 'o', outFinished));
        this.executor.execute(createOutputPump(new TeeInputStream(cmdOperation.getErrorStream(), trace.createLogStream("err")), outputStream, 'e', outFinished));
        LOG.debug("waiting for out/err threads to finish...");
        outFinished.acquireUninterruptibly(2);
        LOG.debug("checking exit status");
        Integer exitStatus;
        // The exit status can arrive after the output streams end, so it is polled every 100 ms
        // until the channel reports it.
        for (exitStatus = cmdOperation.getExitStatus(); null == exitStatus; exitStatus = cmdOperation.getExitStatus()) {
          LOG.debug("waiting for exit status");
          ThreadUtils.sleepSeconds(0.1D);
        }

        // Sets the flag passed to the input pump's copy, and shutting down socket input lets the
        // pump stop and release its permit; the output stays open for the exit status below.
        work.getAndSet(true);
        socket.shutdownInput();
        LOG.debug("waiting for in-reading thread to finish");
        inFinished.acquireUninterruptibly(1);
        LOG.debug("exit status " + exitStatus);
        // Trailer after all output: a marker char, two bytes from writeChar, then the exit status
        // as a four-byte int.
        outputStream.writeChar(61);
        outputStream.writeInt(exitStatus);
        outputStream.flush();
      } finally {
        // The session is closed and the trace flushed whether or not the command completed; the
        // client is disconnected in the outer finally.
        session.close();
        trace.flush();
      }
    } catch (IllegalStateException ex) {
      LOG.error(ex.getMessage(), ex);
    } finally {
      sshClient.disconnect();
    }
  }

  private static Runnable createInputPump(ReadableByteChannel source, OutputStream out, Semaphore finished, BooleanFlag work) {
    return new InputCopyTask(out, source, work, finished);
  }

  private static Runnable createOutputPump(InputStream source, DataOutputStream out, char unit, Semaphore finished) {
    return new OutputCopyTask(unit, source, out, finished);
  }
}
