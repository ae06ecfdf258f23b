/*
 * Lets separate processes of the application find and talk to one running instance through a local
 * socket. startServer binds a free port, guards it with lock files next to the port file, writes
 * the port number into that file in the settings directory, and starts a CommandServer. Client
 * methods read the port back and send named commands such as open-frame, add-tool, ping or exit
 * through SocketUtils. A null from startServer means setup did not complete, for example because
 * another process already holds the locks.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import com.miratra.norterex.ExternalTool;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServerConnections {
    @NotNull
    public static Path getPostlockPath(@NotNull Path path) {
        // The lock file next to the port file that bindServerSocket takes only after the port
        // number has been written.
        Path result = PathUtils.resolveSiblingWithSuffix(path, ".postlock");
        return result;
    }

    public static boolean openFrame(@NotNull ExternalTool tool, @NotNull AppPaths paths) {
        TaskKind target = tool.getTarget();
        String label = tool.getLabel();
        String detail = tool.getDetail();

        try {
            // IOExceptions from reading the port file or from sending are printed and turned into
            // false.
            int serverPort = readServerPort(paths);
            // The command depends on the target. A log with a label sends log with the label and
            // detail (nulls become empty strings). A log without a label sends log-window only
            // when the flag is set. blame and deepGit need a label. Every other case falls through
            // to open-frame with the label or an empty string.
            if (target == TaskKind.log) {
                if (label != null) {
                    return SocketUtils.sendCommandOk(serverPort, "log", new String[]{StringUtils.nullToEmpty(
                            label), StringUtils.nullToEmpty(detail)
                    });
                }

                if (WorkingTreeIndexState.ENABLED) {
                    return SocketUtils.sendCommandOk(serverPort, "log-window");
                }
            } else {
                if (target == TaskKind.blame && label != null) {
                    return SocketUtils.sendCommandOk(serverPort, "blame", new String[]{StringUtils.nullToEmpty(label)});
                }

                if (target == TaskKind.deepGit && label != null) {
                    return SocketUtils.sendCommandOk(serverPort, "deepgit", new String[]{StringUtils.nullToEmpty(label)});
                }
            }

            return SocketUtils.sendCommandOk(serverPort, "open-frame", new String[]{StringUtils.nullToEmpty(label)});
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean addTools(List list, AppPaths paths) {
        try {
            // Every list element must be a String, or toArray into String[] throws
            // ArrayStoreException.
            return SocketUtils.sendCommandOk(readServerPort(paths), "add-tool", (String[]) list.toArray(new String[0]));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void exitServer(AppPaths paths) {
        try {
            // If the exit request fails with IOException, a ping is tried instead and any
            // exception from it is swallowed, so exitServer does not throw on that path.
            SocketUtils.request(readServerPort(paths), "exit", 0, new String[]{""});
        } catch (IOException e) {
            try {
                pingServer(paths);
            } catch (Exception ignored) {
            }
        }

    }

    public static Path getLockPath(AppPaths appPaths) {
        return getServerDirectory(appPaths).resolve("_lock_");
    }

    @Nullable
    public static CommandServer startServer(@NotNull AppPaths paths, @NotNull Executor executor) throws IOException {
        Logger2 logger = getLogger();
        Path path = getPortFilePath(paths);
        // bindServerSocket returns null when the prelock is held, the port file can't be written,
        // or the postlock is held.
        ServerSocketChannel socket = bindServerSocket(path);
        if (socket == null) {
            logger.warn("Couldn't create socket, probably another process is already running?");
            return null;
        } else {
            logger.info("Server is connected to " + socket.socket().getLocalPort() + ".");
            Path prelockPath = PathUtils.resolveSiblingWithSuffix(path, ".lock");
            (new LockFile(prelockPath)).lock(false);
            CommandServer server = new CommandServer(socket, executor, logger);
            server.start();
            return server;
        }
    }

    public static int readServerPort(AppPaths paths) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(getPortFilePath(paths))) {
            // Only the first line is parsed; for example, a file containing 4332 gives port 4332.
            // A missing file throws IOException.
            return Integer.parseInt(reader.readLine());
        }
    }

    public static Path getPortFilePath(AppPaths paths) {
        // On Windows the port file is resolved as a child of the server directory; every process
        // uses the same file.
        if (Platform2.isWindows()) {
            return PathUtils.resolveChild(getServerDirectory(paths), "port");
        } else {
            return getServerDirectory(paths).resolve("port");
        }
    }

    private static void pingServer(AppPaths paths) {
        try {
            SocketUtils.sendCommandOk(readServerPort(paths), "ping", new String[]{""});
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static Path getServerDirectory(AppPaths paths) {
        Path settingsDir = paths.getSettingsPath();
        if (!Files.isDirectory(settingsDir)) {
            // The settings directory is created on first use, and the assertion fails if creation
            // reports failure.
            Assertions.assertTrue(PathUtils.createDirectories(settingsDir));
        }

        return settingsDir;
    }

    @Nullable
    private static ServerSocketChannel bindServerSocket(Path portFilePath) throws IOException {
        ServerSocketChannel socket = SocketUtils.bindFreePort(4332);
        Path prelockPath = PathUtils.resolveSiblingWithSuffix(portFilePath, ".prelock");
        // The prelock decides which process becomes the server: if another process already holds
        // it, this one returns null before touching the port file.
        if (!(new LockFile(prelockPath)).lock(false)) {
            return null;
        }

        // The port is written as a single line, the format readServerPort parses; a write failure
        // is logged and gives null.
        try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(portFilePath))) {
            writer.println(socket.socket().getLocalPort());
        } catch (IOException e) {
            getLogger().error(e.getMessage(), e);
            return null;
        }

        // The postlock is taken only after the port file is complete, so its holder has a readable
        // port file.
        if (!(new LockFile(getPostlockPath(portFilePath))).lock(false)) {
            return null;
        } else {
            return socket;
        }
    }

    private static Logger2 getLogger() {
        return Log.getLogger("norterex.server");
    }
}
