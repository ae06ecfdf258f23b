/*
 * Runs a file-based update flow in the per-user updates directory. scheduleFetch stores a
 * platform-suffixed URL and a randomized time in a schedule file. startFetch later downloads and
 * verifies the control file at that URL, and resumeFetch hands the stored copy to an
 * UpdateDownloader run on the executor. installUpgrade, recordFetchFailure, abortFetch and
 * clearFetchTask handle the end of a fetch: they move the control file into place, rewrite the
 * current version, or tear down the markers. Small marker files (schedule, fetch, fetching-N,
 * fetch-failures, fetch-upgrade, upgrade) carry state between calls and across restarts, and stale
 * or unreadable markers are deleted when met.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class loading (fetching) update-info and composing the upgrade.
 */

public class UpdateManager {
    /**
     * Static so the static helpers such as deleteQuietly can log failures too.
     */
    private static final Logger2 log = Log.getLogger("q.application.update");

    /** Whether to fetch the build update-checker found even if it is identical to the installed build */
    private static final boolean forceFetchSameBuild =
            SystemProperties.getBoolean("updateCheck.forceFetchSameBuild", false);

    /** Whether to apply an upgrade also if its build number is identical to the installed build */
    public static final boolean forceUpgradeToSameBuild =
            SystemProperties.getBoolean("updateCheck.forceUpgradeToSameBuild", false);

    /** Whether to remove update-repo files that are already present in the installation */
    private static final boolean cleanUpInstallationBuildSources =
            SystemProperties.getBoolean("updateCheck.cleanUpInstallationBuildSources", true);

    /**
     * Its getDownloadUrl value is the major name used to locate the installation's own update
     * directory, and its build number is the baseline every fetched or pending build is compared
     * with.
     */
    private final UpdateInfo installation;
    /**
     * Runs UpdateDownloader tasks and the delayed retry of startFetch, so neither runs on the
     * caller's thread.
     */
    private final Executor executor;
    /**
     * Given to UpdateManifest.readVerified whenever a control file is read for fetching or
     * upgrading; removeOldBuilds reads control files without it, needing only build numbers and
     * file lists.
     */
    private final ModPowPair verifier;

    /** The pending task, or {@code null} */
    @Nullable
    private UpdateDownloader fetchTask;

    /**
     * Creates the upgrade manager for the given installation.
     */
    public UpdateManager(@NotNull UpdateInfo installation,
                         @NotNull Executor executor,
                         @NotNull ModPowPair verifier) {
        this.installation = installation;
        this.executor = executor;
        this.verifier = verifier;
    }

