/*
 * Answers Git credential-helper requests that arrive on a socket. It reads a fixed sequence of
 * fields, rebuilds the remote URI from protocol, host and path, and then acts on the command.
 * "store" is only acknowledged. "erase" marks any cached password as not accepted and tells a
 * CredentialsGenerator to forget the URI. "get" runs an AuthHandler and replies with "ok", the
 * user name and the password, or with "cancelled". A silent request passes a null ShellScope to
 * the generator and the handler.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static norterex.StringUtils.emptyToNull;
import static norterex.StringUtils.nullToEmpty;
import static norterex.StringUtils.trimToNull;

/**
 * Invoked by Git as credential helper.
 */
public class CredentialHelperCommand implements ParamsSource<List<String>> {

  private final CredentialCache credentialCache;
  private final ShellScope monitor;
  private final HostingProviders keyStore;
  private final TransportContext config;
  private final ProxySettings settings;

  public CredentialHelperCommand(CredentialCache credentialCache,
                                 HostingProviders keyStore,
                                 TransportContext config,
                                 ProxySettings settings,
                                 ShellScope monitor) {
    this.credentialCache = credentialCache;
    this.keyStore = keyStore;
    this.config = config;
    this.settings = settings;
    this.monitor = monitor;
  }

  @Override
  public
  @NotNull
  String getName() {
    return "get-credentials-helper";
  }

  @Override
  public
  @NotNull
  List<String> readParams(SocketChannel channel, InputStream in) throws IOException {
    final long id;
    final boolean isSilent;
    final String command;
    final String protocol;
    final String remoteHost;
    final String labelPath;
    final String username;

    // These fields are read in wire order: id, silent flag, command, protocol, host, path and user
    // name. Reordering them would break the sender's protocol.
    id = SocketUtils.readLong(in);
    isSilent = SocketUtils.readBoolean(in);
    command = nullToEmpty(SocketUtils.readLine(in));
    protocol = nullToEmpty(SocketUtils.readLine(in));
    remoteHost = nullToEmpty(SocketUtils.readLine(in));
    // An empty path becomes null so that no path segment is appended. A blank user name becomes
    // null through trimToNull.
    labelPath = emptyToNull(SocketUtils.readLine(in));
    username = trimToNull(SocketUtils.readLine(in));

    // The user name itself is never logged, only whether it is set.
    OperationsLog.info(" credentials: id=" + id + ";silent=" + isSilent + ";command=" + command + ";protocol=" + protocol + ";host=" + remoteHost + ";path=" + labelPath + ";username=" + (username != null ? "<set>" : "<unset>"));

    final StringBuilder uri = new StringBuilder();
    uri.append(protocol);
    uri.append("://");
    uri.append(remoteHost);
    if (labelPath != null) {
      if (!labelPath.startsWith("/")) {
        uri.append("/");
      }
      uri.append(labelPath);
    }

    final ResourceUri resourceUri = ResourceUri.parse(uri.toString());
    // The parsed URI is turned back into a string and used as the lookup key, so the cache sees
    // the form ResourceUri produces rather than the raw text.
    final String str = resourceUri.toString();

    if ("store".equals(command)) {
      // Git's store request is acknowledged without saving anything here.
      return Collections.singletonList("ok");
    } else if ("erase".equals(command)) {
      final StoredHttpPassword entry = credentialCache.findPassword(str);
      if (entry != null) {
        // The cached entry stays in place and is only flagged as not accepted.
        entry.setAccepted(false);
      }
      final CredentialsGenerator gen = CredentialsGenerator.create(resourceUri, keyStore, settings, config, monitor);
      gen.forgetCredentials(resourceUri);
      return Collections.singletonList("ok");
    } else if ("get".equals(command)) {
      // In silent mode a null scope is given in place of the monitor, to both the generator and
      // the handler.
      final ShellScope mc = isSilent ? null : monitor;
      final CredentialsGenerator gen = CredentialsGenerator.create(resourceUri, keyStore, settings, config, mc);
      final AuthHandler handler = new AuthHandler(id, resourceUri, credentialCache, gen, config.getSshClient(), mc);

      final Pair<String, String> result = handler.authenticate(str, username);
      // A null result from authenticate means no credentials were obtained, and Git is told
      // "cancelled".
      if (result == null) {
        return Collections.singletonList("cancelled");
      }

      // The reply lines are "ok", then result.first as the user name and result.second as the
      // password.
      return Arrays.asList("ok", result.first, result.second);
    } else {
      OperationsLog.warn("Unrecognized credential helper command '" + command + "'");
      return Collections.singletonList("cancelled");
    }
  }
}
