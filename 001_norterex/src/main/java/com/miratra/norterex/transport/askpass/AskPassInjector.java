/*
 * Prepares a git child process so that its authentication requests come back to this application.
 * The constructor builds an AuthHandler and registers it with the credential prompter under this
 * launcher's instance id. startWithId puts the askpass script, that id and optional proxy
 * variables into the environment. setOutputs adds a credential.helper entry carrying the same id,
 * and executeCommand unregisters the handler and reports whether authentication failed. The static
 * methods locate or write the helper executable, escape its path, and read or write
 * credential.helper lists in git configs.
 */
package com.miratra.norterex.transport.askpass;

import com.miratra.core.prop.BooleanProperty;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppPaths;
import norterex.AuthHandler;
import norterex.CredentialCache;
import norterex.CredentialsGenerator;
import norterex.ConfigContext;
import norterex.GitConfigException;
import norterex.ConfigFormat;
import norterex.ConfigKey;
import norterex.DebugFlags;
import norterex.Flag;
import norterex.GitConfig;
import norterex.GitException;
import norterex.GitRepository;
import norterex.HostingProviders;
import norterex.Log;
import norterex.Logger2;
import norterex.Platform2;
import norterex.ProcessLauncher;
import norterex.ProxySettings;
import norterex.ProxySyncException;
import norterex.RemoteLocation;
import norterex.WritableConfig;
import norterex.Repository6;
import norterex.ResourceUri;
import norterex.ScriptResult;
import norterex.ShellScope;
import norterex.StringUtils;
import norterex.SystemProperties;
import norterex.TransportContext;
import norterex.Config;

/**
 * Sets up the askpass environment and the credential helper for a git process of a repository.
 * The authentication handler is unregistered again once the command has finished.
 */
public final class AskPassInjector extends ProcessLauncher {

  private final static Logger2 LOG = Log.getLogger("norterex.transport.injector");

  /**
   * Helper executable names chosen by platform in getExecutableDirectory: the .exe name by
   * default, the app name on macOS and the .sh name on Linux.
   */
  private final static String SGCREDENTIALSHELPER_EXE = "smartgitc.exe";
  private final static String SGCREDENTIALSHELPER_APP = "NorteRex";
  private final static String SGCREDENTIALSHELPER_SH = "norterex.sh";

  /**
   * True when the helper list ends with exactly the pair that applyCredentialHelper writes: an
   * empty entry followed by the script command. For example ["", "/opt/nx --credential"] matches
   * when the script command is that string, while ["store"] has fewer than two entries and gives
   * false.
   */
  public static boolean isInjected(@NotNull GitConfig config, @NotNull AppPaths settings) {
    return endsWithHelper(config.getList(ConfigKey.CREDENTIAL_HELPER, ConfigFormat.git), settings);
  }

  /**
   * Uses the list without "cache " entries and returns true only when its last entry is non-blank
   * and the list does not end with this application's helper pair.
   */
  public static boolean isInjected(@NotNull Config config, @NotNull AppPaths settings) {
    List<String> helper = readCredentialEntries(config);
    return hasHelperEntry(helper) && !endsWithHelper(helper, settings);
  }

  /**
   * Configures our credential helper in the given config, if the helper is available.
   *
   * @param repoConfig the config to modify.
   * @param settings the application paths.
   */
  public static void applyCredentialHelper(GitConfig repoConfig, final AppPaths settings) {
    final String helper = getScriptDirectory(settings);

    if (helper != null) {
      // In git an empty credential.helper value clears the helpers set in earlier config files, so
      // the leading "" makes this script the only helper.
      repoConfig.setList(ConfigKey.CREDENTIAL_HELPER, List.of("", helper));
      // Makes git pass the URL path to the helper, so credentials can differ per repository on the
      // same host.
      repoConfig.setBoolean(ConfigKey.CREDENTIAL_USE_HTTP_PATH, true);
    }
  }

  /**
   * Gates applyProxySettings in startWithId; it is read on every process start, not once.
   */
  private static final BooleanProperty PROPERTY = new UseProxyProperty();

  private final Path gitDir;
  @Nullable
  private final String remoteId;
  private final AuthHandler askPassHandler;
  private final ConfigContext repository;
  private final boolean helperConfigured;
  private final AppPaths settings;
  private final boolean silent;
  private final boolean useHttpPath;
  @NotNull
  private final TransportContext environment;
  private final ProxySettings proxySettings;
  @Nullable
  private final ShellScope authSource;