    /**
     * Schedules a fetch by writing the schedule file.
     *
     * @param schedule the date and duration found in the info file
     */
    public synchronized void scheduleFetch(@NotNull ResourceInfo schedule) {
        // Failures are only logged, and the schedule file may then be missing, in which case a
        // later startFetch finds nothing configured.
        try {
            String majorName = this.installation.getDownloadUrl();

            // create dir
            Path installRoot = BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName);
            Files.createDirectories(installRoot);

            // create update-repo directory
            Files.createDirectories(BootloaderHelper.getRepoDir(GitUser.getAuthorName(), GitUser.getCommitterEmail()));

            // The schedule file has two lines, the suffixed URL and then the fetch time in epoch
            // millis; startFetch and resolveFetchTime read them back in that order.
            Path scheduleFile = getScheduleFile(majorName);
            // The stored URL carries the platform suffix, so a stored schedule counts as the same
            // only for this platform's URL.
            String keyUrl = UpdateManager.withPlatformSuffix(schedule.getUrl().toExternalForm());
            // With an existing schedule, the stored time is kept for the same URL and the earlier
            // time is taken for a different one, so rescheduling never moves the fetch later than
            // the stored time.
            long scheduled = computeFetchTime(schedule, keyUrl, scheduleFile);

            // Replaces any previous schedule content.
            writeLines(scheduleFile, keyUrl, String.valueOf(scheduled));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Starts fetching the upgrade, if possible.
     * If {@code fetchNow}, the scheduled date is ignored.
     *
     * @param fetchNow      whether to skip the scheduled date, if it exists
     * @param allowUpgrade  whether to allow updating the installation if necessary
     */
    public synchronized boolean startFetch(boolean fetchNow,
                                           boolean allowUpgrade,
                                           @NotNull UrlOpener urlOpener,
                                           @NotNull UpdateCheckListener listener,
                                           @Nullable ShellScope scope) {
        // Must run off the display thread because the control file may be downloaded synchronously
        // below.
        DisplayManager.checkNotSwtThread();

        // Unless forced, an interrupted fetch or a pending upgrade takes precedence over the
        // schedule; with fetchNow this is skipped, but resumeFetch still runs after a successful
        // download.
        if (!fetchNow && this.resumeFetch(listener, urlOpener)) {
            // already fetching
            log.info("Fetch resumed.");
            return true;
        }

        Path scheduleFile = getScheduleFile(this.installation.getDownloadUrl());
        // A missing schedule is not a failure, so true is returned with nothing started.
        if (!Files.isRegularFile(scheduleFile)) {
            log.info("No version configured for fetching.");
            return true;
        }

        // check date
        try {
            // readLines throws if either line is missing, which reaches the catch below and
            // deletes the malformed schedule.
            List<String> lines = readLines(scheduleFile, 2);
            URL url = URI.create(lines.getFirst()).toURL();

            if (!fetchNow) {
                // Example: scheduled 10,000 and now 4,000 re-enters this method after 6,000 ms
                // with fetchNow false; the schedule file stays in place for that retry.
                long scheduled = parseTime(lines.get(1));
                long now = System.currentTimeMillis();
                if (scheduled > now) {
                    // delay again
                    DelayedTask.startDelayed(scheduled - now, () -> {
                        // The timer callback only hands the retry to the executor, so the retry
                        // itself runs on an executor thread.
                        this.executor.execute(() -> this.startFetch(false, allowUpgrade, urlOpener, listener, scope));
                    });
                    return true;
                }
            }

            // Each false path of downloadUpgrade has already notified the listener; the schedule
            // is dropped so the same URL is not tried again.
            if (!this.downloadUpgrade(url, allowUpgrade, urlOpener, listener, scope)) {
                deleteQuietly(scheduleFile);
                return false;
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            deleteQuietly(scheduleFile);
            // An unknown host gets a reachability message; any other I/O error is passed on with
            // its message as details.
            String startProblem = e instanceof UnknownHostException ? "Could not reach server " + e.getMessage() + "."
                    : "Details: " + e.getMessage();
            listener.notifyIssue(UpdateIssue.FETCH_INITIALIZATION_FAILED, "Initializing upgrade failed.", startProblem);
            return false;
        }

        // The schedule is consumed, and resumeFetch picks up the fetch and fetching-N files just
        // written to start the downloader.
        deleteQuietly(scheduleFile);
        this.resumeFetch(listener, urlOpener);
        return true;
    }

    /**
     * Logs the state of the update files and removes builds older than the current one.
     */
    public synchronized void cleanUp(boolean forceCleanup) {
        String majorName = this.installation.getDownloadUrl();
        // Each flag in the log tells whether that marker file exists at this moment.
        log.info("Cleaning up old builds (fetch=" + Files.isRegularFile(getFetchFile(majorName)) + ";schedule=" + Files.isRegularFile(getScheduleFile(majorName))
                + ";fetchUpgrade=" + Files.isRegularFile(getFetchUpgradeFile()) + ";upgrade=" + Files.isRegularFile(getUpgradeFile()) + ")");
        // forceCleanup makes the update-repo scan run even when no old control file was deleted.
        removeOldBuilds(forceCleanup);
    }

    /**
     * Returns the pending upgrade cache-key, or {@code null}.
     */
    @Nullable
    public CacheKey getPendingUpgrade() {
        // Only this early exit leaves files untouched; every later null path deletes the upgrade
        // marker so it is not evaluated again.
        Path upgradeFile = getUpgradeFile();
        if (!Files.isRegularFile(upgradeFile)) {
            return null;
        }
        try {
            // readUpgradeInfo accepts both the four-line and the three-line marker layout.
            HeaderData header = this.readUpgradeInfo();
            String majorName = (String) header.a;
            String labelName = (String) header.b;
            Path installDir = BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName);

            int label = (Integer) header.c;
            boolean preferOwnMajor = (Boolean) header.d;

            // The control file is looked up in the target major's directory, where installUpgrade
            // stores it.
            Path controlFile = BootloaderHelper.getControlFile(installDir, label);
            if (!Files.isRegularFile(controlFile)) {
                log.error("Control file '" + controlFile + "' does not exist.");
                deleteQuietly(upgradeFile);
                return null;
            }

            // Any IOException while reading or verifying lands in the catch below and discards the
            // marker.
            UpdateManifest manifest = UpdateManager.readControlFile(controlFile, this.verifier);
            // The stored flag chooses whether the installed build is compared with the fetched
            // build or with the manifest's minimum required build, as in shouldUpgrade.
            if (shouldUpgrade(preferOwnMajor, label, manifest.getMinRequiredBuild(), majorName)) {
                return new CacheKey(labelName, label, manifest.getMajorDate());
            } else {
                deleteQuietly(upgradeFile);
            }
        } catch (IOException e) {
            log.warn(e.getMessage());
            deleteQuietly(upgradeFile);
        }
        return null;
    }

    /**
     * Deletes the upgrade info file immediately, if it exists.
     */
    public void discardUpgradeFile() {
        Path upgradeFile = getUpgradeFile();
        if (Files.isRegularFile(upgradeFile)) {
            deleteQuietly(upgradeFile);
        }
    }

    /**
     * Deletes the upgrade info.
     */
    public void discardUpgrade() {
        // Same effect as discardUpgradeFile, since deleteQuietly tolerates a missing file and logs
        // other failures.
        deleteQuietly(getUpgradeFile());
    }

    /**
     * Installs an already fetched update info file.
     */
    void installUpgrade(@NotNull Path fetchingFile,
                        @NotNull UpdateManifest manifest,
                        @NotNull UpdateCheckListener listener) {
        int label = manifest.getBuildNumber();
        String labelName = manifest.getVersionName();
        String majorName = manifest.getMajorName();

        // Control files are stored per major name of the fetched build, which can differ from the
        // installation's.
        Path installDir = BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName);
        String hint = "Your " + GitUser.getAuthorEmail() + " installation could not be updated.";
        String details = "If this problem persists after restarting, please completely uninstall " + GitUser.getAuthorEmail()
                + " and download and install the latest version from the website.";

        // copy control file
        try {
            // The fetching file is deleted only after the copy succeeds, so a failed copy leaves
            // it in place.
            FileUtils2.copyFileTo(fetchingFile, BootloaderHelper.getControlFile(installDir, label));
            Files.deleteIfExists(fetchingFile);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            listener.notifyIssue(UpdateIssue.INSTALLATION_COULD_NOT_BE_UPDATED, hint, details);
            return;
        }

        // delete the fetch files
        if (this.isUpgradeNeeded(manifest, false) || this.getPendingUpgrade() != null) {
            deleteQuietly(getFetchFile(majorName));
            deleteQuietly(getFetchFailuresFile(majorName));
            deleteQuietly(getFetchUpgradeFile());

            log.info("Upgrade to version " + labelName + " (build " + label + ") requires installation update.");
            listener.notifyUpdateAvailable(labelName, majorName, label, true);
            return;
        }

        // upgrade installation
        Path currentFile = BootloaderHelper.getCurrentDir(installDir);
        // The current version file is copied to a backup before it is rewritten; if there is no
        // current file, no backup is taken.
        Path backupFile = BootloaderHelper.getBackupDir(installDir);
        try {
            if (Files.isRegularFile(currentFile)) {
                FileUtils2.copyFileTo(currentFile, backupFile);
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            listener.notifyIssue(UpdateIssue.INSTALLATION_COULD_NOT_BE_UPDATED, hint, details);
            return;
        }
        try {
            BootloaderHelper.writeVersion(currentFile, label);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            // After a failed write the possibly incomplete current file is deleted instead of
            // being left in place.
            deleteQuietly(currentFile);
            listener.notifyIssue(UpdateIssue.INSTALLATION_COULD_NOT_BE_UPDATED, hint, details);
            return;
        }

        // delete the fetch files and the backup
        deleteQuietly(getFetchFile(majorName));
        deleteQuietly(getFetchFailuresFile(majorName));
        deleteQuietly(getFetchUpgradeFile());
        deleteQuietly(backupFile);

        log.info("Upgrade to version " + labelName + " (build " + label + ") successful.");
        // false tells the listener that no installation upgrade is required for this build.
        listener.notifyUpdateAvailable(labelName, majorName, label, false);
    }

    /**
     * Records a fetch failure and aborts the fetch if there were too many failures.
     */
    void recordFetchFailure(@NotNull Path fetchingFile,
                            @NotNull UpdateManifest manifest,
                            @NotNull String hint,
                            @NotNull UpdateCheckListener listener) {
        try {
            // Failures accumulate in a per-major file, one appended line per failure. The file
            // persists across restarts until abortFetch or installUpgrade deletes it.
            Path failuresFile = getFetchFailuresFile(this.installation.getDownloadUrl());
            PathUtils.createDirectoriesIfAbsent(failuresFile.getParent());
            try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(failuresFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                pw.println(manifest.getBuildNumber() + " (" + fetchingFile + "): " + hint);
            }

            // The whole file is reread to count failures, including ones recorded in earlier
            // sessions.
            List<String> lines = new ArrayList<>();
            try (BufferedReader br = Files.newBufferedReader(failuresFile)) {
                String line = br.readLine();
                while (line != null) {
                    lines.add(line);
                    line = br.readLine();
                }
            }
            // Up to three recorded failures only postpone the fetch. Example: with three older
            // lines, this append makes four, so all lines are logged and abortFetch runs.
            if (lines.size() <= 3) {
                listener.notifyIssue(UpdateIssue.FETCH_DELAYED, "Update has been postponed due to problems.", "The Update will be resumed later.");
                return;
            }
            log.error("Aborting due to too many failures:");
            for (String line : lines) {
                log.error("  " + line);
            }
        } catch (IOException e) {
            // A failure while recording or counting falls through to abortFetch, the same as too
            // many failures.
            log.error(e);
        }
        abortFetch(fetchingFile, listener);
    }

    /**
     * Aborts the fetch of a build.
     */
    void abortFetch(@NotNull Path fetchingFile,
                    @NotNull UpdateCheckListener listener) {
        // Removes the fetching file and every marker, including the upgrade marker, so neither
        // resumeFetch nor resumeUpgrade picks the build up again. The markers are resolved for the
        // installation's own major name.
        deleteQuietly(fetchingFile);
        deleteQuietly(getFetchFile(this.installation.getDownloadUrl()));
        deleteQuietly(getFetchFailuresFile(this.installation.getDownloadUrl()));
        deleteQuietly(getFetchUpgradeFile());
        deleteQuietly(getUpgradeFile());
        listener.notifyIssue(UpdateIssue.FETCH_ABORTED, "Update has been aborted.", "Try to restart " + GitUser.getAuthorEmail() + " and invoke Check for New Version again.");
    }

    /**
     * Clears the task reference.
     */
    void clearFetchTask(UpdateDownloader fetchTask) {
        synchronized (this) {
            // Clears the field only if it still holds the given task, so a task that resumeFetch
            // already replaced and cancelled cannot clear its successor.
            if (this.fetchTask == fetchTask) {
                this.fetchTask = null;
            }
        }
    }

    /**
     * Check whether an upgrade can be performed and issue a {@link VersionListener#notifyVersionUpgradeRequired} if so.
     *
     * @return whether an upgrade is needed
     */
    public boolean resumeUpgrade(@NotNull VersionListener versionListener) {
        // Unlike getPendingUpgrade, this also checks whether the installation can be upgraded and
        // notifies the listener.
        Path upgradeFile = getUpgradeFile();
        if (!Files.isRegularFile(upgradeFile)) {
            return false;  // nothing to do
        }

        log.info("Resuming upgrade for upgrade-file '" + upgradeFile + "'.");

        // read header
        String majorName;
        int label;
        boolean preferOwnMajor;
        try {
            // Any unreadable or malformed header deletes the marker and reports no upgrade.
            HeaderData header = this.readUpgradeInfo();
            majorName = (String) header.a;
            label = (Integer) header.c;
            preferOwnMajor = (Boolean) header.d;
        } catch (IOException | NumberFormatException e) {
            log.error(e.getMessage(), e);
            deleteQuietly(upgradeFile);
            return false;
        }

        // check control file
        Path fetchedFile = BootloaderHelper.getControlFile(BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName), label);
        if (!Files.isRegularFile(fetchedFile)) {
            log.error("Control file '" + fetchedFile + "' does not exist.");
            deleteQuietly(upgradeFile);
            return false;
        }

        // check available MajorName
        UpdateManifest manifest;
        try {
            manifest = readControlFile(fetchedFile, this.verifier);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            deleteQuietly(upgradeFile);
            return false;
        }

        // If no upgrade is needed, for example because the installation already reached the
        // required build, the marker is removed.
        if (!this.isUpgradeNeeded(manifest, preferOwnMajor)) {
            deleteQuietly(upgradeFile);  // don't ask again later
            return false;
        }

        // check whether the installation can be upgraded
        if (!BootloaderHelper.hasChecksums()) {
            log.error("An upgrade has been scheduled, but the installation can't be upgraded.");
            return false;
        }

        versionListener.notifyVersionUpgradeRequired(manifest.getVersionName(), majorName, manifest.getBuildNumber());
        return true;
    }

