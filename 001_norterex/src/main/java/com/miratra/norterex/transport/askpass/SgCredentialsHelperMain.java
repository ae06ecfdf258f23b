/*
 * Acts as a Git credential helper: it relays Git's key=value request on stdin to the running main
 * application over a local socket and writes the answer to stdout. runCredentialHelper checks for
 * a --credential argument, parses the request and calls initialize. initialize must come first,
 * because it sets the installation paths that logging, the lock file and the port lookup all read.
 * awaitMainPort launches the application if its lock is free and waits for it to publish its port.
 * The stdin fields then go out with the request, and the reply becomes username/password lines or
 * quit=1.
 */
package com.miratra.norterex.transport.askpass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppPaths;
import norterex.AppStartup;
import norterex.CacheKey;
import norterex.LogUtils;
import norterex.ClassUtils;
import norterex.FileLoggerFactory;
import norterex.GitUser;
import norterex.InjectorConfig;
import norterex.LockFile;
import norterex.Log;
import norterex.Logger2;
import norterex.NoOpLoggerFactory;
import norterex.NullablePair;
import norterex.PathUtils;
import norterex.Platform2;
import norterex.ServerConnections;
import norterex.NorteRexBuild;
import norterex.SocketUtils;
import norterex.StringUtils;
import norterex.SystemProperties;
import norterex.ThreadUtils;

public final class SgCredentialsHelperMain {

    /**
     * Set once by initialize; every later step resolves its paths from this field, so it is null
     * before that call.
     */
    private static AppPaths installation;

    public static void main(String[] args) throws IOException {
        runCredentialHelper(args);
    }

    public static boolean runCredentialHelper(String[] args) throws IOException {
        // Returns false when the call is not a credential call. For example, ["--credential=get",
        // "x"] passes, while a lone "--credential" fails because at least two arguments are
        // required.
        if (args.length < 2
                || (
                !args[0].equals("--credential")
                        && !args[0].startsWith("--credential=")
        )
        ) {
            return false;
        }

        final CredentialRequest request = CredentialRequest.parse(args);

        initialize(request.loggingEnabled);

        final Logger2 logger = Log.getLogger("credentials");
        try {
            final int port = awaitMainPort(logger);

            logger.info("Asking for password (args=" + Arrays.asList(args) + ")");

            final Map<String, String> input = readCredentialInput(logger);
            final List<NullablePair<String, String>> responseLines = buildResponse(request, input, port, logger);
            writeResponse(responseLines, logger);

            // Exits with code 0 on success. On an IOException the message is logged, a hint goes
            // to stderr, and true is still returned.
            System.exit(0);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            System.err.println("fatal: NorteRex's 'credential.helper' failed. " +
                    "Please enable 'norterex.injectorLogging' to investigate further.");
        }

        return true;
    }

    private static void initLogging(String filePrefix, boolean injectorSetting) throws IOException {
        // With the setting off, every logger is a no-op. With it on, each run logs to a new temp
        // file named by the prefix in the settings logs folder, or falls back to no-op logging if
        // the logger properties resource is missing.
        if (!injectorSetting) {
            Log.setFactory(new NoOpLoggerFactory());
        } else {
            final Path logsFolder = Objects.requireNonNull(PathUtils.toPathOrNull(PathUtils.getAbsolutePath(installation.getSettingsPath()))).resolve("logs");
            PathUtils.createDirectories(logsFolder);

            final Path logFile = Files.createTempFile(logsFolder, filePrefix, ".log");
            final URL configUrl = ClassUtils.resourceUrl(InjectorConfig.class, "/norterex/injector.logger.properties");
            Log.setFactory((configUrl != null) ? FileLoggerFactory.configure(configUrl, logFile) : new NoOpLoggerFactory());
        }
    }