  public AskPassInjector(@NotNull Path gitDir, @NotNull RemoteLocation location, @NotNull TransportContext environment,
                         @NotNull CredentialCache cache, HostingProviders hostingProviders, @NotNull ConfigContext repository,
                         @NotNull AppPaths settings, @NotNull ProxySettings proxySettings, @Nullable ShellScope authSource,
                         boolean forceUseHttpPath) {
    super();

    ResourceUri repositoryUri = location.getRepository();

    CredentialsGenerator credentialsGenerator = CredentialsGenerator.create(repositoryUri, hostingProviders,
        proxySettings, environment, authSource);

    this.gitDir = gitDir;
    this.remoteId = location.getUrl();
    // Without an auth source the helper is started with --silent in setOutputs.
    this.silent = authSource == null;
    this.useHttpPath = forceUseHttpPath || credentialsGenerator.isUseHttpPath();
    this.environment = environment;
    this.askPassHandler = new AuthHandler(getInstanceId(), repositoryUri, cache,
        credentialsGenerator, environment.getSshClient(), authSource);
    this.repository = repository;
    // Despite its name, this flag is true when no non-blank helper is configured in the
    // repository, or when forceUseHttpPath is set. setOutputs adds its own helper only when it is
    // true.
    this.helperConfigured = forceUseHttpPath || !isHelperConfigured(Repository6.open(gitDir, repository));
    this.settings = settings;
    this.proxySettings = proxySettings;
    this.authSource = authSource;

    // Must come after askPassHandler is built. executeCommand undoes this registration.
    environment.getCredentialPrompter().registerUi(this.getInstanceId(), this.askPassHandler);
  }

  @Override
  protected void startWithId(String instanceId, @NotNull Map<String, String> env) {
    putErrorFileLocation(settings, env);

    if (PROPERTY.getValueSynchronized()) {
      applyProxySettings(env);
    }

    env.put("QBOOTLOADER_CHECK_PORT", "");
    env.put("GIT_ASKPASS", getScriptName("askpass"));
    // Carries the same instance id under which the constructor registered the handler and which
    // setOutputs passes as --credential=<id>.
    env.put("norterex_intern_httpId", instanceId);

    if (injectorLoggingProperty.getValueSynchronized()) {
      env.put("NORTEREX_INJECTOR_LOGGING", "true");
    }

    if (remoteId != null) {
      env.put("norterex_intern_remoteId", remoteId);
    }
  }

  @Override
  public void setOutputs(@NotNull Map output) {
    // Keeps a helper that the repository config already declares, unless forceUseHttpPath was
    // given.
    if (!helperConfigured) {
      return;
    }

    String script = getHelperCommand(settings, environment);

    var executor = new StringBuilder();

    executor.append(script);
    // Example: script "/tmp/h.cmd", id "abc", silent and no logging give "/tmp/h.cmd
    // --credential=abc --silent".
    executor.append(" ").append("--credential").append("=").append(getInstanceId());

    if (silent) {
      executor.append(" ").append("--silent");
    }

    if (injectorLoggingProperty.getValueSynchronized()) {
      executor.append(" ").append("--logging");
    }

    // The leading "" clears inherited helpers, as in applyCredentialHelper.
    output.put("credential.helper", List.of("", executor.toString()));

    if (useHttpPath) {
      output.put("credential.useHttpPath", List.of("true"));
    }
  }

  @NotNull
  @Override
  public Flag process(@NotNull Flag processInfo) {
    return processInfo;
  }

  @Override
  public boolean isFinished() {
    // Delegates to the SSH client and returns whatever removePending reports for this instance id.
    return this.environment.getSshClient().removePending(this.getInstanceId());
  }

  @Override
  protected void executeCommand(@NotNull ScriptResult result) throws GitException {
    this.environment.getCredentialPrompter().unregisterUi(this.askPassHandler);

    // Unregister the handler and tell it whether authentication succeeded.
    this.askPassHandler.onPasswordAccepted(result != ScriptResult.failure_authentication);
  }

