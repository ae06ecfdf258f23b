/*
 * Acts as the SSH program Git runs, passing the connection request on to NorteRex over a local
 * socket. main optionally copies stdin, stdout and stderr into log files, then hands them to
 * runTunnel. runTunnel checks Git's arguments and writes a newline-separated header: the marker
 * "ssh", host, port, user, command, an env count with its "key = value" lines, then the id. It
 * then starts two daemon threads. ProcessStreamPump copies from the socket to Git and fills a
 * shared one-element exit-code array, while GitOutputCopier copies Git's input into the socket.
 * The process exits with that code.
 */
package com.miratra.norterex.transport.ssh;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import norterex.FileUtils2;
import norterex.InjectorConfig;
import norterex.Log;
import norterex.Logger2;
import norterex.SocketUtils;
import norterex.StringUtils;
import norterex.TeeInputStream;
import norterex.TeeOutputStream;

/**
 * Entry point Git runs as its SSH command; it forwards the connection request and the data streams
 * to NorteRex over a local socket.
 */
public final class SgSshMain extends InjectorConfig {
    public static void main(final String[] args) throws IOException {
        final int port = getPort();
        final long id = readIdProperty("norterex_intern_sshId");

        setupLogging("norterex-ssh");

        final Logger2 logger = Log.getLogger("norterex.ssh");

        try {
            InputStream in = System.in;
            OutputStream out = System.out;
            OutputStream err = System.err;

            final Path logDir = getLogDir();

            try {
                // With a log directory set, each stream is wrapped in a Tee stream that also
                // writes to its own new temp file, such as "norterex-ssh-in.*.log", so both
                // directions of the traffic are recorded.
                if (logDir != null) {
                    in = new TeeInputStream(in, Files.newOutputStream(FileUtils2.createTempFileIn("norterex-ssh-in.", ".log", logDir)));
                    out = new TeeOutputStream(out, Files.newOutputStream(FileUtils2.createTempFileIn("norterex-ssh-out.", ".log", logDir)));
                    err = new TeeOutputStream(err, Files.newOutputStream(FileUtils2.createTempFileIn("norterex-ssh-err.", ".log", logDir)));
                }

                // System.exit does not return, so the finally block below runs only if opening a
                // log file or runTunnel throws.
                System.exit(runTunnel(in, out, err, id, port, args, logger));
            } finally {
                FileUtils2.closeQuietly((Closeable) in);
                FileUtils2.closeQuietly(out);
                FileUtils2.closeQuietly(err);
            }

        } catch (final Exception e) {
            logger.error(e);
            // Any exception from setup or the tunnel is logged and ends the process with -1, the
            // same code used for bad arguments.
            System.exit(-1);
        }
    }