    private static void writeResponse(@NotNull List<NullablePair<String, String>> responseLines, Logger2 logger) throws IOException {
        // Each pair holds the real stdout line and an optional loggable form. The real line is
        // logged only when no loggable form exists, as for quit=1.
        for (NullablePair<String, String> responseLine : responseLines) {
            String line = responseLine.first;
            final String lineToLog = responseLine.second;
            logger.info("stdout: " + (lineToLog != null ? lineToLog : line));
            System.out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @NotNull
    private static List<NullablePair<String, String>> buildResponse(@NotNull CredentialRequest request,
                                                                    @NotNull Map<String, String> input, int port, Logger2 logger) {
        final String protocol = input.get("protocol");
        final String host = input.get("host");
        final String path = input.get("path");
        final String username = input.get("username");

        // Values for NullablePair.second equal NullablePair.first, but in a loggable form
        final List<NullablePair<String, String>> lines = new ArrayList<>();

        try {
            final CacheKey result = requestCredentials(request, protocol, host, path, username, port, logger);
            // The reply triple is (ok flag, user, password). An ok reply that lacks either value
            // adds no lines, so nothing is printed. A non-ok reply tells Git to stop with quit=1.
            final boolean isOk = (Boolean) result.first;
            if (isOk) {
                final String realUsername = (String) result.second;
                final String realPassword = (String) result.third;
                if (realUsername != null && realPassword != null) {
                    // Log the username bytes to check for invisible characters
                    lines.add(new NullablePair<>("username=" + realUsername, "username=" + realUsername + " " + Arrays.toString(realUsername.getBytes(StandardCharsets.UTF_8))));
                    // Do not log the password
                    lines.add(new NullablePair<>("password=" + realPassword, "password=<set>"));
                }
            } else {
                lines.add(new NullablePair<>("quit=1", null));
            }
        } catch (SocketTimeoutException e) {
            logger.error("socket timed out, quitting Git operation");
            lines.add(new NullablePair<>("quit=1", null));
        } catch (ConnectException e) {
            logger.error("socket error " + e.toString());
            lines.add(new NullablePair<>("quit=1", null));
        } catch (Exception e) {
            logger.error(e);
            System.exit(2);
        }

        return lines;
    }

    @NotNull
    private static Map<String, String> readCredentialInput(Logger2 logger) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));

        final Map<String, String> map = new HashMap<>();