  /**
   * Adds http_proxy and https_proxy built from the application's proxy settings. It backs off
   * without changes when no host is set, when git config already names a proxy, or when the
   * process environment has HTTP_PROXY, HTTPS_PROXY or NO_PROXY.
   */
  private void applyProxySettings(@NotNull Map<String, String> output) {
    var httpProxyHost = this.proxySettings.getProxyHost();
    if (httpProxyHost == null) {
      return;
    }

    WritableConfig useConfig = null;
    try {
      // reload throws GitConfigException undeclared; this keeps the catch clause valid
      if (false) throw (GitConfigException) null;
      // The global config is layered with the config file inside the git directory. If any step
      // throws, the proxy check uses whatever was opened before the failure, or is skipped when
      // nothing was.
      useConfig = GitRepository.getGlobalConfig(repository);
      useConfig = WritableConfig.openWorktree(useConfig, this.gitDir.resolve(GitRepository.gitDirName.getName()).resolve("config"), repository);
      useConfig.reload();
    } catch (GitConfigException e) {
      // ignore
    }

    if (useConfig != null && hasProxyConfig(useConfig)) {
      LOG.debug("Ignoring our own proxy configuration, as config contains proxy configuration.");
      return;
    }

    Map<String, String> env = System.getenv();
    if (env.containsKey("HTTP_PROXY") || env.containsKey("HTTPS_PROXY") || env.containsKey("NO_PROXY")) {
      LOG.debug("Ignoring our own proxy configuration, as system contains proxy configuration.");
      return;
    }

    LOG.info("Using configured http proxy " + httpProxyHost);

    var builder = new StringBuilder();
    builder.append("http://");

    var httpProxyUser = proxySettings.getProxyUser();
    if (httpProxyUser != null) {
      builder.append(StringUtils.urlEncode(httpProxyUser));
      // If fetching the password fails, no proxy variables are set at all.
      var password = (String) null;

      try {
        password = proxySettings.createSync(this.authSource).getPassword();
      } catch (ProxySyncException e) {
        return;
      }

      if (password != null) {
        builder.append(":");
        builder.append(StringUtils.urlEncode(password));
      }

      builder.append("@");
    }

    builder.append(httpProxyHost);
    builder.append(":");
    builder.append(proxySettings.getPort());

    output.put("http_proxy", builder.toString());
    output.put("https_proxy", builder.toString());

    var hostsExclude = SystemProperties.getSystemProperty("http.nonProxyHosts");
    if (hostsExclude != null) {
      output.put("no_proxy", hostsExclude);
    }
  }

  private static boolean endsWithHelper(@NotNull List<String> entries, @NotNull AppPaths settings) {
    int size = entries.size();
    return size >= 2 && Objects.equals(entries.get(size - 1), getScriptDirectory(settings)) && "".equals(entries.get(size - 2));
  }

  /**
   * Returns the escaped executable path followed by " --credential", or null when no path is known
   * or nothing exists at that path.
   */
  private static @Nullable String getScriptDirectory(@NotNull AppPaths settings) {
    var dir = getExecutableDirectory(settings);
    if (dir == null) {
      return null;
    }
    if (!Files.exists(Path.of(dir))) {
      return null;
    }
    return AskPassInjector.escapeShellPath(dir) + " --credential";
  }

  private static @Nullable String getExecutableDirectory(AppPaths settings) {
    // Outside a debug build the path comes only from the debug.credentialHelperPath system
    // property and may be null.
    if (!DebugFlags.isDebugBuild) {
      return SystemProperties.getString("debug.credentialHelperPath", null);
    }
    var script = SGCREDENTIALSHELPER_EXE;
    if (Platform2.isMacOs()) {
      script = SGCREDENTIALSHELPER_APP;
    } else if (Platform2.isLinux()) {
      script = SGCREDENTIALSHELPER_SH;
    }
    return AskPassInjector.resolveScript(script, settings);
  }

  @NotNull
  private static String getHelperCommand(AppPaths paths, @NotNull TransportContext env) {
    // With no helper executable a launcher script is written, so the result is never null.
    String dir = getExecutableDirectory(paths);
    if (dir == null) {
      dir = writeHelperScript(env, paths);
    }

    return AskPassInjector.escapeShellPath(dir);
  }

  @NotNull
  private static String escapeShellPath(String dir) {
    // Example on Windows: C:\Program Files (x86)\nx.exe becomes C:/Program\ Files\ \(x86\)/nx.exe.
    // Elsewhere only spaces are escaped.
    dir = dir.replace(File.separatorChar, '/');
    if (Platform2.isWindows()) {
      dir = dir.replace(" ", "\\ ").replace("(", "\\(").replace(")", "\\)");
    } else {
      dir = dir.replace(" ", "\\ ");
    }

    return dir;
  }

  private static boolean isHelperConfigured(Config config) {
    return hasHelperEntry(readCredentialEntries(config));
  }

  /**
   * Each iteration overwrites the flag, so the result reflects only the last entry: ["store", ""]
   * gives false and ["", "store"] gives true. An empty list gives false.
   */
  private static boolean hasHelperEntry(List<String> value) {
    var set = false;
    for (String v : value) {
      set = StringUtils.trimToNull(v) != null;
    }

    return set;
  }

