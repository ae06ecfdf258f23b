/*
 * Opens a mail composition through the xdg-email command: send assembles the arguments, and run
 * logs the command and launches the process. Subject, body and attachment arguments are added only
 * when non-empty, and the recipient always goes last.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinuxEmailSender {
    private static final Logger2 log = Log.getLogger("q.linux.commands");

    public static void send(
            @NotNull String to,
            @Nullable String subject,
            @Nullable String body,
            @Nullable Path attachment,
            @NotNull Executor executor) throws IOException {
        final List<String> cmd = new ArrayList<>();

        cmd.add("xdg-email");

        if (subject != null && subject.length() > 0) {
            cmd.add("--subject");
            cmd.add(subject);
        }

        if (body != null && body.length() > 0) {
            cmd.add("--body");
            cmd.add(body);
        }

        if (attachment != null && attachment.toString().length() > 0) {
            cmd.add("--attach");
            // With an absolute path, the launched command can resolve the attachment regardless of
            // its working directory.
            cmd.add(PathUtils.getAbsolutePath(attachment));
        }

        cmd.add(to);

        run(cmd, executor);
    }

    private static void run(
            @NotNull List<String> cmd,
            @NotNull Executor executor) throws IOException {

        log.info(formatCommand(cmd));

        final ProcessBuilder builder = new ProcessBuilder(cmd);

        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);

        // The started process is neither kept nor waited for, so send returns without knowing
        // whether the command succeeded. start throws IOException if the command cannot be
        // launched.
        builder.start();
    }

    /**
     * Puts each argument after the first on its own indented line: ["xdg-email", "x"] gives
     * "executing xdg-email\n  x".
     */
    private static String formatCommand(List<String> cmd) {
        final StringBuilder result = new StringBuilder();

        result.append("executing ");

        boolean first = true;

        for (final String value : cmd) {
            if (!first) {
                result.append("\n  ");
            }

            result.append(value);

            first = false;
        }

        return result.toString();
    }
}