        String line = reader.readLine();
        // Reads until end of input. Only lines that split into two parts become entries, key
        // first, and a later duplicate key overwrites an earlier one.
        while (line != null) {
            // mask the password before logging
            final int indexOfPassword = line.indexOf("password=");
            if (indexOfPassword >= 0) {
                line = line.substring(0, indexOfPassword)  + "password=<set>";
            }
            // Lines mentioning username are also logged as UTF-8 bytes, which exposes invisible
            // characters.
            logger.info("stdin: " + line + ((line.contains("username")) ? " " + Arrays.toString(line.getBytes(StandardCharsets.UTF_8)) : ""));
            final List<String> pair = StringUtils.split(line, "=", false);
            if (pair.size() == 2) {
                map.put(pair.getFirst(), pair.get(1));
            }
            line = reader.readLine();
        }
        return map;
    }

    private static int awaitMainPort(Logger2 logger) throws IOException {
        final Path lockPath = ServerConnections.getLockPath(installation);

        final LockFile lockFile = new LockFile(lockPath);
        // Getting the lock means no instance holds it, so the lock is released and the application
        // is launched. If the lock is already held, startupTime stays -1 and any existing startup
        // marker satisfies the wait below.
        final boolean lockOk = lockFile.tryLockFile(false, false);

        final Path startupPath = installation.getSettingsPath().resolve("startup");

        long startupTime = -1;
        if (lockOk) {
            lockFile.unlock();
            logger.info("NorteRex not running. Starting NorteRex.");
            startupTime = lastModifiedMillis(startupPath);
            launchNorteRex();
            logger.info("NorteRex started.");
        }

        final Path postlockPath = ServerConnections.getPostlockPath(ServerConnections.getPortFilePath(installation));

        logger.info("Waiting for postlock to exist.");
        // Both waits poll every 100 ms with no time limit, so the helper blocks until the postlock
        // file and a new enough startup marker appear.
        while (!postlockPath.toFile().exists()) {
            logger.info(" ... waiting");
            ThreadUtils.sleepMillis(100);
        }

        // Wait until the startup marker is newer than the one seen before the launch
        logger.info("Waiting for startup marker to be written (minStartupMarkerTime=" + new Date(startupTime) + ")");
        // For example, a marker last modified at 1000 before the launch keeps this loop waiting
        // until its time exceeds 1000. An unread time of -1 lets any written marker end the wait.
        while (!startupPath.toFile().exists() || lastModifiedMillis(startupPath) <= startupTime) {
            logger.info(" ... waiting");
            ThreadUtils.sleepMillis(100);
        }

        final int mainPort = ServerConnections.readServerPort(installation);
        logger.info("Found main port %d.".formatted(mainPort));
        return mainPort;
    }

    private static long lastModifiedMillis(Path path) {
        // Any read failure, including a missing file, maps to -1, which the waits treat as older
        // than any written marker.
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return -1;
        }
    }

    private static void initialize(boolean injectorSetting) throws IOException {
        // Sets the property prefix and the Git identity before the installation paths are
        // resolved. After logging is ready, it records the app roots and class path.
        SystemProperties.setPrefix("norterex");

        GitUser.setIdentity("NorteRex", "NorteRex", "support@examplesoft.example", "sales@examplesoft.example", "examplesoft");
        installation = AppPaths.createFromName(NorteRexBuild.getInstance().getDownloadUrl(), AppPaths.getSettingsDir());

        initLogging("norterex-http", injectorSetting);

        final Logger2 AppStartup_log = Log.getLogger("norterex.system");

        AppStartup.logAppRoots(installation, AppStartup_log);

        LogUtils.logClassPath(SgCredentialsHelperMain.class.getClassLoader(), AppStartup_log);
    }

    private static void launchNorteRex() throws IOException {
        final ProcessBuilder b = new ProcessBuilder();

        final Path installDir = installation.getInstallDir();
        b.directory(installDir.toFile());

        // Each platform's launcher path is resolved relative to the install dir and started with
        // --background. The process is started but not waited for.
        if (Platform2.isWindows()) {
            final Path exePath = installDir.resolve("bin/norterex.exe");
            b.command(exePath.toFile().getAbsolutePath(), "--background");
        } else if (Platform2.isMacOs()) {
            final Path appPath = installDir.resolve("../MacOS/NorteRex");
            b.command(appPath.toFile().getAbsolutePath(), "--background");
        } else {
            final Path exePath = installDir.resolve("bin/norterex.sh");
            b.command(exePath.toFile().getAbsolutePath(), "--background");
        }

        b.start();
    }

    @NotNull
    private static CacheKey requestCredentials(@NotNull CredentialRequest request,
                                               @Nullable String protocol, @Nullable String host, @Nullable String path, @Nullable String username,
                                               int port,
                                               Logger2 logger) throws IOException {
        final List<String> params = new ArrayList<>();
        // The parameter order (id, silent flag, operation, then protocol, host, path, user name) must match what
        // the receiver expects; null fields are sent as empty strings.
        params.add(String.valueOf(request.pid));
        params.add(String.valueOf(request.silent));
        params.add(request.key);

        params.add(StringUtils.nullToEmpty(protocol));
        params.add(StringUtils.nullToEmpty(host));
        params.add(StringUtils.nullToEmpty(path));
        params.add(StringUtils.nullToEmpty(username));

        // A non-ok code gives (false, null, null). An ok reply with fewer than three entries gives
        // (true, null, null), which buildResponse turns into no output.
        final List<String> result = SocketUtils.request(port, "get-credentials-helper", 1, params.toArray(new String[0]));

        final String resultCode = result.getFirst();
        if (!"ok".equals(resultCode)) {
            logger.info("result != OK");
            return new CacheKey(Boolean.FALSE, null, null);
        }

        if (result.size() < 3) {
            return new CacheKey(Boolean.TRUE, null, null);
        }
        return new CacheKey(Boolean.TRUE, result.get(1), result.get(2));
    }
}