  @NotNull
  private static List<String> readCredentialEntries(@NotNull Config config) {
    String[] raw = config.getAllValues(
        ConfigKey.CREDENTIAL_HELPER.section,
        ConfigKey.CREDENTIAL_HELPER.subsection,
        ConfigKey.CREDENTIAL_HELPER.name,
        ConfigFormat.git);

    // 'cache' may declare a helper, but that is to be ignored by us.
    return Arrays.asList(raw).stream()
        .filter((v) -> !v.startsWith("cache ")).collect(Collectors.toList());
  }

  private static boolean hasProxyConfig(WritableConfig config) {
    return hasProxyConfigFor(config, "http") || hasProxyConfigFor(config, "https");
  }

  /**
   * Checks <section>.proxy first and then <section>.<subsection>.proxy for each subsection,
   * stopping at the first value found.
   */
  private static boolean hasProxyConfigFor(WritableConfig config, String section) {
    // 1) general
    var proxy = config.getValue(section, null, "proxy");
    if (proxy != null) {
      return true;
    }

    // 2) subsections
    for (var subsection : config.getSubsectionNames(section)) {
      proxy = config.getValue(section, subsection, "proxy");
      if (proxy != null) {
        return true;
      }
    }

    return false;
  }

  // Writes a launcher script that runs the credential helper main class with this JVM.
  @NotNull
  private static String writeHelperScript(TransportContext env, AppPaths settings) {
    final var file = env.getListener();
    final Path scriptPath;
    try {
      // The temp file is created through the transport listener and always gets the .cmd suffix,
      // even where it holds a bash script.
      scriptPath = file.createTempFile("credentialhelper", ".cmd");
    } catch (IOException e) {
      // Failure to create the file is rethrown unchecked, but failures to write it or make it
      // executable are only logged, and the path is still returned.
      throw new RuntimeException(e);
    }
    final var script = scriptPath.toAbsolutePath().toString();

    if (Platform2.isWindows()) {
      var contents = new StringBuilder();
      contents.append("@echo off");
      contents.append(System.lineSeparator());
      contents.append("\"");
      contents.append(SystemProperties.getSystemProperty("java.home"));
      contents.append("\\bin\\java.exe\"");
      appendJavaOptions(contents, settings);
      // %* forwards all helper arguments, including --credential=<id>, to the Java main class. The
      // following exit 0 makes the script end with status 0 whatever Java returned.
      contents.append(" %*");
      contents.append(System.lineSeparator());
      contents.append("exit 0");

      try (var w = new PrintWriter(script, StandardCharsets.UTF_8)) {
        w.println(contents.toString());
      } catch (IOException e) {
        LOG.error("Could not write to " + script, e);
      }
    } else {
      var contents = new StringBuilder();
      contents.append("#!/bin/bash");
      contents.append(System.lineSeparator());
      contents.append("\"");
      contents.append(SystemProperties.getSystemProperty("java.home"));
      contents.append("/bin/java\"");
      appendJavaOptions(contents, settings);
      // "$@" forwards each argument unchanged, like %* in the batch version.
      contents.append(" \"$@\"");
      contents.append(System.lineSeparator());
      contents.append("exit 0");

      try (var w = new PrintWriter(script, StandardCharsets.UTF_8)) {
        w.println(contents.toString());
      } catch (IOException e) {
        LOG.error("Could not write to " + script, e);
      }

      try {
        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(scriptPath);
        // A bash script needs the owner execute bit before git can run it. File systems without
        // POSIX permissions throw UnsupportedOperationException, which is only logged.
        perms.add(PosixFilePermission.OWNER_EXECUTE);
        Files.setPosixFilePermissions(scriptPath, perms);
      } catch (UnsupportedOperationException | IOException e) {
        LOG.error(e.getMessage(), e);
      }
    }

    return script;
  }

  /**
   * Appends the JVM options: a heap of 1 to 64 MB, a classpath built from this class, IPv4
   * networking and the settings path, then the helper main class.
   */
  private static void appendJavaOptions(StringBuilder contents, AppPaths settings) {
    contents.append(" -Xms1m");
    contents.append(" -Xmx64m");
    contents.append(" -cp \"").append(buildClasspath(AskPassInjector.class)).append("\"");
    contents.append(" -Djava.net.preferIPv4Stack=true");
    contents.append(" \"-Dnorterex.settings=").append(settings.getSettingsPath()).append("\"");
    contents.append(" com.miratra.norterex.transport.askpass.SgCredentialsHelperMain");
  }
}
