/*
 * An interface for showing update results to the user: plain messages with an optional action,
 * download and update prompts, version, build and link notices, release info, and closing. It also
 * answers whether the installation is up to date and whether it is newer than a given version and
 * date. The message and prompt methods each take the UpdateSettings in use.
 */
package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UpdateNotifier {
    void showMessage(int type, @NotNull String title, @Nullable String text, @Nullable String message, @Nullable Runnable action, @NotNull UpdateSettings settings);

    void showDownloadPrompt(@NotNull String title, @NotNull String text, @NotNull String message, @NotNull String link, @Nullable String placeholder, @NotNull UpdateSettings settings);

    void showUpdatePrompt(@NotNull String version, @NotNull String outdated, @NotNull String message, @Nullable String link, @Nullable Channel updateLabels, @NotNull UpdateSettings settings);

    boolean isUpToDate();

    boolean isNewerThan(@NotNull String version, @NotNull Date date);

    void showVersionNotice(@NotNull String version, int revision);

    void showBuildNotice(@NotNull String version, @NotNull String build, int revision, boolean outdated, @Nullable URL url);

    void showReleaseInfo(@NotNull UpdateIssue notices, @NotNull String fresh, @NotNull String days);

    void showLinkNotice(@NotNull String version, @NotNull String build, int step, @Nullable URL url);

    void close();
}
