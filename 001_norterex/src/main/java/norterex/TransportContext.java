/*
 * Holds, in final fields, the settings and services that RemoteCommandFactory and the scripts it
 * builds need, with each getter returning one constructor argument unchanged.
 */
package norterex;

import com.miratra.norterex.transport.ssh.SshClientOption;
import com.miratra.norterex.transport.ssh.RemoteCommandTransport;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class TransportContext {

  private final RemoteCommandTransport sshConfig;
  private final SshClientOption sshClient;
  private final CredentialProviderCache settings;
  private final CredentialPrompter connectionFactory;
  /**
   * Read by isBuiltInSsh, and written into the helper environment as the port value through
   * EnvironmentInjectingTransport.
   */
  private final int maxSessions;
  private final ProxySettings tasks;
  private final Executor executor;
  private final AppPaths paths;
  private final NotificationHandler environment;
  @NotNull
  private final UsageStats options;
  private final ChangeRegistry proxyProvider;
  private final TempPathProvider listener;

  public TransportContext(RemoteCommandTransport sshConfig, SshClientOption sshClient, CredentialProviderCache settings, CredentialPrompter connectionFactory, int maxSessions, ProxySettings tasks, Executor executor, AppPaths paths, NotificationHandler environment, @NotNull UsageStats options, ChangeRegistry proxyProvider, TempPathProvider listener) {
    this.sshConfig = sshConfig;
    this.sshClient = sshClient;
    this.settings = settings;
    this.connectionFactory = connectionFactory;
    this.maxSessions = maxSessions;
    this.tasks = tasks;
    this.executor = executor;
    this.paths = paths;
    this.environment = environment;
    this.options = options;
    this.proxyProvider = proxyProvider;
    this.listener = listener;
  }

  public RemoteCommandTransport getSshConfig() {
    return sshConfig;
  }

  /**
   * Returns the CredentialProviderCache argument, not the SshClientOption one, which only
   * isBuiltInSsh reads.
   */
  public CredentialProviderCache getSshClient() {
    return settings;
  }

  public CredentialPrompter getCredentialPrompter() {
    return connectionFactory;
  }

  public int getMaxSessions() {
    return maxSessions;
  }

  /**
   * Built-in SSH needs both the option and the command server, whose port is the int given to the
   * constructor; without a server (port zero or less) it always falls back to the system client.
   */
  public boolean isBuiltInSsh() {
    return sshClient.isUseOwnSshClient() && maxSessions > 0;
  }

  /**
   * Returns the ProxySettings argument, which RemoteCommandFactory passes to AskPassInjector.
   */
  public ProxySettings getTasks() {
    return tasks;
  }

  /**
   * The executor handed to the ChainedTransport.
   */
  public Executor getExecutor() {
    return executor;
  }

  /**
   * Used for the PATH, script and log locations in the helper environment and by both SSH
   * transports.
   */
  public AppPaths getPaths() {
    return paths;
  }

  /**
   * Returns the NotificationHandler argument, which RemoteCommandFactory gives to the built-in SSH
   * transport.
   */
  public NotificationHandler getEnvironment() {
    return environment;
  }

  @NotNull
  public UsageStats getUsageStats() {
    return options;
  }

  public ChangeRegistry getProxyProvider() {
    return proxyProvider;
  }

  public TempPathProvider getListener() {
    return listener;
  }
}