    /**
     * Computes the fetch time from the schedule and, if present, the time stored in the schedule-file.
     *
     * @param schedule     the info-file from the release repo
     * @param scheduleUrl      the URL of the latest update, with platform suffix
     * @param scheduleFile the file in the user directory
     */
    private long computeFetchTime(@NotNull ResourceInfo schedule,
                                  String scheduleUrl,
                                  Path scheduleFile) throws IOException {
        // The randomized time is always computed because resolveFetchTime needs it when the stored
        // URL differs.
        long scheduled = this.randomizedDelay(schedule);
        if (!Files.isRegularFile(scheduleFile)) {
            return scheduled;
        }
        return this.resolveFetchTime(scheduleUrl, scheduled, scheduleFile);
    }

    /**
     * Returns the scheduled time plus a random delay of up to the schedule's length in seconds.
     */
    private long randomizedDelay(@NotNull ResourceInfo schedule) {
        long scheduleTime = schedule.getLastModifiedMillis();
        int maxDelaySec = schedule.getLength();
        // Math.random lies in [0, 1), so the delay stays below length seconds. Example:
        // last-modified 1,000,000 and length 600 give a time between 1,000,000 and 1,599,999 ms.
        long delayMs = (int) (Math.random() * maxDelaySec * 1000);
        return scheduleTime + delayMs;
    }

