/*
 * Builds user-facing text about the JVM memory limit, pointing to a .vmoptions file in the
 * settings directory that is named after the lowercased author name.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class VmOptionsHelper {

    @NotNull
    public static Path getVmOptionsPath() {
        Path path = AppPaths.getSettingsDir().resolve(GitUser.getAuthorName().toLowerCase() + ".vmoptions");
        return path;
    }

    public static void appendVmOptionsHint(StringBuilder text) {
        text.append("edit ")
            .append(FileNames.toDisplayName(getVmOptionsPath()))
            .append(", increase the value of the -Xmx option, for example to -Xmx1024m (or add it if not yet existing)");
    }

    @NotNull
    public static String getRestartMessage() {

        final StringBuilder text = new StringBuilder();
        text.append("It is strongly recommended to restart ").append(GitUser.getAuthorEmail()).append(".");
        // With a maximum heap above 2,000,000,000 bytes only the restart sentence is returned. A 1
        // GB limit is below that, so it also gets the -Xmx hint.
        if (Runtime.getRuntime().maxMemory() > 2000 * 1000 * 1000) {
            String s = text.toString();
            return s;
        }
        text.append("\n\n");
        text.append("To increase the maximum memory limit ");
        appendVmOptionsHint(text);
        text.append(" and restart ").append(GitUser.getAuthorEmail()).append(".");
        String s = text.toString();
        return s;
    }
}
