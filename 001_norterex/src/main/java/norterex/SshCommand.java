/*
 * Handles the "ssh" request. It reads the host, port, URI and command, then a count of environment
 * lines of the form "name = value", then a job id. It then hands the input stream and the socket
 * channel to the transport, which runs the remote command. The reply list is empty because further
 * traffic passes over the same stream and channel inside runRemoteCommand.
 */
package norterex;

import com.miratra.norterex.transport.ssh.RemoteCommandTransport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SshCommand implements ParamsSource<List<String>> {

  private
  static final Logger2 sshLogger = Log.getLogger("sshPipe");

  private final RemoteCommandTransport sshTransport;

  public SshCommand(@NotNull RemoteCommandTransport sshTransport) {
    this.sshTransport = sshTransport;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "ssh";
  }

  @Override
  public
  @NotNull
  List<String> readParams(SocketChannel channel, InputStream in) throws IOException {
    // The read order is the wire format: host, port, URI, command, env count, env lines, then job
    // id.
    final String remoteHost = SocketUtils.readLine(in);
    final int port = SocketUtils.readInt(in);
    final String uri = SocketUtils.readLine(in);
    final String command = SocketUtils.readLine(in);
    final Map<String, String> env = new HashMap<>();
    final int envSize = SocketUtils.readInt(in);
    for (int i = 0; i < envSize; i++) {
      final String line = SocketUtils.readLine(in);
      // Each line is split at the first " = ". For example, "GIT_PROTOCOL = version=2" gives the
      // name "GIT_PROTOCOL" and the value "version=2".
      final int separatorIndex = line.indexOf(" = ");
      // A separator at index 0 would leave an empty name, so such lines are logged and skipped,
      // along with lines that have no separator.
      if (separatorIndex > 0) {
        final String name = line.substring(0, separatorIndex);
        final String value = line.substring(separatorIndex + " = ".length());
        env.put(name, value);
      } else {
        sshLogger.warn("Could not understand env-var line\n" + line);
      }
    }
    final long jobId = SocketUtils.readLong(in);
    sshLogger.info("  params: " + getName() + " (id=" + jobId + ")");

    sshTransport.runRemoteCommand(jobId, remoteHost, port, uri, command, env, in, channel);

    // An empty list is returned because runRemoteCommand has used the stream and channel directly.
    return Collections.emptyList();
  }

}