    /**
     * Returns the exit code NorteRex reports, 1 if none arrived, or -1 on bad arguments.
     */
    private static int runTunnel(
        final InputStream in,
        final OutputStream out,
        final OutputStream err,
        final long id,
        final int localPort,
        final String[] args,
        final Logger2 logger
    ) throws IOException {
        logger.debug("got the following parameters (id=" + id + "):");

        for (final String arg : args) {
            logger.debug(" " + arg);
        }

        // A null result means Git's arguments did not match the expected form, and parse warnings
        // go to the logger.
        final ConnectionArgs connection = ConnectionArgs.parse(args, (Consumer<String>) message -> logger.warn(message));

        if (connection == null) {
            return reportParseError("The internal SSH client has been invoked with unexpected arguments.", err, args, logger);
        }

        final String userAndHost = connection.host;
        final String command = connection.command;
        // With no port given, "22" is used and sent on as a string.
        final String port = connection.port != null ? connection.port : "22";

        // make sure that the port is valid
        try {
            // The number is parsed only to check it and is never sent. "abc" and "-1" both fail,
            // while there is no upper bound, so "99999" passes.
            final int p = Integer.parseInt(port);
            if (p < 0) {
                throw new NumberFormatException();
            }
        } catch (final NumberFormatException e) {
            return reportParseError("The port-part of the URL '" + port + "' can't be processed.", err, args, logger);
        }

        final int at = userAndHost.lastIndexOf('@');

        // This rejects a '@' in the last position. For "git@", at is 3 and the length is 4, and 3
        // > 2 gives an error. For "git@h", 3 > 3 is false, so it passes.
        if ((at >= 0) && (at > (userAndHost.length() - 2))) {
            return reportParseError("The host-part of the URL '" + userAndHost + "' can't be" + " processed. Seems like the hostname is missing?", err, args, logger);
        }

        // lastIndexOf splits at the final '@', so "a@b@host" gives user "a@b" and host "host".
        // Without any '@', the user is empty and the whole string is the host.
        final String user = (at >= 0) ? userAndHost.substring(0, at) : "";
        final String host = (at >= 0) ? userAndHost.substring(at + 1) : userAndHost;

        // Each field goes out as one line of the header, so an embedded newline would shift every
        // field after it. Newlines are therefore refused here and in the command.
        if (StringUtils.containsChar(port, '\n') || StringUtils.containsChar(user, '\n') || StringUtils.containsChar(host, '\n')) {
            return reportParseError("The URL contains a \\n which is not allowed.", err, args, logger);
        }

        if (StringUtils.containsChar(command, '\n')) {
            return reportParseError("The SSH command contains a \\n which is not allowed.", err, args, logger);
        }

        final String processedUser = StringUtils.unwrapChar(user, '\'');

        final Map env = collectEnvironment(connection, logger);

        logger.debug("using port " + localPort + " to communicate with NorteRex");

        final Socket socket = SocketUtils.connect(localPort);
        // Closing a socket's output stream closes the socket too, so leaving this block ends the
        // connection.
        try (final OutputStream outputStream = socket.getOutputStream()) {
            // write out information about the ssh connection:
            SocketUtils.writeLine("ssh", outputStream);
            SocketUtils.writeLine(host, outputStream);
            SocketUtils.writeLine(port, outputStream);
            SocketUtils.writeLine(processedUser, outputStream);
            SocketUtils.writeLine(command, outputStream);

            // The count comes before the entries so the reader knows how many "key = value" lines
            // follow before the id line.
            SocketUtils.writeLine(String.valueOf(env.size()), outputStream);
            for (final Object o : env.entrySet()) {
                final Map.Entry entry = (Map.Entry) o;
                SocketUtils.writeLine((String) entry.getKey() + " = " + (String) entry.getValue(), outputStream);
            }

            SocketUtils.writeLine(String.valueOf(id), outputStream);

            // The whole header is flushed before the copier threads start, so it reaches NorteRex
            // ahead of any data from Git.
            outputStream.flush();

            logger.debug("sent ssh connection information to NorteRex");

            // transfer data between NorteRex and Git:
            final Integer[] exitCodeHolder = new Integer[1];
            // The pump gets the one-element array to store NorteRex's exit code in, and it is read
            // only after the join below.
            final Thread norteRexToGit = new ProcessStreamPump("NorteRex-to-git", socket, out, err, logger, exitCodeHolder);
            // Both threads are daemons so they cannot keep the JVM alive. The git-to-NorteRex
            // thread may still be blocked reading stdin when the process ends.
            norteRexToGit.setDaemon(true);
            norteRexToGit.start();

            final Thread gitToNorteRex = new GitOutputCopier("git-to-NorteRex", in, outputStream, logger, socket);
            gitToNorteRex.setDaemon(true);
            gitToNorteRex.start();

            logger.debug("waiting for NorteRex-to-git-thread to finish");
            try {
                // Only the NorteRex-to-git thread is waited for. Its end, not Git's, decides when
                // the tunnel returns.
                norteRexToGit.join();
            } catch (final InterruptedException e) {
                logger.error(e);
            }

            // A null holder means NorteRex closed the link without sending an exit code, which
            // counts as failure (1).
            final int exitCode = (exitCodeHolder[0] != null) ? exitCodeHolder[0] : 1;
            logger.debug("return code: " + exitCode);

            return exitCode;
        } finally {
            // close the socket explicitly
            try {
                socket.close();
            } catch (final IOException e) {
                logger.warn("could not close socket", e);
            }
        }
    }

    @NotNull
    private static Map collectEnvironment(final ConnectionArgs connection, final Logger2 logger) {
        // Builds the variables to forward from connection.env. A non-null value is sent as given,
        // and a null value is filled in from this process's environment. If TERM maps to null and
        // TERM is unset here, the entry is skipped with a warning instead of being sent.
        Map env = new HashMap();
        for (final Object o : connection.env.entrySet()) {
            final Map.Entry entry = (Map.Entry) o;
            final String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value == null) {
                value = System.getenv(key);
                if (value == null) {
                    logger.warn("Should send env-var " + key + ", but it's not set");
                    continue;
                }
            }
            env.put(key, value);
        }
        return env;
    }

    /**
     * Writes Git's arguments, joined by single spaces inside quotes, and then the message to Git's
     * stderr. The writer is flushed but not closed, so err stays open for main to close.
     */
    private static int reportParseError(
        final String message,
        final OutputStream err,
        final String[] args,
        final Logger2 logger
    ) {
        logger.error(message);

        final PrintWriter writer = new PrintWriter(new OutputStreamWriter(err));

        writer.print("The SSH parameters received from Git could not be processed: '");
        boolean written = false;
        for (final String arg : args) {
            if (written) {
                writer.print(" ");
            }
            writer.print(arg);
            written = true;
        }

        writer.print("'");
        writer.println();
        writer.println("Error message: " + message);
        writer.flush();

        // -1 marks an argument error, distinct from the 1 used when NorteRex sends no exit code.
        return -1;
    }
}