    /**
     * Reconciles the scheduled time with the previous stored fetch time.
     * If the stored entry is for the same url, the stored time is kept.
     * Otherwise, the earlier of both times is taken.
     *
     * @param url           the summoned url
     * @param schedule      the scheduled time
     * @param scheduleFile  the schedule file
     */
    private long resolveFetchTime(String url, long schedule, Path scheduleFile) throws IOException {
        List<String> lines = readLines(scheduleFile, 2);
        // now holds the stored fetch time taken from the second line of the schedule file.
        long now = parseTime(lines.get(1));
        // Example: stored URL A at 5,000. Rescheduling A at 9,000 keeps 5,000; B at 3,000 gives
        // 3,000; B at 9,000 gives 5,000.
        if (Objects.equals(lines.getFirst(), url)) {
            return now;
        }
        return Math.min(now, schedule);
    }

    /**
     * Loads the control info of the upgrade indicated by the remote resource file
     * and stores it as fetching file if the upgrade is applicable.
     * Issues are reported to the listener.
     *
     * @return whether the control info has been stored
     */
    private boolean downloadUpgrade(@NotNull URL url,
                               boolean allowUpgrade,
                               @NotNull UrlOpener urlOpener,
                               @NotNull UpdateCheckListener listener,
                               @Nullable ShellScope scope) throws IOException {
        // get control file
        byte[] controlContent;
        try {
            // A cancellation becomes an IOException, which startFetch reports as an initialization
            // failure before deleting the schedule.
            controlContent = UpdateManager.fetchControlFile(urlOpener, url, scope);
        } catch (CancelledException4 e) {
            log.warn(e.getMessage(), e);
            throw new IOException("Update cancelled.");
        }

        // obtain MajorName/upgrade info
        UpdateManifest fetchedManifest = UpdateManifest.readVerified(new ByteArrayInputStream(controlContent), this.verifier);

        int fetchedLabel = fetchedManifest.getBuildNumber();
        int installLabel = this.installation.getBuildNumber();
        // Lower builds are always refused, and equal builds are refused unless forceFetchSameBuild
        // is set. Example: with installed 300, a fetched 300 is refused by default and a fetched
        // 299 in every case.
        if (fetchedManifest.getBuildNumber() <= installLabel) {
            if (fetchedManifest.getBuildNumber() < installLabel) {
                log.warn("Won't fetch obsolete build " + fetchedLabel + ".");
                listener.notifyIssue(UpdateIssue.LOCAL_BUILD_MORE_RECENT,
                                     "The latest update won't be fetched.",
                                     "The local build (" + installLabel + ") is more recent than the latest update (" + fetchedManifest.getBuildNumber() + ").");
                return false;
            }
            if (!UpdateManager.forceFetchSameBuild) {
                log.warn("Won't fetch identical build.");
                listener.notifyIssue(UpdateIssue.LOCAL_BUILD_IDENTICAL,
                                     "The latest update won't be fetched.",
                                     "The local build (" + installLabel + ") is identical to the latest update (" + fetchedManifest.getBuildNumber() + ").");
                return false;
            }
        }

        // Passing allowUpgrade and checksum availability as local makes the check compare with the
        // fetched build instead of the minimum required build.
        boolean upgradeInstallationNeeded = this.isUpgradeNeeded(fetchedManifest, allowUpgrade && BootloaderHelper.hasChecksums());
        String majorName = fetchedManifest.getMajorName();
        String labelName = fetchedManifest.getVersionName();

        // check date, major
        if (!listener.isCheckDue(majorName, fetchedManifest.getMajorDate())) {
            // listener.isCheckDue judges the fetched major name and date; false refuses the fetch.
            log.warn("Won't fetch " + fetchedLabel + " because the upgrade is not covered by the license.");
            listener.notifyIssue(UpdateIssue.UPDATE_NOT_COVERED_BY_LICENSE,
                                 "The upgrade to version " + majorName + " is not covered by your license.",
                                 "Please renew your license to upgrade to version " + majorName + ".");
            return false;
        }

        // A build needing an installation upgrade is refused if checksums are missing or the
        // listener is disabled.
        if (upgradeInstallationNeeded
                && (!BootloaderHelper.hasChecksums() || !listener.isEnabled())) {
            log.warn("Can't fetch " + fetchedLabel + " because it requires an installation upgrade.");
            listener.notifyIssue(UpdateIssue.UPGRADE_REQUIRED,
                                 "The upgrade to version " + labelName + " is not possible.",
                                 "Build " + fetchedLabel + " requires an upgrade of your installation at " + BootloaderHelper.getInstallRoot()
                                 + ".\n\nPlease download and install the new version manually.");
            return false;
        }

        // delete old upgrade
        deleteQuietly(getUpgradeFile());
        // Both upgrade markers from an earlier fetch are dropped before new ones may be written,
        // so no stale marker outlives this fetch.
        deleteQuietly(getFetchUpgradeFile());

        Path installDir = BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName);
        Path controlFile = BootloaderHelper.getControlFile(installDir, fetchedLabel);
        // Existing control or fetching files are only logged; the fetching file is overwritten
        // below.
        if (Files.isRegularFile(controlFile)) {
            log.warn("Control file '" + controlFile.toAbsolutePath() + "' already exists.");
        }

