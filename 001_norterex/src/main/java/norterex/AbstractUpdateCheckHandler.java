/*
 * Turns update-check events into user notifications. Each show method first rejects null required
 * arguments, then builds a notification or dialog and shows it. Some show it directly on the
 * caller's thread and some post the work through DisplayManager.asyncExec. The field currentTask
 * holds the notice for an ongoing download: showVersionNotice sets it, UpdateDownloadCompleteTask
 * replaces it when the download ends, and showReleaseInfo hides it. showBuildNotice is where a
 * finished download is handled: it may request a build URL, it may check that the install root is
 * writable, and it hands the outcome to UpdateDownloadCompleteTask.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractUpdateCheckHandler implements UpdateNotifier {
    private static final Logger2 log = Log.getLogger("sc.updateCheck");

    final NotificationHandler notificationSink;
    final AppRestarter console;
    /**
     * Optional. When set, showBuildNotice requests this prefix with the decimal build number
     * appended, so build 4210 appends "4210". When null, that request is skipped.
     */
    private final String downloadUrlPrefix;
    final UpdateCheckParams services;
    @NotNull
    final LicenseStatus versionInfo;

    /**
     * Notice for the current download. In the shown code it is assigned and read only inside tasks
     * posted through DisplayManager.asyncExec: the lambdas here and
     * UpdateDownloadCompleteTask.run.
     */
    Notification2 currentTask;

    /**
     * A null sink, restarter, params or version info causes an IllegalArgumentException whose
     * message gives the zero-based parameter position. For example, a null services reports
     * argument 3, because downloadUrlPrefix, which may be null, is at position 2.
     */
    protected AbstractUpdateCheckHandler(@NotNull NotificationHandler notificationSink, @NotNull AppRestarter console, @Nullable String downloadUrlPrefix, @NotNull UpdateCheckParams services, @NotNull LicenseStatus versionInfo) {
        if (notificationSink == null) {
            throwNotNull(0);
        }
        if (console == null) {
            throwNotNull(1);
        }
        if (services == null) {
            throwNotNull(2);
        }
        if (versionInfo == null) {
            throwNotNull(3);
        }
        this.notificationSink = notificationSink;
        this.console = console;
        this.downloadUrlPrefix = downloadUrlPrefix;
        this.services = services;
        this.versionInfo = versionInfo;
    }

    @Override
    public boolean isUpToDate() {
        // Always reports up to date. The method is not final, so subclasses can override it.
        return true;
    }

    @Override
    public final void showMessage(int version, @NotNull String title, @Nullable String message, @Nullable String details, @Nullable Runnable onDone, @NotNull UpdateSettings settings) {
        if (title == null) {
            throwNotNull(4);
        }
        if (settings == null) {
            throwNotNull(5);
        }
        // The notification id becomes update-check-version and the label is the version as text.
        // The notification is shown on the caller's thread.
        postNotification("version", String.valueOf(version), title, message, null, details, null, onDone, null);
    }

    @Override
    public final void showDownloadPrompt(@NotNull String version, @NotNull String title, @NotNull String message, @NotNull String footer, @Nullable String browserUrl, @NotNull UpdateSettings settings) {
        if (version == null) {
            throwNotNull(6);
        }
        if (title == null) {
            throwNotNull(7);
        }
        if (message == null) {
            throwNotNull(8);
        }
        if (footer == null) {
            throwNotNull(9);
        }
        if (settings == null) {
            throwNotNull(10);
        }
        // The id becomes update-check-major. The footer fills the snoozeIntervalStrategy slot and
        // 7 fills the linkIcon slot.
        postNotification("major", null, title, message, footer, browserUrl, null, null, 7);
    }

    @Override
    public final void showUpdatePrompt(@NotNull String version, @NotNull String title, @NotNull String message, @Nullable String details, @Nullable Channel channel, @NotNull UpdateSettings settings) {
        if (version == null) {
            throwNotNull(11);
        }
        if (title == null) {
            throwNotNull(12);
        }
        if (message == null) {
            throwNotNull(13);
        }
        if (settings == null) {
            throwNotNull(14);
        }
        // The version is part of the id, so version "2.1" yields update-check-info2.1 and each
        // version gets its own id. The value 1 fills the linkIcon slot.
        postNotification("info" + version, null, title, message, null, details, channel, null, 1);
    }

    @Override
    public final void showVersionNotice(@NotNull String version, int build) {
        if (version == null) {
            throwNotNull(15);
        }
        // currentTask is assigned inside the posted task, which is also where showReleaseInfo and
        // UpdateDownloadCompleteTask touch it. The start notice times out after 5.
        DisplayManager.asyncExec(() -> {
            currentTask = new UpdateFetchStartedNotice(this, "updateCheckFetchVersionStart", "update-fetch-" + version, "start", "Started downloading version " + describeVersion(version, build) + ".", Severity.INFO, null, true, notificationSink);
            currentTask.setTimeout(5);
            currentTask.show();
        });
    }

    @Override
    public final void showBuildNotice(@NotNull String version, @NotNull String fileName, int build, boolean applyAfterDownload, URL url) {
        if (version == null) {
            throwNotNull(16);
        }
        if (fileName == null) {
            throwNotNull(17);
        }
        if (downloadUrlPrefix != null) {
            // The request runs on the executor from services, so the caller does not wait for it.
            // An IOException is only logged as a warning and does not affect the rest of the
            // method.
            services.getExecutor().execute(() -> {
                try {
                    ProxySync proxySync = services.getClientFactory().createSync((ShellScope) null);
                    FileUtils2.openInputStream(ProxyConnector.openConnection(URI.create(downloadUrlPrefix + build).toURL(), services.getClientFactory(), proxySync));
                } catch (IOException exception) {
                    log.warn(exception.getMessage());
                }

            });
        }

        // Stays null unless applyAfterDownload is set and the install root fails the writability
        // check. A non-null failure makes UpdateDownloadCompleteTask show the error notice instead
        // of the success notice.
        DetailedIOException failure = null;
        if (applyAfterDownload) {
            try {
                InstallationUpdater.verifyWritable(BootloaderHelper.getInstallRoot(), GitUser.getAuthorName());
            } catch (DetailedIOException exception) {
                failure = exception;
            }
        }

        DisplayManager.asyncExec(new UpdateDownloadCompleteTask(this, failure, version, build, applyAfterDownload, url, fileName));
        // Runs right after the task is posted, whether or not the writability check failed.
        console.startTimers("The downloaded program update should be applied now.");
    }

    @Override
    public void showLinkNotice(@NotNull String version, @NotNull String fileName, int build, URL url) {
        if (version == null) {
            throwNotNull(18);
        }
        if (fileName == null) {
            throwNotNull(19);
        }
        // Same as showBuildNotice with applyAfterDownload forced to true, so the writability check
        // always runs.
        showBuildNotice(version, fileName, build, true, url);
    }

    @Override
    public final void showReleaseInfo(@NotNull UpdateIssue issue, @NotNull String message, @NotNull String details) {
        if (issue == null) {
            throwNotNull(20);
        }
        if (message == null) {
            throwNotNull(21);
        }
        if (details == null) {
            throwNotNull(22);
        }
        // Any current download notice is hidden first, before the issue is examined.
        DisplayManager.asyncExec(() -> {
            if (currentTask != null) {
                currentTask.setVisible(false);
            }

            // FETCH_DELAYED and the two local-build cases show nothing. A broken installation, or
            // one that could not be updated, gets a warning dialog through MessageDialogs. Every
            // other issue gets a warning notification with the id update-fetch-problem.
            if (issue != UpdateIssue.FETCH_DELAYED && issue != UpdateIssue.LOCAL_BUILD_MORE_RECENT && issue != UpdateIssue.LOCAL_BUILD_IDENTICAL) {
                if (issue != UpdateIssue.INSTALLATION_BROKEN && issue != UpdateIssue.INSTALLATION_COULD_NOT_BE_UPDATED) {
                    new MessageNotification(this, "update-fetch-problem", null, message, Severity.WARNING, null, true, notificationSink, details).show();
                } else {
                    MessageDialogs.showWarningLater("scNotificationUpdateCheckHandlerFetchProblem", UpdateTexts.checkNewVersionText(), message, details, true, DisplayManager.getPlatformHelper().getRootScope(), new ComponentKind[0]);
                }
            }
        });
    }

    @Override
    public final void close() {
        // Reports that no newer version was found, using an info notice with an empty handler that
        // times out after 3.
        Notification2 notification = new LatestVersionNotification(this, "", null, "No newer version found.", Severity.INFO, null, true, notificationSink);
        notification.setTimeout(3);
        notification.show();
    }

    @NotNull
    final String describeVersion(@NotNull String version, int build) {
        if (version == null) {
            throwNotNull(23);
        }
        // The build is appended only when the version equals the running version's description.
        // For example, version "5.0" with build 812 gives "5.0 (build 812)" on a match and plain
        // "5.0" otherwise.
        String description = version + (Objects.equals(version, versionInfo.getDescription2()) ? " (build " + build + ")" : "");
        if (description == null) {
            throwNotNull(24);
        }
        return description;
    }

    /**
     * Builds a DownloadNotification whose id is "update-check-" followed by kind, and shows it at
     * once. Every notification made here has INFO severity and the visibility flag set to true.
     */
    private void postNotification(@NotNull String kind, @Nullable String label, String title,
                                  @Nullable String description, @Nullable String snoozeIntervalStrategy,
                                  @Nullable String browserUrl, @Nullable Channel channel, @Nullable Runnable maxLabelLength,
                                  @Nullable Integer linkIcon) {
        if (kind == null) {
            throwNotNull(25);
        }

        final DownloadNotification notification = new DownloadNotification(this,
                "update-check-" + kind, label, title, Severity.INFO, null,
                true, this.notificationSink, description, snoozeIntervalStrategy,
                maxLabelLength, browserUrl, channel, linkIcon);

        notification.show();
    }

    private static void throwNotNull(int index) {
        String format;
        switch (index) {
            case 24:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
        }

        int argCount;
        switch (index) {
            case 24:
                argCount = 0;
                break;
            default:
                argCount = 1;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
            case 4:
            case 7:
            case 12:
            case 17:
            case 19:
            case 21:
                args[0] = "1";
                break;
            case 2:
            case 9:
                args[0] = "3";
                break;
            case 3:
                args[0] = "4";
                break;
            case 5:
            case 10:
            case 14:
                args[0] = "5";
                break;
            case 8:
            case 13:
            case 22:
                args[0] = "2";
                break;
            case 24:
                break;
            default:
                args[0] = "0";
        }

        String msg = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 24:
                exception = new IllegalStateException(msg);
                break;
            default:
                exception = new IllegalArgumentException(msg);
        }
        throw exception;
    }
}
