package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SSH connection settings of one host after ~/.ssh/config was applied: the host name to connect
 * to, the user, the port and an optional identity file.
 */
public final class SshHostConfig {
  private final String hostName;
  private final String user;
  private final int port;
  /**
   * Null when the config lists no IdentityFile.
   */
  @Nullable
  private final Path identityFile;

  /**
   * The user is empty when neither the URL nor the config names one.
   */
  public SshHostConfig(@NotNull String hostName, @NotNull String user, int port, @Nullable Path identityFile) {
    this.hostName = hostName;
    this.user = user;
    this.port = port;
    this.identityFile = identityFile;
  }

  @NotNull
  public String getHostName() {
    return hostName;
  }

  @NotNull
  public String getUser() {
    return user;
  }

  public int getPort() {
    return port;
  }

  @Nullable
  public Path getIdentityFile() {
    return identityFile;
  }
}