        Path fetchingFile = getFetchingFile(majorName, fetchedLabel);
        if (Files.isRegularFile(fetchingFile)) {
            log.warn("Fetching file '" + fetchingFile.toAbsolutePath() + "' already exists.");
        }

        // create root dir
        Files.createDirectories(installDir);

        // create update-repo directory
        Files.createDirectories(BootloaderHelper.getRepoDir(GitUser.getAuthorName(), GitUser.getCommitterEmail()));

        // store control file
        try (OutputStream os = Files.newOutputStream(fetchingFile)) {
            // Stores exactly the verified bytes, so resumeFetch can verify them again before
            // downloading.
            os.write(controlContent);
        }

        // fetch-upgrade records the target major so that resumeFetch looks for the fetch file in
        // that major's directory.
        if (upgradeInstallationNeeded) {
            // create a file as indication that an installation update is pending
            writeLines(getFetchUpgradeFile(), majorName);

            // The fourth line is allowUpgrade, which readUpgradeInfo reads back as the flag passed
            // to shouldUpgrade.
            writeLines(getUpgradeFile(),
                       majorName,
                       labelName,
                       String.valueOf(fetchedLabel),
                       String.valueOf(allowUpgrade));
        }

        // create a file indicating that an update is pending
        writeLines(getFetchFile(majorName), String.valueOf(fetchedLabel));

