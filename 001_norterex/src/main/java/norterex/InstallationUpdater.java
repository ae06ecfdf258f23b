/*
 * Drives an in-place upgrade of the installed application by staging an external updater process
 * in an updater directory and reading its results back later. applyUpdate checks the install,
 * reads the current build and the new control file, clears and recreates the updater directory,
 * and copies a runtime and libraries into it. It then writes marker, semaphore and failure files
 * and hands the launch to a per-platform PlatformStrategy on the executor while the calling thread
 * waits on a latch. finishPreviousUpdate, recordUpdateResult and consumeElevationCheck later read
 * and clear those sy- files, so their names are shared between the staging and the reconciling
 * code.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executor;

import com.miratra.norterex.NorteRexUpdater;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstallationUpdater {
  private final static Logger2        log                     = Log.getLogger("sc.updateCheck");

  public final static String          installationUpdateTitle = GitUser.getAuthorEmail() + " Installation Update";

  /**
   * Lower-cased name prefix; cleanUpOldFiles deletes any regular file in the updater directory
   * whose name starts with it.
   */
  static final String                 updaterNamePrefix       = GitUser.getAuthorName().toLowerCase() + "-updater";

  /**
   * When true, the launch worker in applyUpdate sleeps an hour instead of five seconds after a
   * launch, and confirmExecution asks before running a command; defaults to on for debug builds.
   */
  private static final boolean        confirmBeforeExec       = SystemProperties.getBoolean("installation.update.showConfirmationBeforeExec", DebugFlags.isDebugBuild);
  /**
   * Controls whether buildUpdaterArguments appends this process's id as the final argument.
   */
  private static final boolean        includeProcessId        = SystemProperties.getBoolean("installation.update.includeProcessId", true);
  /**
   * Makes isElevationRequired return true without probing the file system.
   */
  private static final boolean        forceElevation          = SystemProperties.getBoolean("installation.update.forceElevation", false);
  /**
   * Trimmed to null when blank; when set, performUpdate updates this directory instead of the one
   * passed in.
   */
  private static final String         customPath              = StringUtils.trimToNull(SystemProperties.getString("installation.update.customPath", null));
  /**
   * Optional override read by getWorkingDirectory; when unset the user configuration directory is
   * used.
   */
  private static final String         workingArea             = SystemProperties.getString("installation.update.workingArea", null);
  static final String                 windowsUpdaterExecutable = SystemProperties.getString("installation.windows.updaterExecutable", null);


  /**
   * Reconciles results left in updaterDir. It returns null when the directory is missing or holds
   * neither result marker, Boolean.FALSE when sy-failed was found, and Boolean.TRUE when only
   * sy-success was found. Failure files are reported before cleanUpOldFiles runs, because that
   * cleanup deletes every sy- file and would drop them unreported.
   */
  @Nullable
  public static Boolean finishPreviousUpdate(Path logTarget, Path updaterDir) {
    if (!Files.isDirectory(updaterDir)) {
      return null;
    }
    processFailureFiles(updaterDir);
    Path logFile = updaterDir.resolve("sy-log.txt");
    if (!Files.isRegularFile(logFile)) {
      // Falls back to the rolled-over log name when the plain one is missing; a failed copy is
      // only logged, so the result is still returned.
      logFile = updaterDir.resolve("sy-log.txt.0");
    }
    if (Files.isRegularFile(logFile)) {
      try {
        FileUtils2.copyFileTo(logFile, logTarget);
      }
      catch (IOException e) {
        AppInfo.getLogger().warn(e.getMessage(), e);
      }
    }
    return cleanUpOldFiles(updaterDir);
  }

  public static Path updaterDirectory(Path dataDirectory) {
    return dataDirectory.resolve("updater");
  }

  /**
   * Writes a report in the form processFailureFiles looks for: the sy-failure- prefix matches its
   * filter, and carriage returns and newlines become spaces so the header stays on one line. The
   * UPDATER2 tag keeps the report from being marked unknown. Returns null, after logging, if the
   * file cannot be created or written.
   */
  @Nullable
  public static Path writeFailureFile(@NotNull String message, @NotNull Path updaterDir, @Nullable Throwable t) {
    try {
      Path failureFile = Files.createTempFile(updaterDir, "sy-failure-", "");
      try (Writer w = PathUtils.openWriter(failureFile)) {
        w.write("UPDATER2: " + message.replace('\r', '\n').replace('\n', ' ') + "; build=" + AppInfo.getPort() + "\n");
        BugReporter.writeStackTrace(new DetailedIOException(message, message, "", t, false, true), w, null);
      }
      return failureFile;
    }
    catch (IOException e) {
      AppInfo.getLogger().error(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Applies owner and group to path and, for a directory, to every file listed beneath it. With
   * isBackup false the first failing file aborts with its IOException, leaving the files handled
   * before it changed; with isBackup true each failure is logged and the loop goes on.
   */
  public static void setOwnership(Path path, final UserPrincipal targetUser, final GroupPrincipal targetGroup, boolean isBackup) throws IOException {
    AppInfo.getLogger().info("Setting owner=" + targetUser.getName() + " and group=" + targetGroup.getName() + " to " + path);

    List<Path> files = new ArrayList<>();
    files.add(path);
    if (Files.isDirectory(path)) {
      files.addAll(FileUtils2.listFilesNormalizedRecursive(path));
    }
    for (Path file : files) {
      AppInfo.getLogger().info(" to file '" + file + "'");

      try {
        PosixFileAttributeView attrView = Files.getFileAttributeView(file, PosixFileAttributeView.class);
        attrView.setOwner(targetUser);
        attrView.setGroup(targetGroup);
      }
      catch (IOException ex) {
        if (!isBackup) {
          throw ex;
        }
        AppInfo.getLogger().warn(ex.getMessage());
      }
    }
  }

  /**
   * Replaces the sy-failed marker that ensureUpdaterDirectory writes before each launch with
   * sy-success, so a later cleanUpOldFiles returns TRUE. Does nothing when the directory is
   * absent.
   */
  public static void recordUpdateResult(final Path updaterDir) throws IOException {
    if (!Files.isDirectory(updaterDir)) {
      return;
    }
    Files.deleteIfExists(updaterDir.resolve("sy-failed"));
    PathUtils.createNewFile(updaterDir.resolve("sy-success"));
  }

  /**
   * True only when the sy-check-elevation marker exists under the updater directory of installDir;
   * the marker is deleted, so a second call returns false.
   */
  public static boolean consumeElevationCheck(final Path installDir) throws IOException {
    final Path marker = updaterDirectory(installDir).resolve("sy-check-elevation");
    boolean isRequired = Files.isRegularFile(marker);
    if (isRequired) {
      Files.deleteIfExists(marker);
    }
    return isRequired;
  }

  /**
   * Same check as checkInstallationWritable, but a failure also goes through reportFailure before
   * being rethrown.
   */
  public static void verifyWritable(@NotNull Path updaterDir, @NotNull final String targetAppName) throws DetailedIOException {
    try {
      checkInstallationWritable(updaterDir, targetAppName);
    } catch (DetailedIOException e) {
      reportFailure(e);
      throw e;
    }
  }

  /**
   * Unreported form of the read-only check; applyUpdate uses it because performUpdate already
   * reports the DetailedIOExceptions that escape it.
   */
  public static void checkInstallationWritable(@NotNull Path updaterDir, @NotNull final String targetAppName) throws DetailedIOException {
    failIfReadOnly(updaterDir, targetAppName);
  }

  /**
   * Returns the updater's working area: the configured {@link #workingArea}, or else the user configuration directory.
   *
   * @return updater data directory
   */
  @NotNull
  public static Path getWorkingDirectory() {
    Path path = PathUtils.toPathOrNull(workingArea);
    if (path != null) return path;

    return BootloaderHelper.getUserConfigDir(GitUser.getAuthorName(), GitUser.getCommitterEmail());
  }

  /**
   * Runs the blocking launch step in applyUpdate and is also passed to ProgressDialog and to
   * platformStrategy.installJre.
   */
  private final Executor         executor;
  private final PlatformStrategy platformStrategy;

  public InstallationUpdater(@NotNull Executor executor) {
    this.executor = executor;
    // Windows and macOS each get their own strategy; every other system uses the default one,
    // chosen once per instance.
    if (Platform2.isWindows()) {
      platformStrategy = new WindowsPlatformStrategy();
    }
    else if (Platform2.isMacOs()) {
      platformStrategy = new MacPlatformStrategy();
    }
    else {
      platformStrategy = new DefaultPlatformStrategy();
    }
  }

  /**
   * @param installDir Installation directory to work on.
   * @param newBuildNumber Build number to update to.
   * @param newMajorVersion major version
   * @param text Displays information on the current process.
   */
  public void performUpdate(@NotNull final Path installDir, final int newBuildNumber, final String newMajorVersion, @NotNull TextSink text)
    throws DetailedIOException
  {
    // Must stay off the UI thread, because applyUpdate blocks on a latch until the launch worker
    // finishes.
    DisplayManager.checkNotSwtThread();

    // The customPath property redirects the whole update to another directory.
    final Path localDir = customPath != null ? Paths.get(customPath) : installDir;
    try {
      applyUpdate(localDir, newBuildNumber, newMajorVersion, text);
    }
    catch (UpdateCancelledException e) {
      throw e;
    }
    catch (DetailedIOException e) {
      reportFailure(e);
      throw e;
    }
  }

  /**
   * Offers to install an already downloaded upgrade, where upgrade.first is the version text,
   * second the build number and third a date checked against the maintenance date. Returns false
   * when nothing is pending, when the build is not newer (a pending 1300 against a running 1300),
   * when updates are disabled, when the license check fails or when the user declines. Otherwise
   * it returns what resumeUpgrade returns.
   */
  public boolean offerPendingUpgrade(
    @NotNull final UpdateManager manager, @NotNull final Runnable restart, @NotNull LicenseStatus licenseStatus,
    @Nullable Date maintenanceDate, @NotNull UpdateSettings updateSettings, @NotNull ShellScope screen
  ) {
    DisplayManager.checkNotSwtThread();

    final int buildNumber = licenseStatus.getBuildNumber();
    final CacheKey upgrade = manager.getPendingUpgrade();
    if (upgrade == null) {
      return false;
    }
    final Integer upgradeBuildNumber = (Integer) upgrade.second;
    if (upgradeBuildNumber != null && upgradeBuildNumber > buildNumber) {
      if (updateSettings.getMode() == UpdateAction.NONE) {
        log.info("Pending upgrade will be ignored because the Update Check has been disabled in the Preferences.");
        return false;
      }

      // A failed license date check discards the downloaded upgrade, unlike the disabled-updates
      // case above, which only ignores it.
      if (!FileBasedLicense.isNotAfter(maintenanceDate, (Date) upgrade.third)) {
        log.error("License does not allow upgrade. Cancelling upgrade now.");
        manager.discardUpgradeFile();
        return false;
      }
      else {
        boolean apply = BlockingLoader.succeeds(
          () -> new OptionDialog("scUpdateInstallationUpgrade", "Upgrade " + GitUser.getAuthorEmail(),
          "Do you want to upgrade " + GitUser.getAuthorEmail() + " now?",
          "The new version " + upgrade.first + " (build " + upgradeBuildNumber + ") has been downloaded which needs to be installed.",
          "Upgrade Now", false, screen)
                                               );
        if (apply) {
          // resumeUpgrade calls back with the new version, major version and build number; the
          // callback opens a progress dialog through DisplayManager.syncExec, and performUpdate
          // runs as that dialog's task with the executor handed along.
          return manager.resumeUpgrade((newVersion, newMajorVersion, newBuildNumber) -> DisplayManager.syncExec(
            () -> {
              ProgressDialog.show(
                (statusText, monitor) -> {
                  final Path installDir = BootloaderHelper.getInstallRoot();
                  try {
                    performUpdate(installDir, newBuildNumber, newMajorVersion, statusText);
                  }
                  catch (UpdateCancelledException e) {
                    // A cancelled update restarts without discarding the pending upgrade.
                    restart.run();
                  }
                  catch (DetailedIOException e) {
                    // Recoverable failures are logged briefly and shown as info, others logged
                    // with stack trace and shown as errors; both paths then discard the upgrade
                    // and restart.
                    if (e.isRecoverable()) {
                      AppInfo.getLogger().info(e.getMessage());
                      MessageDialogs.showInfoAndWait("scUpdateInstallationResumeInfo", UpdateTexts.upgradeButton(), e.getMessage(), e.getDetails(), true, screen);
                    }
                    else {
                      AppInfo.getLogger().error(e.getMessage(), e);
                      MessageDialogs.showError("scUpdateInstallationResumeFailure", UpdateTexts.upgradeButton(), e.getMessage(), e.getDetails(), true, screen);
                    }
                    manager.discardUpgrade();
                    restart.run();
                  }
                  return null;
                }, executor, UpdateTexts.upgradeButton(), false, true, screen);
            }
          ));
        }
      }
    }
    return false;
  }

  /**
   * @return The runnable to run, or <code>null</code> if none should be offered.
   */
  @Nullable
  public Runnable prepareInstallationUpdate(LicenseStatus licenseStatus, ShellScope screen) {
    // Without checksums no runnable is offered. Otherwise the returned runnable opens a progress
    // dialog whose task returns null on success or cancellation, or else a callback that shows a
    // message on the parent screen it is given.
    if (!BootloaderHelper.hasChecksums()) {
      return null;
    }

    return (() -> {
      ProgressDialog.show(
        (progress, monitor) -> {
          progress.setText(UiStrings.ellipsize("Preparing installation update"));
          // The download URL is the key here and is also passed as newMajorVersion to
          // performUpdate, so applyUpdate resolves the same control file whose existence is
          // checked below.
          final Path controls = BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(),
                                                                  licenseStatus.getDownloadUrl());
          final int buildNumber = licenseStatus.getBuildNumber();
          final Path controlFile = BootloaderHelper.getControlFile(controls, buildNumber);
          // A missing control file produces a warning callback instead of an exception.
          if (!Files.isRegularFile(controlFile)) {
            return parentScreen -> MessageDialogs.showWarningLater(
              "scUpdateInstallationUpdateNotPossible", installationUpdateTitle,
              "Updating installation not possible.", "The local 'update-cache' does not contain any (newer) builds.", true, parentScreen);
          }
          try {
            final Path installDir = BootloaderHelper.getInstallRoot();
            performUpdate(installDir, buildNumber, licenseStatus.getDownloadUrl(), progress);
            return null;
          }
          catch (UpdateCancelledException e) {
            AppInfo.getLogger().info(e.getMessage());
            return null;
          }
          catch (DetailedIOException e) {
            AppInfo.getLogger().error(e.getMessage(), e);
            return parentScreen -> {
              // The dialog kind depends on whether the failure is recoverable.
              if (e.isRecoverable()) {
                MessageDialogs.showErrorLater("scUpdateInstallationUpdateManuallyInfo", installationUpdateTitle, e.getMessage(), e.getDetails(), true,
                                        parentScreen);
              } else {
                MessageDialogs.showError("scUpdateInstallationUpdateManuallyFailure", installationUpdateTitle, e.getMessage(), e.getDetails(), true,
                                                    parentScreen);
              }
            };
          }
        }, executor, installationUpdateTitle, false, false, screen);
    });
  }

  /**
   * Stages and launches the updater in a fixed order. The updater directory must be empty, because
   * marker files and subdirectories are created with calls that fail on an existing name, and
   * sy-failed is written before any staging so an interrupted run is later read as a failure.
   * Returns once the launch worker signals the latch; every failure leaves as a
   * DetailedIOException.
   */
  private void applyUpdate(@NotNull final Path installDir, final int newBuildNumber, @NotNull final String newMajorVersion, @NotNull TextSink text)
    throws DetailedIOException
  {
    AppInfo.getLogger().info("updating '" + PathUtils.getAbsolutePath(installDir) + "' to build " + newBuildNumber + ", major version " + newMajorVersion);

    // The read-only check comes before any file is written.
    checkInstallationWritable(installDir, GitUser.getAuthorEmail());

    final Path localManifestFile = BootloaderHelper.getControlFile(BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), newMajorVersion), newBuildNumber);

    BuildInfo oldRelease;
    UpdateManifest newRelease;
    try {
      oldRelease = BootloaderHelper.readBuildInfo(installDir);
      try (InputStream buildStream = Files.newInputStream(localManifestFile)) {
        newRelease = UpdateManifest.read(buildStream);
      }
    }
    catch (IOException e) {
      // Unreadable build info or an unreadable control file is treated as a damaged installation.
      throw new DetailedIOException("Installation damaged.", "damaged", e.getMessage(), e, false, true);
    }

    final int oldBuildNumber = oldRelease.getBuildNumber();
    // Example: installed 1200 with a new build of 1200 or lower stops here unless
    // forceUpgradeToSameBuild is set; a new build of 1201 proceeds.
    if (oldBuildNumber >= newBuildNumber && !UpdateManager.forceUpgradeToSameBuild) {
      throw new DetailedIOException("Installation is already up-to-date.", "up-to-date", "The installation at '" + PathUtils.getAbsolutePath(installDir) + "' is already at build #" + oldBuildNumber + ".", null, true, true);
    }

    final Path repoDir = BootloaderHelper.getRepoDir(GitUser.getAuthorName(), GitUser.getCommitterEmail());
    final Path localDir = getWorkingDirectory();
    final Path updaterDir = updaterDirectory(localDir);

    // Clears leftovers of an earlier run; anything still listed afterwards, or a failure to list
    // the directory, aborts the update with a request to remove the directory by hand.
    cleanUpOldFiles(updaterDir);

    try {
      if (Files.exists(updaterDir) && !FileUtils2.listFiles(updaterDir).isEmpty()) {
        throw new DetailedIOException("Clearing updater directory failed.", "clearing updater directory",
                                      "Please get rid of '" + updaterDir + "' manually and retry the upgrade.", null, true, true);
      }
    }
    catch (IOException e) {
      log.error(e.getMessage(), e);
      throw new DetailedIOException("Clearing updater directory failed.", "clearing updater directory",
                                    "Please get rid of '" + updaterDir + "' manually and retry the upgrade.", null, true, true);
    }

    ensureUpdaterDirectory(updaterDir);

    // The runtime is staged when the running java.home lies inside the installation or the
    // platform strategy uses a bundled one; otherwise the launcher gets the running java.home.
    Path jreDir = Paths.get(System.getProperty("java.home"));
    if (isJreInside(jreDir, installDir) || platformStrategy.usesBundledJre()) {
      UpdateFile jreFile = newRelease.getFile(platformStrategy.getJreEntryPath());
      if (jreFile == null) {
        throw new DetailedIOException("Installation source damaged.", "jre not found",
                                      "Could not find 'jre'-entry in control file.", null, false, true);
      }
      try {
        final Path instJre = platformStrategy.prepareJreDir(updaterDir);

        final String jreName = jreFile.getRepoFileName();
        if (jreName == null) {
          throw new DetailedIOException("Installation source damaged.", "jre has no repository name",
                                        "Configuration file is damaged", null, false, true);
        }
        final Path jreFileInstPath = repoDir.resolve(jreName);
        if (!Files.isRegularFile(jreFileInstPath)) {
          throw new DetailedIOException("Installation source damaged.", "jre file not found: " + jreName,
                                        "Could not find '" + jreFileInstPath + "'.", null, false, true);
        }
        // The runtime archive is copied from the repository into the updater directory and
        // unpacked into sy-jre, and the control file is copied beside it as sy-control so
        // cleanUpJre can later tell which files to delete.
        FileUtils2.copyFile(jreFileInstPath, instJre);
        jreDir = createSubdirectory(updaterDir, "sy-jre");
        platformStrategy.installJre(instJre, jreDir, executor);
        FileUtils2.copyFile(localManifestFile, jreDir.resolve("sy-control"));
      }
      catch (IOException | AppException e) {
        throw new DetailedIOException("Runtime environment creation failed.", "jre extraction failed", e.getMessage(), e, false, true);
      }
    }

    try {
      platformStrategy.prepareFiles(newRelease, updaterDir, repoDir);
    }
    catch (IOException e) {
      throw new DetailedIOException("Failed to prepare further files.", "further files failed", e.getMessage(), e, false, true);
    }

    try {
      {
        // Each marker is created fresh and checked, and the two failure files must also be empty,
        // so any content processFailureFiles finds later comes from the run that received them.
        final Path handleFile = createMarkerFile(updaterDir, "sy-handle");
        if (!Files.isRegularFile(handleFile)) {
          throw new DetailedIOException("Could not create handle '" + PathUtils.getAbsolutePath(handleFile) + "'.",
            "handle file creation failed", "Make sure that the permissions are correct.", null, false, true);
        }
        {
          final Path fileLauncherFailure = createMarkerFile(updaterDir, "sy-failure-launcher.txt");
          if (!Files.isRegularFile(fileLauncherFailure) || PathUtils.getSize(fileLauncherFailure) != 0L) {
            throw new DetailedIOException("Could not create failure file '" + PathUtils.getAbsolutePath(fileLauncherFailure) + "'.",
                                          "failure file creation failed", "Make sure that the permissions are correct.", null, false, true);
          }
          final Path fileInvokerFailure = createMarkerFile(updaterDir, "sy-failure-invoker.txt");
          if (!Files.isRegularFile(fileInvokerFailure) || PathUtils.getSize(fileInvokerFailure) != 0L) {
            throw new DetailedIOException("Could not create failure file '" + PathUtils.getAbsolutePath(fileInvokerFailure) + "'.",
                                          "failure file creation failed", "Make sure that the permissions are correct.", null, false, true);
          }

          // Boot properties feed readConfiguration; a default additional-jar pattern is added only
          // when none is configured, and its $G and $P parts are left as written.
          final Properties props = BootloaderHelper.loadBootProperties();
          if (!props.containsKey("smartboot.additionalJars")) {
            props.put("smartboot.additionalJars", "org.eclipse.swt.$G.$P.jar");
          }

          // Sets force64Bit when the 32-bit executable name contains 32 but the 64-bit name does
          // not contain 64.
          if (newRelease.getExecutable32bit().contains("32") && !newRelease.getExecutable64bit().contains("64")) {
            props.put("smartboot.force64Bit", "true");
          }

          // config.second lists the libraries to copy; each copy goes under sy-lib with an sy-
          // prefix, and their absolute paths are joined with the platform path separator into the
          // updater classpath.
          final Pair<String, List<Path>> config = BootloaderHelper.readConfiguration(localManifestFile, repoDir, props);

          final StringBuilder classpath = new StringBuilder();
          final Path targetUpdaterLibPath = createSubdirectory(updaterDir, "sy-lib");
          for (final Path lib : config.second) {
            String name = PathUtils.getName(lib);
            // turn 'name.jar.ext' into 'name.jar'
            final int slash = name.lastIndexOf('.');
            if (slash > 0) {
              final int slash2 = name.lastIndexOf('.', slash - 1);
              // Example: in core.jar.pack the last dot is at 8 and the previous one at 4, the
              // middle part is jar, so the name becomes core.jar; core.jar stays unchanged because
              // no earlier dot exists.
              if (slash2 > 0 && name.substring(slash2 + 1, slash).equals("jar")) {
                name = name.substring(0, slash);
              }
            }
            // The sy- prefix and the .jar ending are what cleanUpLibs matches when it removes
            // these copies.
            final Path targetLib = targetUpdaterLibPath.resolve("sy-" + name);
            FileUtils2.copyFile(lib, targetLib);
            if (classpath.length() > 0) {
              classpath.append(File.pathSeparatorChar);
            }
            classpath.append(PathUtils.getAbsolutePath(targetLib));
          }
          String classpathStr = classpath.toString();

          final Path fileOut = createMarkerFile(updaterDir, "sy-out.txt");
          final Path fileOut2 = createMarkerFile(updaterDir, "sy-out2.txt");
          final Path fileErr = createMarkerFile(updaterDir, "sy-err.txt");

          // Both semaphore files go to the launcher, and the Java one also into the updater
          // arguments; as with the other markers, creation fails if the name already exists.
          final Path fileJavaSemaphore = createMarkerFile(updaterDir, "sy-javaSemaphore");
          if (!Files.isRegularFile(fileJavaSemaphore)) {
            throw new DetailedIOException("Could not create semaphore-file '" + fileJavaSemaphore + "'.", "java-semaphore file could not be created.", "Make sure that the permissions are correct.", null, false, true);
          }
          final Path fileScriptSemaphore = createMarkerFile(updaterDir, "sy-scriptSemaphore");
          if (!Files.isRegularFile(fileScriptSemaphore)) {
            throw new DetailedIOException("Could not create semaphore-file '" + fileScriptSemaphore + "'.", "script-semaphore file could not be created.", "Make sure that the permissions are correct.", null, false, true);
          }

          final String executable64bit = newRelease.getExecutable64bit();
          // A leading slash is dropped because resolving an absolute path would discard
          // installDir; /bin/app becomes installDir/bin/app.
          final Path executablePath = installDir.resolve(executable64bit.startsWith("/") ? executable64bit.substring(1) : executable64bit);

          Path executable;
          // Elevation is decided before the launcher is built, since createLauncher and the choice
          // of launch call both depend on it; a root installDir makes isElevationRequired throw.
          boolean elevationRequired = isElevationRequired(installDir);
          AppInfo.getLogger().info("elevation required: " + elevationRequired);
          // Carries an IOException from the executor thread back to this one, to be rethrown after
          // the latch opens; both writes are synchronized on the array.
          final IOException[] exception = new IOException[1];
          {
            if (Platform2.isWindows()) {
              if (elevationRequired) {
                // Marker read and removed later by consumeElevationCheck.
                PathUtils.createNewFile(updaterDir.resolve("sy-check-elevation"));
              }
            }

            final long processId;
            try {
              processId = ProcessHandle.current().pid();
            }
            catch (Exception e) {
              throw new DetailedIOException("Could not determined process ID.", "process-id-could-not-be-determined", "Are you running " + GitUser.getAuthorEmail() + " with a recent JRE?", e, false, true);
            }
            final Path updateCacheDirPath = BootloaderHelper.getUpdatesDir(GitUser.getAuthorName(), GitUser.getCommitterEmail());
            final Path configigurationPath = getConfiguredPath();
            // The updater main class is passed by name; the process id is appended only when
            // includeProcessId is set.
            final String updaterArgs = buildUpdaterArguments(installDir, newBuildNumber, updateCacheDirPath, handleFile, configigurationPath, classpathStr,
                                                        NorteRexUpdater.class.getName(), localDir, fileJavaSemaphore, processId);

            executable = platformStrategy.createLauncher(updaterArgs, executablePath, installDir, jreDir, updaterDir, fileLauncherFailure, fileOut, fileJavaSemaphore, fileScriptSemaphore, elevationRequired);

            text.setText(UiStrings.ellipsize("Waiting for updater-process to start up"));

            AppInfo.getLogger().info("starting updater " + executable);

            final BooleanLatch latch = new BooleanLatch(false);
            // The launch runs on the executor while this thread waits on the latch. After a launch
            // that returns true, the worker sleeps five seconds, or an hour with
            // confirmBeforeExec, before signalling. The finally block signals on every path,
            // including unchecked exceptions, so await returns even when the launch throws.
            executor.execute(() -> {
              try {
                boolean proceed;
                if (elevationRequired) {
                  proceed = platformStrategy.launchElevated(executable, executablePath, installDir, updaterDir, newBuildNumber, localDir, processId, updateCacheDirPath, configigurationPath, fileInvokerFailure, fileOut2, fileErr, fileScriptSemaphore, fileJavaSemaphore, newRelease, repoDir);
                } else {
                  proceed = platformStrategy.launchUnelevated(updaterDir, installDir, newBuildNumber, localDir, processId, updateCacheDirPath, configigurationPath, executable, fileOut2, fileErr);
                }
                if (proceed) {
                  ThreadUtils.sleepSeconds(confirmBeforeExec ? 60 * 60 : 5);
                }
              }
              catch (InterruptedException e) {
                synchronized (exception) {
                  exception[0] = new IOException(e);
                }
              }
              catch (IOException e) {
                synchronized (exception) {
                  exception[0] = e;
                }
              }
              finally {
                latch.signal();
              }
            });
            latch.await();
          }
          // Failure files written during the launch are reported before any stored exception is
          // rethrown, so they are sent even when the launch failed.
          processFailureFiles(updaterDir);
          //noinspection ThrowableResultOfMethodCallIgnored
          if (exception[0] != null) {
            //noinspection ThrowableResultOfMethodCallIgnored
            throw exception[0];
          }
        }
      }
    } catch (UpdateCancelledException e) {
      // A cancellation removes sy-failed so it is not later read as a failed update;
      // DetailedIOException passes through, CodedIOException keeps its label, and any other
      // IOException gets a generic label.
      PathUtils.deleteFile(updaterDir.resolve("sy-failed"));
      AppInfo.getLogger().info(e.getMessage(), e);
      throw e;
    } catch (DetailedIOException e) {
      AppInfo.getLogger().info(e.getDetailedMessage(), e);
      throw e;
    } catch (CodedIOException e) {
      AppInfo.getLogger().info(e.getMessage(), e);
      throw new DetailedIOException("Launching updater failed.", e.getLabel(), e.getMessage(), e, false, true);
    } catch (IOException e) {
      AppInfo.getLogger().error(e.getMessage(), e);
      throw new DetailedIOException("Launching updater failed.", "launcher preparations/execution failed", e.getMessage(), e, false, true);
    }
  }

  /**
   * Removes staging leftovers by name: sy-jre, sy-lib and swt.tmp directories through their
   * cleaners, and result markers, sy- files and updater-prefixed files by deletion; other
   * directories stay. An entry whose cleanup throws is retried once a second, with the counter
   * starting at ten and shared by all entries, so at most eleven waits happen in total before
   * failures are only logged. The directory itself is deleted once nothing is left in it.
   */
  @Nullable
  private static Boolean cleanUpOldFiles(final Path updaterDir) {
    Boolean success = null;
    int remainingSecondsToWait = 10;
    for (Path p : FileUtils2.listFilesQuietly(updaterDir)) {
      final String name = PathUtils.getName(p);
      while (true) {
        try {
          if (Files.isDirectory(p)) {
            if (name.startsWith("sy-jre")) {
              AppInfo.getLogger().info("Cleaning up " + p);
              cleanUpJre(p);
            }
            else if (name.startsWith("sy-lib")) {
              AppInfo.getLogger().info("Cleaning up " + p);
              cleanUpLibs(p);
            }
            else if (name.startsWith("swt.tmp")) {
              AppInfo.getLogger().info("Cleaning up " + p);
              cleanUpSwt(p);
            }
          }
          else if (Files.isRegularFile(p)) {
            // sy-failed always wins: once success is set, a sy-success seen later skips this
            // branch and is deleted by the sy- rule below.
            if (name.equals("sy-failed")) {
              success = Boolean.FALSE;
              Files.deleteIfExists(p);
            }
            else if (name.equals("sy-success") && success == null) {
              success = Boolean.TRUE;
              Files.deleteIfExists(p);
            }
            else if (name.equals("sy-log.txt") || name.startsWith("sy-") || name.startsWith(updaterNamePrefix) || name.startsWith("sy-updater")) {
              AppInfo.getLogger().info("Cleaning up " + p);
              Files.deleteIfExists(p);
            }
          }
        }
        catch (IOException e) {
          if (remainingSecondsToWait-- >= 0) {
            AppInfo.getLogger().info("Waiting for updater process to shutdown (" + remainingSecondsToWait + " seconds left)");
            ThreadUtils.sleepSeconds(1);
            continue;
          }
          AppInfo.getLogger().warn(e.getMessage(), e);
        }
        break;
      }
    }
    if (FileUtils2.listFilesQuietly(updaterDir).isEmpty()) {
      PathUtils.deleteFile(updaterDir);
    }
    return success;
  }

  /**
   * Skips the check for a Windows drive root and on macOS 10.15 or later; otherwise it throws when
   * the file store is read-only, with the DMG wording on older macOS. If the store cannot be
   * queried, Windows only logs while other systems fail.
   */
  private static void failIfReadOnly(@NotNull final Path updaterDir, @NotNull final String targetAppName) throws DetailedIOException {
    if (Platform2.isWindows() && updaterDir.getParent() == null) {
      // Root path on Windows
      return;
    }
    if (Platform2.isMacOs1015OrLater()) {
      return;
    }
    try {
      if (!Files.getFileStore(updaterDir).isReadOnly()) {
        return;
      }
    }
    catch (IOException e) {
      if (Platform2.isWindows()) {
        // Path might not be created yet; no failure is reported on Windows
        AppInfo.getLogger().info(e.getMessage(), e);
        return;
      }
      else {
        // Other Platforms, let's just fail if there is a problem figuring out whether
        // the dir/fs is read-only
        throw new DetailedIOException(e.getMessage(), "check for read-only file system failed", "", e, false, true);
      }
    }

    final String msg;
    final String details;
    if (Platform2.isMacOs()) {
      msg = "Automatic upgrade won't work when " + targetAppName + " is launched from a DMG file.";
      details = "Please ensure to move the " + targetAppName + ".app to a directory with write-access, and launch " + targetAppName + " from there.";
    } else {
      msg = "Automatic upgrade won't work when " + targetAppName + " is launched from a read-only file system.";
      details = "Please ensure to install or copy " + targetAppName + " to a directory with write-access, and launch " + targetAppName + " from there.";
    }
    throw new DetailedIOException(msg, "read-only file system", details, null, false, true);
  }

  /**
   * Sends a failure to the bug reporter only when it is not recoverable and is reportable, with
   * the exception's label as the first line.
   */
  private static void reportFailure(DetailedIOException e) {
    if (!e.isRecoverable()) {
      if (e.isReportable()) {
        BugReporter.setDebugging(false);
        BugReporter.getInstance().report("UPDATER2: " + e.getLabel() + "\n", e);
      }
    }
  }

  /**
   * The sy-failed marker created here stays until recordUpdateResult replaces it, so
   * cleanUpOldFiles returns FALSE for a run that never reached that call.
   */
  private static void ensureUpdaterDirectory(final Path updaterDir) throws DetailedIOException {
    try {
      Files.createDirectories(updaterDir);
      PathUtils.createNewFile(updaterDir.resolve("sy-failed"));
    }
    catch (IOException e) {
      throw new DetailedIOException("Could not create updater-directory", "creating updater-directory failed", "Make sure that file system permissions are properly configured in order to have '" + updaterDir + "' created.", e, false, true);
    }
  }

  /**
   * Walks up from the parent of jreDir, comparing each ancestor with inside by Path equality
   * without normalizing. /opt/app/jre inside /opt/app gives true; jreDir equal to inside gives
   * false because the walk starts at the parent.
   */
  private static boolean isJreInside(Path jreDir, Path inside) {
    AppInfo.getLogger().info("Checking whether JRE '" + jreDir + "' is contained in installation '" + inside + "'.");
    for (Path child = jreDir.getParent(); child != null; child = child.getParent()) {
      if (Objects.equals(child, inside)) return true;
    }
    return false;
  }

  /**
   * Sends each non-empty sy-failure- file to the bug reporter, prefixing texts without an UPDATER
   * tag with an unknown marker, and deletes each such file whether or not it was empty; an error
   * on one file is logged and the loop continues.
   */
  private static void processFailureFiles(@NotNull final Path updaterDir) {
    for (Path file : FileUtils2.listFilesQuietly(updaterDir)) {
      final String name = PathUtils.getName(file);
      try {
        if (Files.isRegularFile(file) && name.startsWith("sy-failure-")) {
          AppInfo.getLogger().info("Processing failure '" + file + "'.");
          if (PathUtils.getSize(file) > 0) {
            final String s = Files.readString(file);
            AppInfo.getLogger().warn(s);
            BugReporter.setDebugging(false);
            BugReporter.getInstance().send((!s.startsWith("UPDATER") ? "UPDATER2: <unknown>\n" : "") + s, -1, null, -1, null);
          }
          Files.deleteIfExists(file);
        }
      }
      catch (IOException e) {
        AppInfo.getLogger().warn(e.getMessage(), e);
      }
    }
  }

  /**
   * Probes by creating a temporary file in the parent of installDir and, on non-Windows systems,
   * giving it the owner and group of installDir. Any IOException on the way, including one from
   * setOwnership, counts as needing elevation, and a probe that was created is deleted in all
   * cases. A root installDir has no parent and is rejected before probing.
   */
  private static boolean isElevationRequired(final Path installDir) throws IOException {
    if (forceElevation) {
      return true;
    } else {
      final Path installParentDir = installDir.getParent();
      if (installParentDir == null) {
        throw new IOException("Can't upgrade installation at file system root '" + installDir + "'.");
      }

      boolean isRequired = false;
      try {
        Path probe = Files.createTempFile(installParentDir, "example-updater", "tmp");
        if (!Files.exists(probe)) {
          isRequired = true;
        }
        else {
          try {
            if (!Platform2.isWindows()) {
              final PosixFileAttributes attr = Files.readAttributes(installDir, PosixFileAttributes.class);
              setOwnership(probe, attr.owner(), attr.group(), false);
            }
          }
          finally {
            FileUtils2.deleteWithRetry(probe);
          }
        }
      }
      catch (IOException e) {
        AppInfo.getLogger().info("Elevation required: " + e.getMessage());
        isRequired = true;
      }
      return isRequired;
    }
  }

  private static void cleanUpJre(final Path jreDir) throws IOException {
    final Path manifestFile = jreDir.resolve("sy-control");
    // Without the sy-control copy written by applyUpdate there is no list of what to delete, so
    // the directory is left alone.
    if (!Files.isRegularFile(manifestFile)) {
      AppInfo.getLogger().warn(jreDir + " contains no control-file.");
      return;
    }
    UpdateManifest manifest;
    try (InputStream is = Files.newInputStream(manifestFile)) {
      manifest = UpdateManifest.read(is);
    }
    // Only files the control file lists under the runtime prefix are deleted,
    // Contents/Resources/jre on macOS and jre elsewhere; unlisted files remain.
    FsPath jrePrefix = FsPath.fromPath(Platform2.isMacOs() ? "Contents/Resources/jre" : "jre");
    final List<UpdateFile> entries = manifest.getFilesSorted();
    for (UpdateFile entry : entries) {
      final FsPath jreRelative = entry.getPath().tryResolve(jrePrefix);
      if (jreRelative != null && !jreRelative.isRoot()) {
        final Path path = FsPath.resolveOrNull(jreDir, jreRelative);
        if (path == null) {
          log.error("Invalid path '" + jreRelative + "'");
          continue;
        }

        try {
          Files.deleteIfExists(path);
        } catch (IOException e) {
          AppInfo.getLogger().warn("Failed to delete " + path, e);
        }
      }
    }
    final List<Path> remainingFiles = FileUtils2.listFilesNormalizedRecursive(jreDir);
    // Sorting and then reversing puts deeper paths before their parents, such as sy-jre/lib/x
    // before sy-jre/lib, so directories are removed bottom-up.
    Collections.sort(remainingFiles);
    Collections.reverse(remainingFiles);
    for (Path path : remainingFiles) {
      if (Files.isDirectory(path)) {
        PathUtils.deleteFile(path);
      }
    }
    final List<Path> l = FileUtils2.listFilesNormalizedRecursive(jreDir);
    // The directory and its sy-control are removed only when nothing else is left; otherwise both
    // stay for a later pass.
    if (l.size() == 1 && l.getFirst().equals(manifestFile)) {
      PathUtils.deleteFile(manifestFile);
      PathUtils.deleteFile(jreDir);
    }
  }

  /**
   * Deletes only the sy-*.jar copies made by applyUpdate, then the directory.
   */
  private static void cleanUpLibs(final Path targetUpdaterLibPath) throws IOException {
    for (Path lib : FileUtils2.listFilesQuietly(targetUpdaterLibPath)) {
      if (Files.isRegularFile(lib)) {
        final String libName = PathUtils.getName(lib);
        if (libName.startsWith("sy-") && libName.endsWith(".jar")) {
          AppInfo.getLogger().info("Cleaning up " + lib);
          Files.deleteIfExists(lib);
        }
      }
    }
    PathUtils.deleteFile(targetUpdaterLibPath);
  }

  /**
   * Deletes native library files anywhere below the directory by the platform's naming pattern,
   * swt-*.dll on Windows, libswt-*.jnilib on macOS and libswt-*.so elsewhere, then the directory.
   */
  private static void cleanUpSwt(final Path targetUpdaterSwtPath) throws IOException {
    for (Path swtFile : (List<Path>) FileUtils2.listFilesNormalizedRecursive(targetUpdaterSwtPath)) {
      final String swtFileName = PathUtils.getName(swtFile);
      if (Platform2.isWindows() ? swtFileName.startsWith("swt-") && swtFileName.endsWith(".dll") : Platform2.isMacOs() ? swtFileName.startsWith("libswt-") && swtFileName.endsWith(".jnilib") : swtFileName.startsWith("libswt-") && swtFileName.endsWith(".so")) {
        Files.deleteIfExists(swtFile);
      }
    }
    PathUtils.deleteFile(targetUpdaterSwtPath);
  }

  private static void appendEnvVariable(String name, final StringBuilder b) {
    if (System.getenv(name) != null) {
      if (b.length() > 0) {
        b.append(" ");
      }
      b.append(name);
      b.append("=$");
      b.append(name);
    }
  }

  /**
   * Files.createFile throws when the name already exists, which is why applyUpdate requires an
   * empty updater directory first.
   */
  static Path createMarkerFile(final Path updaterDir, String prefix) throws IOException {
    return Files.createFile(updaterDir.resolve(prefix));
  }

  /**
   * Files.createDirectory also fails on an existing name, so each subdirectory can be created once
   * per run.
   */
  private static Path createSubdirectory(final Path updaterDir, String name) throws IOException {
    return Files.createDirectory(updaterDir.resolve(name));
  }

  /**
   * Builds one command-line string: -classpath with the quoted classpath,
   * -Dsmartboot.sourceDirectory with the quoted cache path, an optional settings -D, the
   * restartApplication=false property, the main class, then the quoted install dir, the build
   * number, the quoted handle file, the quoted working dir, the quoted semaphore file and, if
   * enabled, the pid. The working dir and semaphore use their own string form, not
   * getAbsolutePath.
   */
  private static String buildUpdaterArguments(
    @NotNull final Path installDir, final int newBuildNumber, @NotNull final Path updateCacheDir, @NotNull final Path handleFile,
    @Nullable Path configurationPath, @NotNull final String classpathStr, @NotNull final String uMainClass, @NotNull final Path localDir,
    Path fileJavaSemaphore, long processId
  )
  {
    final StringBuilder s = new StringBuilder();
    s.append("-classpath");
    s.append(" ");
    s.append("\"");
    s.append(classpathStr);
    s.append("\"");
    s.append(" ");
    s.append("-D");
    s.append("smartboot.sourceDirectory");
    s.append("=");
    s.append("\"");
    s.append(PathUtils.getAbsolutePath(updateCacheDir));
    s.append("\"");
    if (configurationPath != null) {
      s.append(" ");
      s.append("-D");
      s.append(AppPaths.getSettingsPropertyName());
      s.append("=");
      s.append("\"");
      s.append(PathUtils.getAbsolutePath(configurationPath));
      s.append("\"");
    }
    s.append(" -D");
    s.append(getProductNameLower());
    s.append(".updater.restartApplication=false");
    s.append(" ");
    s.append(uMainClass);
    s.append(" ");
    s.append("\"");
    s.append(PathUtils.getAbsolutePath(installDir));
    s.append("\"");
    s.append(" ");
    s.append(newBuildNumber);
    s.append(" ");
    s.append("\"");
    s.append(PathUtils.getAbsolutePath(handleFile));
    s.append("\"");
    s.append(" ");
    s.append("\"");
    s.append(localDir);
    s.append("\"");
    s.append(" ");
    s.append("\"");
    s.append(fileJavaSemaphore);
    s.append("\"");
    if (includeProcessId) {
      s.append(" ");
      s.append(processId);
    }
    return s.toString();
  }

  @Nullable
  private static Process startProcess(ProcessBuilder pb) throws IOException {
    FileUtils2.logCommand(pb, AppInfo.getLogger());
    if (!confirmExecution(pb.command().getFirst())) {
      return null;
    }
    return pb.start();
  }

  /**
   * Without confirmBeforeExec it returns true at once; otherwise it blocks on a dialog and returns
   * false, after logging, unless the user chooses Execute.
   */
  private static boolean confirmExecution(final String cmd) {
    if (!confirmBeforeExec) {
      return true;
    }
    final boolean execute = BlockingLoader.succeeds(
      () -> new OptionDialog("scUpdateInstallationGoingToExecute", "Updater",
                             "Going to execute '" + cmd + "'.",
                             "See log for full details.",
                             "Execute", false, DisplayManager.getPlatformHelper().getRootScope())
                                                   );
    if (execute) {
      return true;
    } else {
      AppInfo.getLogger().info("Aborting execution of '" + cmd + "', for debug purposes only.");
    }
    return execute;
  }

  /**
   * Null when the settings property is unset, in which case buildUpdaterArguments omits that -D
   * option.
   */
  @Nullable
  private static Path getConfiguredPath() {
    final String v = SystemProperties.getSystemProperty(AppPaths.getSettingsPropertyName());
    return v != null ? Paths.get(v) : null;
  }

  /**
   * Locale.ROOT keeps the lower-casing independent of the default locale; the result prefixes the
   * restartApplication property in the updater arguments.
   */
  @NotNull
  static String getProductNameLower() {
    return GitUser.getAuthorEmail().toLowerCase(Locale.ROOT);
  }
}
