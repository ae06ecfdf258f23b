/*
 * Builds the Script that wraps each command run for a repository. Without a remote location the
 * command gets only a no-op handler. With one, it gets a transport, either built-in or system SSH
 * as TransportContext decides, chained with an AskPassInjector for credentials. In both cases the
 * result is wrapped in EnvironmentInjectingTransport, which reads this factory's transportContext
 * when inputs are set.
 */
package norterex;

import com.miratra.norterex.transport.askpass.AskPassInjector;
import com.miratra.norterex.transport.ssh.SshEnvironment;
import com.miratra.norterex.transport.ssh.SshTransport;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteCommandFactory implements ScriptFactory {

  private static final Logger2 log = Log.getLogger("norterex.executable.remoteCmd");

  private final CredentialFileStore credentialStore;
  private final boolean quiet;
  private final GitExecutableSettings sessionInfo;
  private final HostingProviders credentialsProvider;
  final TransportContext transportContext;
  private final ShellScope processWatcher;

  public static ScriptFactory create(boolean quiet, @NotNull CredentialFileStore credentialStore, @NotNull GitExecutableSettings sessionInfo,
                                     @NotNull HostingProviders credentialsProvider, @NotNull TransportContext transportContext,
                                     @NotNull ShellScope processWatcher) {
    // The argument order differs from the constructor's: credentialsProvider and sessionInfo swap
    // places.
    return new RemoteCommandFactory(quiet, credentialStore, credentialsProvider, sessionInfo, transportContext, processWatcher);
  }

  private RemoteCommandFactory(boolean quiet, @NotNull CredentialFileStore credentialStore, @NotNull HostingProviders credentialsProvider, @NotNull GitExecutableSettings sessionInfo, @NotNull TransportContext transportContext, @NotNull ShellScope processWatcher) {
    this.credentialsProvider = credentialsProvider;
    this.transportContext = transportContext;
    this.credentialStore = credentialStore;
    this.quiet = quiet;
    this.sessionInfo = sessionInfo;
    this.processWatcher = processWatcher;
  }

  @Override
  public Script create(@NotNull Path repository, @Nullable RemoteLocation location, boolean gpg) {
    Script handler = NoOpHandler.INSTANCE;

    if (location != null) {
      // One counting wrapper per created script, shared by the SSH transport, the injector and the
      // chain; this local shadows the field of the same name.
      CountingDialogHost processWatcher = new CountingDialogHost(this.processWatcher);

      Script transport;
      if (transportContext.isBuiltInSsh()) {
        log.info("Using built-in SSH client");
        // In quiet mode the transport gets null instead of the counting watcher.
        transport = new SshTransport(transportContext.getPaths(), transportContext.getSshConfig(), transportContext.getEnvironment(), credentialStore, quiet ? null : processWatcher);
      } else {
        log.info("Using system SSH client");
        transport = new SshEnvironment(transportContext.getPaths());
      }

      AskPassInjector credentialsInjector = new AskPassInjector(repository, location,
          transportContext, credentialStore, credentialsProvider,
          GitExecutable.getConfig(sessionInfo.getExecutable()),
          transportContext.getPaths(),
          transportContext.getTasks(),
          quiet ? null : processWatcher, gpg);

      // Reads the system property, defaulting to whether this is a debug build.
      boolean isDebug = SystemProperties.getBoolean("executable.silentlyKillHangingBackgroundProcess", DebugFlags.isDebugBuild);

      // The field's watcher is withheld only when quiet and that flag are both true; otherwise it
      // is passed even in quiet mode.
      ShellScope processWatcher2 = quiet && isDebug ? null : this.processWatcher;
      handler = new ChainedTransport(transport, credentialsInjector, transportContext.getExecutor(), quiet ? null : processWatcher, processWatcher2);
    }

    return new EnvironmentInjectingTransport(this, handler);
  }
}