        // The fetch marker is written last, after the fetching file exists, so resumeFetch never
        // sees the marker without the data.
        return true;
    }

    /**
     * local chooses whether the installed build is compared with the fetched build or with the
     * minimum required build.
     */
    private boolean isUpgradeNeeded(UpdateManifest fetched, boolean local) {
        return this.shouldUpgrade(local, fetched.getBuildNumber(), fetched.getMinRequiredBuild(), fetched.getMajorName());
    }

    /**
     * Tells whether to upgrade to the {@code fetchedLabel}.
     *
     * @param local         whether to compare with the fetched build instead of the minimum required build
     * @param fetchedLabel  the fetched build to upgrade to
     * @param minLabel         the needed release necessary for the upgrade
     */
    private boolean shouldUpgrade(boolean local,
                                  int fetchedLabel,
                                  int minLabel,
                                  String majorName) {
        int localLabel = this.installation.getBuildNumber();
        // A different major always needs an upgrade, before any property is checked.
        if (!Objects.equals(majorName, this.installation.getDownloadUrl())) {
            return true;
        }
        // forceNormalUpdate turns off the same-major upgrade path and is read on each call, unlike
        // the static flags.
        if (SystemProperties.getBoolean("updateCheck.forceNormalUpdate", false)) {
            return false;
        }
        // Example: installed 200, minimum 150, fetched 250. With local false, 200 is compared with
        // 150 and the result is false; with local true, it is compared with 250 and the result is
        // true. With forceUpgradeToSameBuild, a target of 200 is also true.
        int targetLabel = local ? fetchedLabel : minLabel;
        return localLabel < targetLabel
                || UpdateManager.forceUpgradeToSameBuild && localLabel == targetLabel;
    }

    /**
     * Resumes the last fetch of an update, if it exists.
     * Does not start a new fetch if none was interrupted.
     *
     * @return whether a fetch is going on or an upgrade is pending
     */
    private boolean resumeFetch(@NotNull UpdateCheckListener listener, @NotNull UrlOpener urlOpener) {
        // Old builds are pruned on each resume, before the markers are read.
        removeOldBuilds(false);

        String majorName = this.installation.getDownloadUrl();
        Path fetchUpgradeFile = getFetchUpgradeFile();
        // A pending installation upgrade may target another major, and its marker redirects the
        // fetch-file lookup to that major's directory. An unreadable marker is deleted, and the
        // installation's own major is used.
        if (Files.isRegularFile(fetchUpgradeFile)) {
            try {
                majorName = readLines(fetchUpgradeFile, 1).getFirst();
            } catch (IOException e) {
                deleteQuietly(fetchUpgradeFile);
            }
        }

        Path updateRepoDir = BootloaderHelper.getRepoDir(GitUser.getAuthorName(), GitUser.getCommitterEmail());
        Path fetchFile = getFetchFile(majorName);

        // Without a fetch marker there is nothing to resume, so the fetch-upgrade marker is
        // dropped and any pending upgrade is reported instead.
        if (!Files.isRegularFile(fetchFile)) {
            deleteQuietly(fetchUpgradeFile);
            return this.resumeUpgrade(listener);
        }

        // read the build number from the fetch file
        int label;
        try {
            List<String> lines = readLines(fetchFile, 1);
            // The build number is parsed as a long and narrowed to int.
            label = (int) parseTime(lines.getFirst());
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            deleteQuietly(fetchFile);
            deleteQuietly(fetchUpgradeFile);
            return false;
        }

        Path fetchingFile = getFetchingFile(majorName, label);

        // Missing control data invalidates both markers.
        if (!Files.isRegularFile(fetchingFile)) {
            log.warn("Control file '" + fetchingFile + " does not exist.");
            deleteQuietly(fetchFile);
            deleteQuietly(fetchUpgradeFile);
            return false;
        }

        // check available MajorName
        UpdateManifest manifest;
        try {
            manifest = readControlFile(fetchingFile, this.verifier);
        } catch (IOException e) {
            // If the stored control file cannot be read, the markers are kept and false is
            // returned.
            log.error(e.getMessage(), e);
            FileUtils2.anyIndexedExists(fetchingFile, PathUtils.resolveSiblingWithSuffix(fetchingFile, "~"), 100);
            return false;
        }

        // The manifest must belong to the major the markers point to; otherwise both markers are
        // dropped.
        if (!Objects.equals(majorName, manifest.getMajorName())) {
            deleteQuietly(fetchFile);
            deleteQuietly(fetchUpgradeFile);
            return false;
        }

        UpdateDownloader oldFetchTask = null;
        // The task is checked and replaced under the lock, while the old task is cancelled after
        // the lock is released.
        synchronized (this) {
            if (this.fetchTask != null) {
                // A task already running for the same file means the fetch is active, so true is
                // returned without starting another.
                if (this.fetchTask.getInstallDir().equals(fetchingFile)) {
                    log.info("Fetch for '" + fetchingFile + "' is already in progress.");
                    return true;
                }
                oldFetchTask = this.fetchTask;
            }
            this.fetchTask = new UpdateDownloader(fetchingFile, updateRepoDir, manifest, this, listener, urlOpener);
        }

        if (oldFetchTask != null) {
            oldFetchTask.cancel();
        }

        String labelName = manifest.getVersionName();
        log.info("Fetch of version " + labelName + "(build " + label + ",major=" + majorName + ") controlled by " + fetchingFile + " started.");
        listener.notifyBuild(labelName, label);
        executor.execute(this.fetchTask);

        return true;
    }

    /**
     * The fetch marker holds one line, the build number being fetched.
     */
    private Path getFetchFile(String majorName) {
        return BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName).resolve("fetch");
    }

    /**
     * fetching-N holds the downloaded control file for build N until installUpgrade copies it to
     * that build's control file.
     */
    private Path getFetchingFile(String majorName, int buildNumber) {
        return BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName).resolve("fetching-" + buildNumber);
    }

    private Path getFetchFailuresFile(String majorName) {
        return BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName).resolve("fetch-failures");
    }

    private Path getScheduleFile(String majorName) {
        return BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), majorName).resolve("schedule");
    }

    /**
     * Both upgrade markers always live under the installation's own major, so they are found
     * before the target major is known.
     */
    private Path getFetchUpgradeFile() {
        return BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), this.installation.getDownloadUrl()).resolve("fetch-upgrade");
    }

    private Path getUpgradeFile() {
        return BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), this.installation.getDownloadUrl()).resolve("upgrade");
    }

    /**
     * Removes builds that are older than the current one.
     */
    private void removeOldBuilds(boolean forceCleanup) {
        log.debug("Cleaning up old builds.");
        Path installDir = BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), this.installation.getDownloadUrl());

        Integer curLabel;
        try {
            // With no readable current version there is no build to compare against, so nothing is
            // pruned.
            curLabel = BootloaderHelper.readCurrentVersion(installDir);
        } catch (IOException e) {
            log.warn(e.getMessage(), e);
            return;
        }
        log.debug("Current build number is " + curLabel);
        if (curLabel == null) {
            return;
        }

        int installLabel;
        try {
            // The installed build number decides which manifest's repo files may be replaced by
            // files already in the installation.
            installLabel = BootloaderHelper.readBuildInfo(BootloaderHelper.getInstallRoot()).getBuildNumber();
        } catch (IOException e) {
            log.warn("Could not read installation build number", e);
            return;
        }
        log.debug("Installation build number is " + installLabel);

        // remove the old control files, if any
        boolean done = false;
        try {
            // Only names starting with control are read, and any read error stops the method
            // before the repo scan.
            for (Path candidate : FileUtils2.listFilesQuietly(installDir)) {
                if (PathUtils.getName(candidate).startsWith("control")) {
                    int versionNumber;
                    try (InputStream is = Files.newInputStream(candidate)) {
                        versionNumber = UpdateManifest.read(is).getBuildNumber();
                    }
                    // Example: with current build 250, control files for 240 and 245 are deleted,
                    // while 250 and 260 are kept.
                    if (versionNumber < curLabel) {
                        Files.deleteIfExists(candidate);
                        done = true;
                    }
                }
            }
        } catch (IOException e) {
            log.warn(e.getMessage());
            return;
        }

        // When no control file was deleted, the repo scan runs only if forced.
        if (!done && !forceCleanup) {
            log.debug("No control files removed, nothing to clean up.");
            return;
        }

        log.info("Cleaning up unused update-repo files.");
        Path updateRepoDir = BootloaderHelper.getRepoDir(GitUser.getAuthorName(), GitUser.getCommitterEmail());

        // find referenced files
        Set<Path> referencedFiles = new HashSet<>();
        try {
            // Every directory under the updates directory except the repo itself is scanned as a
            // major directory whose control files reference repo files.
            for (Path dirCandidate : FileUtils2.listFilesQuietly(BootloaderHelper.getUpdatesDir(GitUser.getAuthorName(), GitUser.getCommitterEmail()))) {
                if (!dirCandidate.equals(updateRepoDir) && Files.isDirectory(dirCandidate)) {
                    // Sorting fixes the processing order, and with it which control file is logged
                    // first as referencing a repo file.
                    for (Path ucf : CollectionUtils.sortedNaturalCopy(FileUtils2.listFilesQuietly(dirCandidate))) {
                        if (PathUtils.getName(ucf).startsWith("control")) {
                            log.debug("Processing control file " + PathUtils.getName(ucf));
                            try (InputStream is = Files.newInputStream(ucf)) {
                                UpdateManifest manifest = UpdateManifest.read(is);

                                // Only the manifest for the installed build may release repo files
                                // that the installation already holds.
                                boolean removeRepoFiles = manifest.getBuildNumber() == installLabel;
                                for (UpdateFile file : manifest.getFilesSorted()) {
                                    String name = file.getRepoFileName();
                                    if (name == null) {
                                        continue;
                                    }
                                    Path remotePath = updateRepoDir.resolve(name);

                                    // files present in the installation with the same checksum are not needed anymore
                                    if (removeRepoFiles
                                            && Files.isRegularFile(remotePath)
                                            && UpdateManager.cleanUpInstallationBuildSources) {
                                        Path targetPath = FsPath.resolveInto(BootloaderHelper.getInstallRoot(), file.getPath());
                                        if (Files.isRegularFile(targetPath)
                                                && Objects.equals(BootloaderHelper.computeChecksum(targetPath), file.getChecksum())) {
                                            log.debug("  " + remotePath + " is present in installation and hence will be removed.");
                                            continue;
                                        }
                                    }

                                    if (referencedFiles.add(remotePath)) {
                                        log.debug("  " + remotePath + " is still referenced from " + ucf);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any read error returns before deletion, so a repo file referenced by an unreadable
            // manifest is never removed.
            log.warn(e.getMessage(), e);
            return;
        }

        // remove unused files from update-repo
        for (Path repoCandidate : FileUtils2.listFilesQuietly(updateRepoDir)) {
            if (!referencedFiles.contains(repoCandidate)) {
                try {
                    log.info("Removing unused update-repo file '" + repoCandidate + "'.");
                    Files.deleteIfExists(repoCandidate);
                } catch (IOException e) {
                    log.warn(e.getMessage());
                }
            }
        }
    }

    private HeaderData readUpgradeInfo() throws IOException {
        Path upgradeFile = getUpgradeFile();
        try {
            // Four-line layout: major name, version name, build, flag.
            List<String> lines = readLines(upgradeFile, 4);
            String majorName = lines.getFirst();
            String labelName = lines.get(1);
            int label = this.parseBuild(lines.get(2));
            boolean preferOwnMajor = Boolean.parseBoolean(lines.get(3));
            return new HeaderData(majorName, labelName, label, preferOwnMajor);
        } catch (IOException e) {
            // fall back to the format without the version name
            try {
                List<String> lines = readLines(upgradeFile, 3);
                String majorName = lines.getFirst();
                String labelName = majorName;
                int label = this.parseBuild(lines.get(1));
                boolean preferOwnMajor = Boolean.parseBoolean(lines.get(2));
                return new HeaderData(majorName, labelName, label, preferOwnMajor);
            } catch (IOException ignored) {
                throw e;
            }
        }
    }

    /**
     * Turning a bad number into an IOException lets the fallback in readUpgradeInfo and the
     * callers' IOException handlers cover it.
     */
    private int parseBuild(String line) throws IOException {
        try {
            return Integer.parseInt(line);
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
    }

    /**
     * Example: u becomes u-win on Windows, u-macos- followed by SystemProperties.osArch on macOS,
     * and u-gen elsewhere.
     */
    private static String withPlatformSuffix(@NotNull String url) {
        String platform;
        if (Platform2.isWindows()) {
            platform = "win";
        } else if (Platform2.isMacOs()) {
            platform = "macos-" + SystemProperties.osArch;
        } else {
            platform = "gen";
        }
        return url + '-' + platform;
    }

    /**
     * A missing file is not an error; other delete failures are logged and swallowed so that
     * cleanup sequences continue.
     */
    private static void deleteQuietly(Path file) {
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Also parses build numbers from the fetch marker; bad content becomes an IOException.
     */
    private static long parseTime(String val) throws IOException {
        try {
            return Long.parseLong(val);
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
    }

    private static UpdateManifest readControlFile(Path file, ModPowPair verifier) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return UpdateManifest.readVerified(in, verifier);
        }
    }

    /**
     * Buffers the whole control file in memory so the same bytes can be verified and then written
     * unchanged to the fetching file.
     */
    private static byte[] fetchControlFile(@NotNull UrlOpener urlOpener, @NotNull URL url, @Nullable ShellScope scope) throws IOException, CancelledException4 {
        log.info("Fetching control-file from " + url);
        ByteArrayOutputStream controlStream = new ByteArrayOutputStream();
        UpdateDownloader.download(url, controlStream, urlOpener, -1, ProgressSink.NONE, Flag.NONE, scope);
        return controlStream.toByteArray();
    }

    @NotNull
    private static List<String> readLines(Path file, int count) throws IOException {
        // Reads exactly count lines and ignores the rest; a shorter file throws, which callers
        // treat as a corrupt marker.
        try (BufferedReader bf = Files.newBufferedReader(file)) {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String line = bf.readLine();
                if (line == null) {
                    throw new IOException("No line found.");
                }
                lines.add(line);
            }
            return lines;
        }

    }

    private static void writeLines(@NotNull Path file, String... lines) throws IOException {
        // Truncates any existing file and writes one line per argument; readLines accepts any line
        // separator.
        try (PrintWriter pw = new PrintWriter(Files.newBufferedWriter(file))) {
            for (String line : lines) {
                pw.println(line);
            }
        }
    }
}
