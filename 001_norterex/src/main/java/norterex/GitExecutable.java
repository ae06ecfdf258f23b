/*
 * Runs a configured git executable as a child process and prepares everything around it: the
 * argument list, the environment variables, the home directory and the system config file. Each
 * execute overload ends in runCommand, which hands streams, an environment editor and a
 * per-command Script to a CommandRunner, times the run, classifies failures from the exit code and
 * error text, and reports that result to the Script in a finally block. Parsed version strings
 * come from running "--version" and are cached per executable path in a static map shared by all
 * instances, and a static single-entry cache holds the last ConfigContext built by getConfig.
 * Static helpers also expand commit template paths, compare dotted versions and probe libcurl on
 * Linux.
 */
package norterex;

import com.sun.jna.Native;
import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.StringProperty;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitExecutable {
    private static final Logger2 executableLog = Log.getLogger("norterex.executable");
    /**
     * Receives the per-command elapsed time that runCommand logs through Stopwatch.logElapsed.
     */
    private static final Logger2 statisticsLog = Log.getLogger("norterex.statistics.executable");
    /**
     * Set once in the static block below; when non-null, getDefaultHome returns it ahead of any
     * HOME value, so it overrides HOME for every command.
     */
    private static final String defaultHome;
    /**
     * When set, the main execute overload refuses to run unless getVersion returns exactly this
     * string, so "2.30" and "2.30.0" count as different.
     */
    public static final String requiredVersion = SystemProperties.getString("executable.requiredExactVersion", null);
    private static final StringProperty messagesLocaleProp = new LanguageProperty();
    private static final BooleanProperty traceEnabledProp = new TraceLoggingProperty();
    private static final BooleanProperty pathPrependProp = new BinDirPathProperty();
    private static final BooleanProperty homebrewPathProp = new HomebrewPathProperty();
    /**
     * Held while runCommand scans stderr lines against the shared patterns, so scans from
     * different instances never overlap.
     */
    private static final Object outputLock = new Object();
    /**
     * Each pattern must be written in lower case, which compileCaseInsensitivePattern asserts,
     * because runCommand lowercases stderr before matching; that is what makes the matching
     * case-insensitive.
     */
    private static final Pattern authFailedPattern = compileCaseInsensitivePattern("fatal: authentication failed.*");
    private static final Pattern serverErrorPattern = compileCaseInsensitivePattern(".*the requested url returned error: 500.*");
    private static final Pattern unableToAccessPattern = compileCaseInsensitivePattern("fatal: unable to access .* the requested url returned error.*");
    private static final Pattern repositoryNotFoundPattern = compileCaseInsensitivePattern("remote: repository not found\\..*");
    private static final Pattern invalidCredentialsPattern = compileCaseInsensitivePattern("fatal: remote error: invalid username or password.*");
    private static final Pattern badCredentialsPattern = compileCaseInsensitivePattern(".* bad credentials\ndocs\\: https\\://github\\.com/.*");
    /**
     * Maps an executable path (possibly null) to its parsed version string; lookupVersion reads
     * and writes it while synchronized on the map itself.
     */
    private static final Map versionCache = new HashMap<>();
    /**
     * Remembers only the most recent path passed to getConfig and its ConfigContext; a call with a
     * different path replaces the pair, and volatile lets every thread see the latest pair.
     */
    private static volatile PathConfigPair cachedGlobalConfig;
    private final Path executablePath;
    private final Executor executor;
    private final Map environment;
    /**
     * Told about each run of the main execute overload before the executable path is even checked.
     */
    private final GitExecutionHook commandListener;
    /**
     * Creates a fresh Script per command; that Script supplies environment inputs and -c config
     * outputs, monitors the process and receives the final ScriptResult.
     */
    private final ScriptFactory configFactory;
    private final ConfigContext repositoryConfig;
    /**
     * ORed into mayPerformUserInteraction by the main execute overload, so when true it allows
     * interaction even for callers that passed false.
     */
    private final boolean forceFlag;

    static {
        // On Windows a configured home may refer to the user profile by placeholder
        String home = new HomeDirectoryProperty().getValue();
        if (home != null && Platform2.isWindows()) {
            // Only the literal "$USERPROFILE" token is replaced, by the JVM's user.home; other
            // text in the configured value is kept as is.
            home = home.replace("$USERPROFILE", System.getProperty("user.home"));
        }
        defaultHome = home;
    }

    public GitExecutable(@Nullable Path executablePath, @NotNull Executor executor, @NotNull ScriptFactory c, @NotNull GitExecutionHook e, boolean forceFlag) {
        // Uses an empty extra environment, so only the Script and setupCommandEnv change the child
        // process variables.
        this(executablePath, Collections.emptyMap(), executor, c, e, forceFlag);
    }

    public GitExecutable(@Nullable Path executablePath, @NotNull Map environment, @NotNull Executor executor, @NotNull ScriptFactory configFactory, @NotNull GitExecutionHook commandListener, boolean forceFlag) {
        this.executablePath = executablePath;
        this.environment = environment;
        this.executor = executor;
        this.commandListener = commandListener;
        this.configFactory = configFactory;
        // Computed once here; getConfig may return the shared cached ConfigContext when the same
        // path was used before.
        repositoryConfig = getConfig(executablePath);
        this.forceFlag = forceFlag;
    }

    public @Nullable Path getExecutablePath() {
        return executablePath;
    }

    public @NotNull Executor getExecutor() {
        return this.executor;
    }

    public boolean hasExecutablePath() {
        return executablePath != null;
    }

    /**
     * Uses the cached lookup, so after the first successful call this runs no process; false when
     * git's output could not be parsed into a version.
     */
    public boolean hasVersion() throws Cancellation, ExecutableException {
        return lookupVersion(true) != null;
    }

    @Nullable
    public String getVersion() throws Cancellation, ExecutableException {
        return lookupVersion(true);
    }

    @Nullable
    public synchronized String lookupVersion(boolean cache) throws Cancellation, ExecutableException {
        if (cache) {
            synchronized (versionCache) {
                final String s = (String) versionCache.get(executablePath);
                if (s != null) {
                    return s;
                }
            }
        }

        final String version = fetchVersion();

        synchronized (versionCache) {
            if (version == null) {
                versionCache.remove(executablePath);
                return null;
            }

            versionCache.put(executablePath, version);
            return version;
        }
    }

    /**
     * Builds the argument list in a fixed order: the absolute executable path, then each
     * perCommandConfigOptions entry as "-c <entry>" in list order, then the Script's config
     * outputs as sorted "-c key=value" pairs, then the command's own arguments. Example: options
     * ["core.quotepath=false"] and args ["status"] give [<git>, "-c", "core.quotepath=false",
     * <script -c pairs>, "status"].
     */
    public synchronized int execute(@NotNull CommandLine commandLine, @NotNull Path directory, @Nullable Consumer customEnvEditor, @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream stdin, @Nullable RemoteLocation remoteLocation, @Nullable Flag cancel, @NotNull OutputListener executionListener, @NotNull List perCommandConfigOptions, boolean mayPerformUserInteraction) throws GitException {
        if (GitExecutable.requiredVersion != null) {
            final String version = this.getVersion();
            // A null version (unparsable output) never equals the non-null required version, so it
            // also ends in the exception.
            if (!Objects.equals(version, GitExecutable.requiredVersion)) {
                throw new GitException("Invalid Git Executable Version", "You have set up a Git executable of version '" + version + "', but the required version is '" + GitExecutable.requiredVersion + "'. Please update your Git executable in the Preferences.");
            }
        }

        // The plain | evaluates both sides; the combined flag is what the Script is created with
        // below.
        mayPerformUserInteraction = (mayPerformUserInteraction | this.forceFlag);
        // Notified before getExecutableOrFail, so the hook also runs when no executable is
        // configured and the call then throws.
        this.commandListener.executeCommand(this);
        final Path executableOrFail = this.getExecutableOrFail();
        // The same Script supplies the -c pairs, the environment inputs and the process monitoring
        // for this one command, and receives its result.
        final Script create = this.configFactory.create(directory, remoteLocation, mayPerformUserInteraction);
        final ArrayList<String> list = new ArrayList<String>();
        list.add(PathUtils.getAbsolutePath(executableOrFail));
        for (final String str : (List<String>) perCommandConfigOptions) {
            list.add("-c");
            list.add(str);
        }
        addConfigArgs(list, create);
        list.addAll(commandLine.getArgs());
        // stdout is wrapped so it can act as the runner's copy handler; stderr and stdin are
        // passed through to runCommand unchanged.
        return this.runCommand(list, directory, new OutputStreamCopier(stdout), stderr, stdin, create, new Consumer<Map<String, String>>() {
            public void accept(final Map<String, String> map) {
                // setupCommandEnv runs before the caller's editor, so customEnvEditor can override
                // HOME, PATH, GIT_EDITOR, LC_MESSAGES and the rest it sets.
                setupCommandEnv(create, map, GitExecutable.this.executablePath);
                if (customEnvEditor != null) {
                    customEnvEditor.accept(map);
                }
            }
        }, cancel, executionListener);
    }

    /**
     * Convenience form: no environment editor, no extra -c options and no user interaction unless
     * forceFlag is set.
     */
    public synchronized int execute(@NotNull CommandLine commandLine, @NotNull Path dir, @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream stdin, @Nullable RemoteLocation remoteLocation, @Nullable Flag cancel, @NotNull OutputListener executionListener) throws GitException {
        return this.execute(commandLine, dir, null, stdout, stderr, stdin, remoteLocation, cancel, executionListener, Collections.emptyList(), false);
    }

    public synchronized int execute(@NotNull List cmd, @NotNull Path directory, @NotNull CopyHandler stdoutSink, @NotNull OutputStream stderr, @NotNull InputStream stdin, @Nullable Flag cancel, @NotNull OutputListener executionListener) throws GitException {
        return this.execute(cmd, directory, stdoutSink, stderr, stdin, null, cancel, executionListener);
    }

    /**
     * Runs cmd exactly as given: no executable path is prepended, no -c pairs are added, and
     * neither the version check nor the hook runs. The Script is always created with interaction
     * disabled, so forceFlag has no effect here.
     */
    public synchronized int execute(@NotNull List cmd, @NotNull Path directory, @NotNull CopyHandler stdoutSink, @NotNull OutputStream stderr, @NotNull InputStream stdin, @Nullable RemoteLocation remoteLocation, @Nullable Flag cancel, @NotNull OutputListener executionListener) throws GitException {
        final Script create = this.configFactory.create(directory, remoteLocation, false);
        // Null when there is no executable path or it has no parent directory; then PATH is left
        // to setupCommandEnv alone.
        final String pathEnv = buildPathEnv(this.executablePath);
        return this.runCommand(cmd, directory, stdoutSink, stderr, stdin, create, new Consumer<Map<String, String>>() {
            public void accept(final Map<String, String> map) {
                setupCommandEnv(create, map, GitExecutable.this.executablePath);
                if (pathEnv != null) {
                    // The pair's first element is used as the variable name and its second as the
                    // value written back into the map.
                    final Pair pathWithEntry = FileUtils2.pathWithEntry(pathEnv, map);
                    map.put((String) pathWithEntry.first, (String) pathWithEntry.second);
                }
            }
        }, cancel, executionListener);
    }

    public TreeChecker newLockFor(final @NotNull Path path) {
        return new GitObjectFetcher(this, path);
    }

    public @NotNull ConfigContext getRepositoryConfig() {
        return this.repositoryConfig;
    }

    /**
     * True only when a file named cygpath.exe sits in the same directory as the configured
     * executable.
     */
    public boolean isCygwinGit() {
        return hasCygpath(executablePath);
    }

    /**
     * A null version, from missing or unparsable output, yields false.
     */
    public boolean isVersion2_29OrNewer() throws Cancellation, ExecutableException {
        return isVersionAtLeast(getVersion(), "2.29");
    }

    /**
     * Logs the raw and parsed git version, then for the super, system and user configs their path
     * and whether the file exists, reloading each existing file first, and finally every
     * user-config entry. Reload failures are only logged as warnings, so logging continues.
     */
    public void logConfiguration() throws Cancellation, ExecutableException {
        synchronized (this) {
            // fetchVersionString always runs git --version again, while getVersion may answer from
            // the cache; holding the instance lock keeps both calls from interleaving with this
            // instance's synchronized executes.
            executableLog.info("Git version is '" + this.fetchVersionString() + "' (" + this.getVersion() + ").");
        }

        final ConfigBundle configs = loadConfigs(this.repositoryConfig);
        final WritableConfig superConfig = configs.superConfig;
        if (superConfig != null) {
            final Path path = superConfig.getPath();
            executableLog.info("  Super config: " + path + " (" + ((path != null && Files.isRegularFile(path)) ? "exists" : "does not exist") + ")");
            try {
                if (path != null && Files.isRegularFile(path)) {
                    superConfig.reload();
                }
            } catch (final Exception configException) {
                executableLog.warn(configException.getMessage());
            }
        }
        final WritableConfig systemConfig = configs.systemConfig;
        if (systemConfig != null) {
            final Path path2 = systemConfig.getPath();
            executableLog.info("  System config: " + path2 + " (" + ((path2 != null && Files.isRegularFile(path2)) ? "exists" : "does not exist") + ")");
            try {
                if (path2 != null && Files.isRegularFile(path2)) {
                    systemConfig.reload();
                }
            } catch (final Exception configException) {
                executableLog.warn(configException.getMessage());
            }
        }
        final WritableConfig userConfig = configs.userConfig;
        // Unlike the super and system configs, the user config is used here without a null check.
        final Path path3 = userConfig.getPath();
        executableLog.info("  User config: " + path3 + " (" + ((path3 != null && Files.isRegularFile(path3)) ? "exists" : "does not exist") + ")");
        try {
            if (path3 != null && Files.isRegularFile(path3)) {
                userConfig.reload();
            }
        } catch (final Exception configException) {
            executableLog.warn(configException.getMessage());
        }
        // Each entry is logged as one indented line; for example sourcePath "/etc/x", section
        // "remote", subsection "origin", key "url" and value "v" produce "    [/etc/x]
        // remote.origin.url=v".
        userConfig.forEachEntry((section, subsection, key, value, sourcePath) -> {
            final StringBuilder sb = new StringBuilder();
            sb.append("    ");
            if (sourcePath != null) {
                sb.append("[");
                sb.append(sourcePath.toString());
                sb.append("] ");
            }
            sb.append(section);
            if (subsection != null) {
                sb.append(".");
                sb.append(subsection);
            }
            sb.append(".");
            sb.append(key);
            sb.append("=");
            final String shownValue;
            // The check is case-sensitive on the key name; a null value is never masked and
            // StringBuilder appends it as "null".
            if (value != null && key.contains("apiKey")) {
                shownValue = "<hidden>";
            } else {
                shownValue = value;
            }
            sb.append(shownValue);
            GitExecutable.executableLog.info(sb.toString());
        });
    }

    public GitCommandRunner newCommandRunner() {
        return new ProcessRunnerAdapter(this);
    }

    /**
     * Adapts the cancel flag to the runner's stop check by polling isRaised; with no flag the
     * runner gets no stop checker.
     */
    private @Nullable StopChecker toCredentialProvider(@Nullable final Flag flag) {
        if (flag == null) {
            return null;
        }
        return () -> flag.isRaised();
    }

    private @Nullable String fetchVersion() throws Cancellation, ExecutableException {
        return parseGitVersion(this.fetchVersionString());
    }

    /**
     * Shared by all execute overloads: runs cmd in directory, forwards stdout to copyHandler, and
     * sends stderr both to otherStdout and to an in-memory copy used to recognise authentication
     * failures. Returns the raw exit code; the ScriptResult only goes to script.finish.
     */
    private int runCommand(@NotNull final List<String> cmd, @NotNull final Path directory, @NotNull final CopyHandler copyHandler, @NotNull final OutputStream otherStdout, @NotNull final InputStream stdin, @NotNull final Script script, @NotNull final Consumer<Map<String, String>> envEditor, @Nullable Flag cancel, @NotNull final OutputListener objListener) throws GitException {
        // The command is shown before anything can fail, so even runs that later throw are
        // reported to the listener.
        objListener.showExecutedCommand(directory, cmd);
        if (cancel != null) {
            // From here the Script's processed flag is used for stopping, not the caller's
            // original flag.
            cancel = script.process(cancel);
        }
        final Consumer<Map<String, String>> consumer = new Consumer<Map<String, String>>() {
            public void accept(final Map<String, String> env) {
                // The instance-wide environment is applied first, so the per-command editor can
                // still override any of its values.
                env.putAll(environment);
                envEditor.accept(env);
            }
        };
        // Checked before the run so that afterwards a lock left by this command can be told apart
        // from one that already existed.
        final Path indexLock = directory.resolve(".git/index.lock");
        final boolean regularFile = Files.isRegularFile(indexLock);
        // Stays failure_other unless changed below, so every exception path reports a failure to
        // the Script in the finally block.
        ScriptResult result = ScriptResult.failure_other;
        try {
            final ByteArrayOutputStream stderrSink = new ByteArrayOutputStream();
            if (regularFile) {
                final String message = PathUtils.getAbsolutePath(indexLock) + " already exists";
                GitExecutable.executableLog.warn(message);
                if (DebugFlags.isDebugMenuEnabled()) {
                    otherStdout.write(("error: norterex: " + message + "\n").getBytes(StandardCharsets.UTF_8));
                    otherStdout.flush();
                }
            }
            final CommandRunner commandRunner = new CommandRunner(cmd, this.executor);
            commandRunner.setDirectory(directory);
            commandRunner.setEnvironmentModifier(consumer);
            commandRunner.setStdoutSink(copyHandler);
            // The process's stderr goes to otherStdout through the tee and is also captured in
            // stderrSink for the pattern scan below.
            commandRunner.setStderrSink(new OutputStreamCopier(new TeeOutputStream(otherStdout, stderrSink)));
            commandRunner.setStdin(stdin);
            commandRunner.setProcessMonitor(script);
            commandRunner.setStopChecker(this.toCredentialProvider(cancel));
            final long currentTimeMillis = System.currentTimeMillis();
            final int exitCode = commandRunner.runAndGetExitCode();
            // The command text is built through a supplier only when the statistics logger needs
            // it.
            Stopwatch.logElapsed(currentTimeMillis, System.currentTimeMillis(), () -> String.join(" ", cmd), statisticsLog);
            // A finished Script is treated as a cancelled authentication and throws even when the
            // exit code is 0, because this check comes before the success check.
            final boolean cancelled = script.isFinished();
            // Exit codes 0 and 1 are normal outcomes and are not logged here.
            if (exitCode != 0 && exitCode != 1) {
                CommandRunner.log.info("Exit code is " + exitCode + " (cancelled=" + cancelled + ")");
            }
            if (cancelled) {
                throw new AuthCancelledException();
            }
            if (exitCode == 0) {
                result = ScriptResult.success;
                return exitCode;
            }
            // Lowercased so the lower-case patterns can match regardless of git's capitalisation.
            final String stderrText = stderrSink.toString(StandardCharsets.UTF_8).toLowerCase();
            // Recognize authentication failures from the first lines of the error output
            synchronized (GitExecutable.outputLock) {
                // At most 11 lines are scanned, since the loop stops once n passes 10.
                // authFailedPattern counts on any scanned line; the other four only on the first
                // two lines and never on a line matching the HTTP 500 pattern. Example: first line
                // "fatal: unable to access 'x': the requested url returned error: 403" marks
                // authentication failure, while the same line with error 500 leaves failure_other.
                int n = 0;
                for (final String line : StringUtils.split(stderrText, "\n", false)) {
                    if (GitExecutable.authFailedPattern.matcher(line).matches()) {
                        result = ScriptResult.failure_authentication;
                        break;
                    }
                    if (n <= 1 && !GitExecutable.serverErrorPattern.matcher(line).matches() && (GitExecutable.unableToAccessPattern.matcher(line).matches() || GitExecutable.repositoryNotFoundPattern.matcher(line).matches() || GitExecutable.invalidCredentialsPattern.matcher(line).matches() || GitExecutable.badCredentialsPattern.matcher(line).matches())) {
                        result = ScriptResult.failure_authentication;
                        break;
                    }
                    if (++n > 10) {
                        break;
                    }
                }
            }
            // With no error text the exit code is logged here as well, so a code above 1 is logged
            // twice.
            if (stderrText.isEmpty()) {
                CommandRunner.log.info("Exit code is " + exitCode);
            }
            return exitCode;
        } catch (AppException ex) {
            // Cancellation from the runner becomes the checked Cancellation; any other application
            // failure is wrapped as an ExecutableException.
            if (!(ex instanceof CancelledException)) {
                throw ExecutableException.wrap(ex);
            }
            throw new Cancellation(ex);
        } catch (IOException e) {
            throw new GitException(e);
        } finally {
            // Runs on success, failure and cancellation alike, so the Script always learns the
            // outcome.
            script.finish(result);
            // A lock still present after the run is logged with a stack trace. With the debug menu
            // on, a lock that was not there before throws from this finally block, which in Java
            // replaces the pending return value or exception; a lock that was already there is
            // only reported on otherStdout.
            if (Files.isRegularFile(indexLock)) {
                final String message = PathUtils.getAbsolutePath(indexLock) + " is still present after invoking command";
                GitExecutable.executableLog.warn(message + " " + cmd, new Exception());
                if (DebugFlags.isDebugMenuEnabled()) {
                    if (!regularFile) {
                        throw new GitException(message);
                    }
                    try {
                        otherStdout.write(("error: norterex: " + message + "\n").getBytes(StandardCharsets.UTF_8));
                        otherStdout.flush();
                    } catch (final IOException ex) {
                        GitExecutable.executableLog.error(ex);
                    }
                }
            }
        }
    }

    private Path getExecutableOrFail() throws ExecutableException {
        if (this.executablePath == null) {
            throw ExecutableException.notConfigured("git");
        }
        return this.executablePath;
    }

    private String fetchVersionString() throws Cancellation, ExecutableException {
        // A timeout of 0 means readVersionOutput installs no stop checker, so the call waits for
        // git to finish.
        return readVersionOutput(this.getExecutableOrFail(), this.executor, 0);
    }

    /**
     * Appends /opt/homebrew/bin only on macOS, when the property is on and the directory exists,
     * adding a path separator first if sb already holds entries.
     */
    private static void addHomebrewToPath(@NotNull final StringBuilder sb) {
        if (Platform2.isMacOs() && homebrewPathProp.getValueSynchronized()) {
            final String s = "/opt/homebrew/bin";
            if (!Files.isDirectory(Path.of("/opt/homebrew/bin", new String[0]))) {
                return;
            }
            if (sb.length() > 0) {
                sb.append(File.pathSeparator);
            }
            sb.append("/opt/homebrew/bin");
        }
    }

    @Nullable
    public static String buildPathEnv(@Nullable final Path path) {
        if (path == null) {
            return null;
        }
        final Path parent = path.getParent();
        if (parent == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(PathUtils.getAbsolutePath(parent));
        final Path parent2 = parent.getParent();
        if (parent2 != null && Platform2.isWindows()) {
            sb.insert(0, PathUtils.getAbsolutePath(parent2.resolve("mingw32/bin")) + File.pathSeparator + PathUtils.getAbsolutePath(parent2.resolve("mingw64/bin")) + File.pathSeparator + PathUtils.getAbsolutePath(parent2.resolve("usr/bin")) + File.pathSeparator);
        }
        addHomebrewToPath(sb);
        return sb.toString();
    }

    @NotNull
    public static Path homePath() {
        return Path.of(getDefaultHome(null), new String[0]);
    }

    @NotNull
    public static ConfigContext getConfig(@Nullable final Path path) {
        final PathConfigPair cachedConfig = GitExecutable.cachedGlobalConfig;
        if (cachedConfig != null && Objects.equals(cachedConfig.path, path)) {
            return Assertions.requireNotNull(cachedConfig.config);
        }
        Path systemConfig = null;
        if (path != null) {
            systemConfig = findSystemConfig(path);
        }
        final ConfigContext value = ConfigContext.of(getDefaultHome(null), systemConfig);
        GitExecutable.cachedGlobalConfig = new PathConfigPair(path, value);
        return value;
    }

    public static void setupEnvironment(@NotNull final Path path, @NotNull final Map<String, String> map) {
        // The configured home wins over the map's HOME, which in turn wins over the process-level
        // fallbacks in getDefaultHome.
        map.put("HOME", getDefaultHome(map.get("HOME")));
        // The system property decides; without it, GIT_EXEC_PATH is set only when the map does not
        // already contain one.
        if (SystemProperties.getBoolean("executable.setGitExecPath", map.get("GIT_EXEC_PATH") == null)) {
            final String absolutePath = PathUtils.getAbsolutePath(path);
            // && binds tighter than ||, so each platform has its own suffix test; lowercasing
            // makes the test ignore case. A match points GIT_EXEC_PATH at libexec/git-core
            // resolved as a sibling of the executable's bin directory, but only if that directory
            // exists.
            if (Platform2.isMacOs() && absolutePath.toLowerCase().endsWith(".app/contents/resources/git/bin/git") || Platform2.isLinux() && absolutePath.toLowerCase().endsWith("/git/bin/git")) {
                final Path gitCoreDir = PathUtils.resolveSibling(Paths.get(absolutePath, new String[0]).getParent(), "libexec/git-core");
                if (Files.isDirectory(gitCoreDir)) {
                    map.put("GIT_EXEC_PATH", PathUtils.getAbsolutePath(gitCoreDir));
                    GitExecutable.executableLog.info("GIT_EXEC_PATH=" + PathUtils.getAbsolutePath(gitCoreDir));
                } else {
                    GitExecutable.executableLog.error("Not setting GIT_EXEC_PATH because '" + PathUtils.getAbsolutePath(gitCoreDir) + "' is no directory.");
                }
            }
        }
        final StringBuilder sb = new StringBuilder();
        // Puts the executable's own directory on PATH only when the property is enabled.
        if (GitExecutable.pathPrependProp.getValueSynchronized()) {
            final Path parent = path.getParent();
            if (parent != null) {
                sb.append(parent.toString());
            } else {
                GitExecutable.executableLog.error("Invalid Git Executable " + path);
            }
        }
        addHomebrewToPath(sb);
        // PATH is changed only when there is something to add.
        if (sb.length() > 0) {
            final Pair pathWithEntry = FileUtils2.pathWithEntry(sb.toString(), map);
            map.put((String) pathWithEntry.first, (String) pathWithEntry.second);
        }
    }

    @Nullable
    public static String readCommitTemplate(@NotNull final Repository6 repository, @Nullable final Path path) {
        String template = StringUtils.trimToNull(repository.getConfig().getValue("commit", null, "template"));
        if (template == null) {
            return null;
        }
        // Only a leading "~/" is expanded, using the HOME git would see: the process environment
        // is copied and passed through setupEnvironment. Example: HOME "/home/u" and template
        // "~/t.txt" give "/home/u/t.txt".
        if (template.startsWith("~/")) {
            final HashMap<String, String> environment = new HashMap<String, String>(System.getenv());
            if (path != null) {
                setupEnvironment(path, environment);
            }
            String home = environment.get("HOME");
            if (home == null) {
                home = SystemProperties.userHome;
            }
            template = home + template.substring(1);
        }
        Path templatePath = PathUtils.toPathOrNull(template);
        if (templatePath == null) {
            GitExecutable.executableLog.warn("Invalid commit template file: " + template);
            return null;
        }
        // A relative template path is resolved against the repository's common directory, not the
        // working directory.
        if (!templatePath.isAbsolute()) {
            try {
                templatePath = PathUtils.resolveChild(repository.getCommonDir(), template);
            } catch (Exception ex) {
                GitExecutable.executableLog.warn("Commit message template '" + template + "' is no valid file name.");
                return null;
            }
        }
        if (!Files.exists(templatePath)) {
            GitExecutable.executableLog.warn("Commit template file does not exist: " + template);
            return null;
        }
        // UTF-8 is tried first; if that read throws, the file is opened again and read with the
        // platform default charset.
        try {
            final InputStream inputStream = Files.newInputStream(templatePath);
            try {
                return FileUtils2.readText(inputStream, "UTF-8");
            } finally {
                FileUtils2.closeQuietly(inputStream);
            }
        } catch (IOException ex) {
            try {
                final InputStream inputStream = Files.newInputStream(templatePath);
                try {
                    return FileUtils2.readTextDefault(inputStream);
                } finally {
                    FileUtils2.closeQuietly(inputStream);
                }
            } catch (FileNotFoundException fileNotFoundException) {
                GitExecutable.executableLog.warn("Commit message template " + PathUtils.getAbsolutePath(templatePath) + " does not exist.");
                return null;
            } catch (IOException ex2) {
                // The warning carries the exception from the first, UTF-8 attempt.
                GitExecutable.executableLog.warn("Could not read commit message template from " + PathUtils.getAbsolutePath(templatePath), ex);
                return null;
            }
        }
    }

    @Nullable
    public static String detectVersion(@Nullable final Path path, final Executor executor) {
        return detectVersion(path, executor, 0);
    }

    @Nullable
    public static String detectVersion(@Nullable final Path path, final Executor executor, final int n) {
        if (path == null) {
            return null;
        }
        try {
            return parseGitVersion(readVersionOutput(path, executor, n));
        } catch (ExecutableException | Cancellation ex) {
            GitExecutable.executableLog.warn("Failed to detect version for Git: " + path, ex);
            return null;
        }
    }

    @Nullable
    public static String detectLfsVersion(@Nullable final Path path, final Executor executor, final int n) {
        if (path == null) {
            return null;
        }
        try {
            return parseLfsVersion(readLfsVersionOutput(path, executor, n));
        } catch (ExecutableException | Cancellation ex) {
            GitExecutable.executableLog.warn("Failed to detect version for Git LFS: " + path, ex);
            return null;
        }
    }

    /**
     * Always true off Linux. On Linux it loads libcurl.so.4 through JNA, reads an int at offset 16
     * of the structure curl_version_info returns and compares it with a fixed threshold; any
     * failure to load or call the library yields false.
     */
    public static boolean isLibcurlNewEnough() {
        if (!Platform2.isLinux()) {
            return true;
        }
        try {
            final CurlLibrary curlLibrary = Native.load("libcurl.so.4", CurlLibrary.class);
            final int curlVersion = curlLibrary.curl_version_info(1).getInt(16L);
            Log.getLogger("git.test").info("libcurl version: " + Integer.toHexString(curlVersion));
            return curlVersion >= 473600;
        } catch (UnsatisfiedLinkError ex) {
            return false;
        } catch (Throwable ex) {
            return false;
        }
    }

    public static void clearVersionCache() {
        GitExecutable.versionCache.clear();
    }

    /**
     * A null version makes both this and isVersionAtLeast false, so it is neither less nor at
     * least.
     */
    public static boolean isVersionLess(@Nullable final String s, @NotNull final String s2) {
        return s != null && compareVersions(s, s2) < 0;
    }

    public static boolean isVersionAtLeast(@Nullable final String s, @NotNull final String s2) {
        return s != null && compareVersions(s, s2) >= 0;
    }

    @Nullable
    public static String getUserEmail(@Nullable final Path path) {
        final ConfigContext config = getConfig(path);
        try {
            return GitRepository.getSystemConfig(config).getValue("user", null, "email");
        } catch (Exception configException) {
            Log.getLogger("startup").error("error loading user config", configException);
            return null;
        }
    }

    /**
     * The three configs are chained: the system config is found relative to the super config, and
     * the user config is opened or created relative to the system config.
     */
    public static ConfigBundle loadConfigs(@NotNull final ConfigContext configContext) {
        final WritableConfig superConfig = WritableConfig.findRepository(configContext);
        final WritableConfig systemConfig = WritableConfig.findRelated(superConfig, configContext);
        return new ConfigBundle(superConfig, systemConfig, WritableConfig.openOrCreate(systemConfig, configContext));
    }

    // Compares dot-separated segments numerically, falling back to character comparison
    private static int compareVersions(@NotNull final String s, @NotNull final String s2) {
        int separator;
        for (int i = 0; i < s.length() || i < s2.length(); i = separator + 1) {
            separator = findVersionSeparator(s, i);
            final int separator2 = findVersionSeparator(s2, i);
            Integer compareInt = null;
            // A segment that exists in only one string skips this, since its separator lies before
            // i.
            if (separator >= i && separator2 >= i) {
                try {
                    compareInt = Comparators.compareInts(Integer.parseInt(s.substring(i, separator)), Integer.parseInt(s2.substring(i, separator2)));
                    if (compareInt != 0) {
                        return compareInt;
                    }
                } catch (NumberFormatException ex) {
                    GitExecutable.executableLog.error(ex.getMessage());
                }
            }
            if (compareInt == null) {
                for (int j = i; j < Math.min(separator, separator2); ++j) {
                    final Integer difference = s.charAt(j) - s2.charAt(j);
                    if (difference != 0) {
                        return difference;
                    }
                }
                // Different separator positions mean segments of different length, and the string
                // whose segment ends later counts as greater.
                if (separator != separator2) {
                    return Comparators.compareInts(separator, separator2);
                }
            }
        }
        return 0;
    }

    private static int findVersionSeparator(@NotNull final String s, final int n) {
        // 46 is the character code of '.'; without a further dot the segment runs to the end of
        // the string.
        final int index = s.indexOf(46, n);
        if (index < 0) {
            return s.length();
        }
        return index;
    }

    @NotNull
    private static String readVersionOutput(final Path path, final Executor executor, final int n) throws Cancellation, ExecutableException {
        if (!Files.isRegularFile(path)) {
            throw ExecutableException.notFound("git");
        }
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        try {
            final CommandRunner commandRunner = new CommandRunner(Arrays.asList(PathUtils.getAbsolutePath(path), "--version"), executor);
            commandRunner.setDirectory(path.getParent());
            commandRunner.setEnvironmentModifier(map -> setupCommandEnv(null, map, path));
            commandRunner.setStdout(stdout);
            if (n > 0) {
                commandRunner.setStopChecker(new TimeoutChecker(n));
            }
            commandRunner.runAndGetExitCode();
        } catch (AppException ex) {
            if (!(ex instanceof CancelledException)) {
                throw ExecutableException.wrap(ex);
            }
            throw new Cancellation(ex);
        }
        final String output = stdout.toString();
        GitExecutable.executableLog.info("Raw git --version output for '" + path + "': \"" + StringEscapes.escape(output, false) + "\"");
        return output.trim();
    }

    @NotNull
    private static String readLfsVersionOutput(final Path path, final Executor executor, final int n) throws Cancellation, ExecutableException {
        if (!Files.isRegularFile(path)) {
            throw ExecutableException.notFound("git");
        }
        final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
        try {
            final CommandRunner commandRunner = new CommandRunner(Arrays.asList(PathUtils.getAbsolutePath(path), "lfs", "--version"), executor);
            commandRunner.setDirectory(path.getParent());
            commandRunner.setEnvironmentModifier(map -> setupCommandEnv(null, map, path));
            commandRunner.setStdout(stdout);
            if (n > 0) {
                commandRunner.setStopChecker(new TimeoutChecker(n));
            }
            commandRunner.runAndGetExitCode();
        } catch (AppException ex) {
            if (!(ex instanceof CancelledException)) {
                throw ExecutableException.wrap(ex);
            }
            throw new Cancellation(ex);
        }
        final String output = stdout.toString();
        GitExecutable.executableLog.info("Raw git lfs --version output for '" + path + "': \"" + StringEscapes.escape(output, false) + "\"");
        return output.trim();
    }

    @Nullable
    private static String parseGitVersion(@NotNull final String s) {
        final String lowerCase = s.toLowerCase(Locale.ROOT);
        if (!lowerCase.contains("git")) {
            return null;
        }
        String version = null;
        for (final String token : StringUtils.split(lowerCase, " ", false)) {
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < token.length(); ++i) {
                final char c = token.charAt(i);
                if (c != '.' && !Character.isDigit(c)) {
                    break;
                }
                sb.append(c);
            }
            version = StringUtils.trimToNull(sb.toString());
            if (version != null) {
                if (version.endsWith(".")) {
                    version = version.substring(0, version.length() - 1);
                    return version;
                }
                return version;
            }
        }
        return version;
    }

    @Nullable
    private static String parseLfsVersion(@NotNull final String s) {
        final Matcher matcher = Pattern.compile("git-lfs/(\\d(\\.\\d)+) .+").matcher(s.toLowerCase(Locale.ROOT));
        if (!matcher.matches()) {
            return null;
        }
        if (matcher.groupCount() != 2) {
            return null;
        }
        return matcher.group(1);
    }

    /**
     * Order matters: Script inputs are applied first, then HOME, GIT_EXEC_PATH and PATH, and the
     * fixed values last, so those override anything the Script set.
     */
    private static void setupCommandEnv(@Nullable final Script script, final Map<String, String> map, @Nullable final Path path) {
        if (script != null) {
            script.setInputs(map);
        }
        if (path != null) {
            setupEnvironment(path, map);
        }
        // With "cat" as editor, git prints the message file instead of opening an interactive
        // editor, and GIT_TERMINAL_PROMPT=0 stops git from asking for credentials on a terminal.
        map.put("GIT_EDITOR", "cat");
        map.put("GIT_TERMINAL_PROMPT", "0");
        if (GitExecutable.traceEnabledProp.getValueSynchronized()) {
            map.put("GIT_TRACE", "1");
            map.put("GIT_TRACE2", "1");
        }
        String value;
        // Unset property: "C", or "en_US.UTF-8" when the existing LC_MESSAGES ends with ".UTF-8".
        // A property value of "-" becomes an empty string, and any other value is used as is.
        if ((value = GitExecutable.messagesLocaleProp.getValue()) == null) {
            final String s = "C";
            final String currentMessages = map.get("LC_MESSAGES");
            value = s;
            if (currentMessages != null) {
                value = s;
                if (currentMessages.endsWith(".UTF-8")) {
                    value = "en_US.UTF-8";
                }
            }
        } else if (value.equals("-")) {
            value = "";
        }
        map.put("LC_MESSAGES", value);
    }

    @NotNull
    private static Pattern compileCaseInsensitivePattern(final String str) {
        // Patterns are compiled without flags; the assertion keeps them lower case so they can
        // match the lowercased stderr.
        Assertions.assertTrue(str.equals(str.toLowerCase()));
        return Pattern.compile(str);
    }

    /**
     * The Script fills a map from config key to values; keys are sorted so the argument order is
     * stable, and each value becomes its own "-c key=value" pair. Example
     * {"b":["1"],"a":["x","y"]} adds -c a=x -c a=y -c b=1.
     */
    private static void addConfigArgs(final List<String> list, final Script script) {
        final Map<String, List<String>> configValues = new HashMap<String, List<String>>();
        script.setOutputs(configValues);
        final List<String> keys = new ArrayList<String>(configValues.keySet());
        Collections.sort(keys);
        for (final String key : keys) {
            for (final String str : configValues.get(key)) {
                list.add("-c");
                list.add(key + "=" + str);
            }
        }
    }

    private static boolean hasCygpath(@Nullable final Path path) {
        if (path == null) {
            return false;
        }
        final Path parent = path.getParent();
        return parent != null && Files.isRegularFile(parent.resolve("cygpath.exe"));
    }

    @NotNull
    private static String getDefaultHome(@Nullable final String s) {
        if (GitExecutable.defaultHome != null) {
            return GitExecutable.defaultHome;
        }
        if (s != null) {
            return s;
        }
        final String envHome = System.getenv("HOME");
        if (envHome != null) {
            return envHome;
        }
        if (!Platform2.isWindows()) {
            GitExecutable.executableLog.warn("HOME fallback to " + SystemProperties.userHome);
            return SystemProperties.userHome;
        }
        final String homeDrive = System.getenv("HOMEDRIVE");
        final String homePath = System.getenv("HOMEPATH");
        if (homeDrive != null && homePath != null && PathUtils.isDirectoryPath(homeDrive + homePath)) {
            return homeDrive + homePath;
        }
        final String userProfile = System.getenv("USERPROFILE");
        if (userProfile != null) {
            return userProfile;
        }
        GitExecutable.executableLog.warn("HOME fallback to " + SystemProperties.userHome);
        return SystemProperties.userHome;
    }

    @Nullable
    private static Path findSystemConfig(@Nullable final Path path) {
        if (path == null) {
            return null;
        }
        if (Platform2.isWindows()) {
            final Path installDir = parentOf(parentOf(path));
            if (installDir == null) {
                return null;
            }
            Path config = resolveEtcGitconfig(installDir.resolve("mingw32"));
            if (!Files.isRegularFile(config)) {
                config = resolveEtcGitconfig(installDir.resolve("mingw64"));
                if (!Files.isRegularFile(config)) {
                    final Path rootConfig = resolveEtcGitconfig(installDir);
                    if (Files.isRegularFile(rootConfig)) {
                        return rootConfig;
                    }
                }
            }
            return config;
        } else {
            if (Platform2.isMacOs()) {
                return resolveEtcGitconfig(parentOf(parentOf(path)));
            }
            final Path installDir = parentOf(parentOf(path));
            final Path etcConfig = resolveEtcGitconfig(installDir);
            if (etcConfig != null && Files.isRegularFile(etcConfig)) {
                return etcConfig;
            }
            final Path parentEtcConfig = resolveEtcGitconfig(parentOf(installDir));
            if (parentEtcConfig != null && Files.isRegularFile(parentEtcConfig)) {
                return parentEtcConfig;
            }
            return resolveEtcGitconfig(Paths.get("/", new String[0]));
        }
    }

    @Nullable
    private static Path parentOf(@Nullable final Path path) {
        if (path == null) {
            return null;
        }
        return path.getParent();
    }

    @Nullable
    private static Path resolveEtcGitconfig(@Nullable final Path path) {
        if (path == null) {
            return null;
        }
        return path.resolve("etc/gitconfig");
    }
}
