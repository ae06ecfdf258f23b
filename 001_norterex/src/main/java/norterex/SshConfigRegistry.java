package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.internal.transport.ssh.OpenSshConfigFile;
import org.eclipse.jgit.transport.SshConfigStore;
import org.eclipse.jgit.transport.SshConstants;
import org.jetbrains.annotations.NotNull;

/**
 * Applies the user's ~/.ssh/config to the host, user and port of an SSH connection. The file is
 * read again when it changes.
 */
public final class SshConfigRegistry {
  private static final SshConfigRegistry instance = new SshConfigRegistry();

  private final OpenSshConfigFile configFile;

  @NotNull
  public static SshConfigRegistry getInstance() {
    return instance;
  }

  private SshConfigRegistry() {
    final File home = new File(SystemProperties.userHome);
    // The config path is taken relative to the user home. The eager singleton makes every lookup
    // share this one reader.
    configFile = new OpenSshConfigFile(home, new File(home, ".ssh/config"), SystemProperties.userName);
  }

  /**
   * A user given in the URL wins over the config's User, as with OpenSSH. Git names no port for
   * the default, which then arrives as 22, so a port of 22 gives way to the config's Port.
   */
  @NotNull
  public SshHostConfig resolve(@NotNull String user, @NotNull String host, int port) {
    // An empty user is passed as null, so the lookup is not tied to an empty user name.
    final SshConfigStore.HostConfig entry = configFile.lookupDefault(host, port, user.isEmpty() ? null : user);
    final String hostName = entry.getValue(SshConstants.HOST_NAME);
    final String configUser = entry.getValue(SshConstants.USER);
    // Gives a value above zero only for a valid Port entry, so a missing Port keeps the given
    // port.
    final int configPort = OpenSshConfigFile.positive(entry.getValue(SshConstants.PORT));
    final List<String> identityFiles = entry.getValues(SshConstants.IDENTITY_FILE);
    // For example, URL port 2222 stays 2222, while port 22 with "Port 2200" in the config becomes
    // 2200. A host without HostName is used as given.
    return new SshHostConfig(hostName != null ? hostName : host,
                             !user.isEmpty() || configUser == null ? user : configUser,
                             port == SshConstants.SSH_DEFAULT_PORT && configPort > 0 ? configPort : port,
                             identityFiles == null || identityFiles.isEmpty() ? null : Path.of(identityFiles.getFirst()));
  }
}
