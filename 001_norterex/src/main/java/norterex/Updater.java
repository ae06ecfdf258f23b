/*
 * Replaces an installation directory with a new one built from a local repository of update files
 * that an update manifest describes. performUpdate first checks the manifest and the repository,
 * then uses collectFiles to sort the current installation's files against its checksums file.
 * installFiles builds a sibling directory, and the new checksums are written and verified there.
 * The old directory is then renamed to a timestamped backup and the new one is moved into its
 * place. Leftovers in the backup are deleted, the recorded version is updated, and on Windows the
 * application may be relaunched. Each early return on error first writes a failure file into the
 * updater directory and reports through UpdateStatus.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Updater implements Job {

  static final Logger2 log = Log.getLogger("norterex.updater");

  private static final @NotNull DateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmm");

  private final @NotNull Path installDir;
  private final int installVersion;
  /**
   * Lock file whose path is skipped during the scan; waitUntilReady polls its unlock before the
   * directories are swapped.
   */
  private final @NotNull LockFile cancellable;
  private final @NotNull Path logFile;
  private final @NotNull Path updaterDir;
  private final @NotNull UpdateStatus statusReporter;
  private final @NotNull Executor executor;
  /**
   * When false, files listed in the old checksums file count as unchanged, and built files are
   * only checked for existence.
   */
  private final boolean verifyChecksums;

  /**
   * Relaunch is enabled only on Windows, and only when the system property
   * updater.restartApplication is true; it is read once when the class loads.
   */
  private static final boolean restartApplication =
    Platform2.isWindows() &&
    SystemProperties.getBoolean("updater.restartApplication", false);

  public Updater(@NotNull Path installDir, int installVersion, @NotNull LockFile cancellable, @NotNull Path logFile,
                 @NotNull Path updaterDir, @NotNull UpdateStatus statusReporter, @NotNull Executor executor,
                 boolean verifyChecksums) {
    this.installDir = installDir;
    this.installVersion = installVersion;
    this.cancellable = cancellable;
    this.updaterDir = updaterDir;
    this.statusReporter = statusReporter;
    this.executor = executor;
    this.logFile = logFile;
    this.verifyChecksums = verifyChecksums;
  }

  @Override
  public @Nullable EdtTask run(@NotNull ProgressSink monitor, @NotNull Flag cancellation) {
    try {
      performUpdate(monitor, cancellation);
    }
    catch (CancelledIOException e) {
      log.info("Updating cancelled.");
    }
    catch (Throwable e) {
      Updater.log.error(e.getMessage(), e);
      InstallationUpdater.writeFailureFile("internal error: " + Arrays.toString(e.getStackTrace()), updaterDir, e);
    }

    DisplayManager.disposeDisplay();
    return null;
  }

  private void performUpdate(@NotNull ProgressSink monitor, @NotNull Flag cancellation)
    throws CancelledIOException {
    log.info("Starting update.");

    statusReporter.updateStarted();
    // This is checked before anything else because every later failure report is written into this
    // directory.
    if (!Files.isDirectory(updaterDir)) {
      log.error("Updater directory '" + updaterDir + "' does not exist.");
      InstallationUpdater.writeFailureFile("updater directory does not exist", updaterDir, null);
      statusReporter.showError("The updater-directory couldn't be prepared.", "Please download a fresh " + GitUser.getAuthorEmail() + " bundle from the website.");
      return;
    }

    UpdateManifest control;
    List<UpdateFile> updateFiles;
    Path pathToRepo;
    Path updatesDir;

    try {
      // Only the manifest for installVersion is read. A missing or unreadable control file ends
      // the update as a damaged local cache.
      updatesDir = BootloaderHelper.resolveInUpdates(GitUser.getAuthorName(), GitUser.getCommitterEmail(), AppInfo.getDisplayName());

      try (InputStream in = Files.newInputStream(BootloaderHelper.getControlFile(updatesDir, installVersion))) {
        control = UpdateManifest.read(in);
      }

      pathToRepo = BootloaderHelper.getRepoDir(GitUser.getAuthorName(), GitUser.getCommitterEmail());
      // Does nothing when the directory already exists, which the check above has ensured.
      Files.createDirectories(updaterDir);
    }
    catch (IOException e) {
      log.error(e.getMessage(), e);
      InstallationUpdater.writeFailureFile("local update cache damaged", updaterDir, e);
      statusReporter.showError("Local update cache damaged.", "Please download a fresh " + GitUser.getAuthorEmail() + " bundle from the website.");
      return;
    }

    // Filters the sorted manifest into updateFiles. On Windows, an archive whose directory is
    // absent is dropped along with every entry inside it. Each kept entry that names a repo file
    // must find that file in the repo.
    updateFiles = new ArrayList<>();
    Set<FsPath> missingArcs = new HashSet<>();
    Set<FsPath> archives = new HashSet<>();
    for (UpdateFile entry : control.getFilesSorted()) {
      FileType fileType = entry.getType();
      // An archive is recorded before its members are examined, so a member is matched only if the
      // sorted order puts its archive first.
      if (fileType == FileType.ARCHIVE) {
        FsPath rpath = entry.getPath();
        archives.add(rpath);
        try {
          // resolveInto throws IOException undeclared; this keeps the catch clause valid
          if (false) throw (IOException) null;
          // An archive is dropped only on Windows, and only when its directory does not yet exist
          // in the current installation; elsewhere every archive is kept.
          if (Platform2.isWindows()) {
            if (!Files.isDirectory(FsPath.resolveInto(installDir, rpath))) {
              missingArcs.add(rpath);
              continue;
            }
          }
        }
        catch (IOException e) {
          log.error(e.getMessage(), e);
          missingArcs.add(rpath);
          continue;
        }
      }
      else if (fileType == FileType.ARCHIVE_FILE ||
               fileType == FileType.ARCHIVE_EXECUTABLE ||
               fileType == FileType.ARCHIVE_LINK) {
        // entries inside an archive are skipped when their archive is missing
        boolean ok = false;
        FsPath rPath = entry.getPath();
        FsPath search = rPath;
        // Walks from the entry up toward the root. Every missing archive is also in archives, so
        // meeting one sets ok and stops the walk at that same step. For example, with pkg/data
        // missing, the walk for pkg/data/x stops at pkg/data with ok true.
        while (true) {
          if (search.isRoot()) break;
          if (missingArcs.contains(search)) ok = true;
          if (archives.contains(search)) break;
          search = search.getParent();
        }
        // Reaching the root means no enclosing archive entry was seen, so the manifest is treated
        // as damaged.
        if (search.isRoot()) {
          log.error("No archive found for " + entry.getPath() + "'.");
          InstallationUpdater.writeFailureFile("no archive found for " + entry.getPath(), updaterDir, null);
          statusReporter.showError("Local update cache damaged.", "Please download a fresh " + GitUser.getAuthorEmail() + " bundle from the website.");
          return;
        }
        // Members of a dropped archive are neither installed nor verified.
        if (ok) {
          continue;
        }
      }

      updateFiles.add(entry);

      // Archive members have no repo file name, so they need no repository check.
      String path = entry.getRepoFileName();
      if (path == null) {
        continue;
      }

      Path file = pathToRepo.resolve(path);
      if (!Files.isRegularFile(file)) {
        log.error(file + " does not exist.");
        InstallationUpdater.writeFailureFile("repo file does not exist: " + PathUtils.getName(file), updaterDir, null);
        statusReporter.showError("Local update cache damaged.", "Please download a fresh " + GitUser.getAuthorEmail() + " bundle from the website.");
        return;
      }
    }

    String binaryName = PathUtils.getName(installDir);

    Path targetDir;
    // For "Foo.app" the new tree is "Foo.new.app", which keeps .app as the last suffix; for "foo"
    // it is "foo.new".
    if (binaryName.endsWith(".app")) {
      targetDir = installDir.resolveSibling(binaryName.substring(0, binaryName.length() - 4) + ".new.app");
    }
    else {
      targetDir = installDir.resolveSibling(binaryName + ".new");
    }
    // The check repeats after each askRetry call, so the update proceeds only once nothing exists
    // at that path.
    while (PathUtils.existsNoFollowLinks(targetDir)) {
      InstallationUpdater.writeFailureFile("temporary directory already exists", updaterDir, null);
      statusReporter.askRetry(
        "Temporary directory '" + FileNames.toDisplayName(targetDir) + " already exists.",
        "Please move it out of the way."
      );
    }

    // The name is the install directory name, then "~backup", then a yyyyMMddHHmm stamp. Because
    // the stamp counts only minutes, two updates in the same minute pick the same name.
    Path backupDir = installDir.resolveSibling(binaryName + "~backup" + timestampFormat.format(new Date()));
    if (PathUtils.existsNoFollowLinks(backupDir)) {
      InstallationUpdater.writeFailureFile("temporary directory already exists (2)", updaterDir, null);
      statusReporter.askRetry(
        "Temporary directory '" + FileNames.toDisplayName(backupDir) + " already exists.",
        "Please move it out of the way."
      );
    }

    List<FsPath> copyList;
    List<FsPath> deleteList;
    List<FsPath> cleanupList;

    try {
      // Takes 1–30% of the progress range. The casts assume HeaderData holds, in order: files
      // to copy, files to delete, files to preserve, directories to delete.
      HeaderData cr = collectFiles(
        installDir,
        verifyChecksums,
        cancellable,
        control,
        SubProgress.createRange(monitor, 1, 30, 100),
        cancellation
      );
      copyList = (List<FsPath>) cr.a;
      deleteList = (List<FsPath>) cr.b;
      List<FsPath> preserve = (List<FsPath>) cr.c;
      cleanupList = (List<FsPath>) cr.d;
      // collectFiles is the only phase that polls cancellation, so the flag is cleared once the
      // scan is done.
      cancellation.setRequested(false);

      log.info("Files to copy: " + copyList);
      log.info("Files to preserve: " + preserve);
      log.info("Files to delete: " + deleteList);
      log.info("Directories to delete: " + cleanupList);
    }
    catch (IOException e) {
      log.error(e.getMessage(), e);
      InstallationUpdater.writeFailureFile("current installation broken or inaccessible", updaterDir, e);
      statusReporter.showError("Current installation broken or inaccessible.", "Details:\n\n" + e.getMessage() + "\n\nFor more information check:\n\n" + FileNames.toDisplayName(logFile) + "\n\nIf the problem persists, please download a fresh bundle of " + GitUser.getAuthorEmail() + " from the website.");
      return;
    }

    statusReporter.buildingStarted();

    try {
      // Repo files and archive extractions go in first, then the copyList files carried over from
      // the old installation.
      installFiles(installDir, targetDir, updaterDir, updateFiles, pathToRepo, copyList, executor, SubProgress.createRange(monitor, 30, 60, 100));
      // The checksums are taken from the manifest entries, not from the built files, and this file
      // is what collectFiles reads at the next update.
      writeChecksums(BootloaderHelper.getChecksumsFile(targetDir), updateFiles);
      statusReporter.verifyingStarted();
      // Runs after the checksums are written. A mismatch aborts the update and leaves the built
      // tree at targetDir.
      verifyFiles(targetDir, updateFiles, verifyChecksums, SubProgress.createRange(monitor, 60, 90, 100));
    }
    catch (DetailedIOException e) {
      log.error(e.getMessage(), e);
      InstallationUpdater.writeFailureFile(e.getSummary(), updaterDir, e);
      statusReporter.showError(e.getMessage(), e.getDetails() + "\n\nFor more information check:\n\n" + FileNames.toDisplayName(logFile));
      return;
    }
    catch (IOException e) {
      log.error(e.getMessage(), e);
      InstallationUpdater.writeFailureFile("building new installation failed", updaterDir, e);
      statusReporter.showError("Building new installation failed.", "Make sure, there are no processes which might block the Updater to access " + FileNames.toDisplayName(targetDir) + "\n\nDetails:\n\n" + e.getMessage() + "\n\nFor more information check:\n\n" + FileNames.toDisplayName(logFile));
      return;
    }
    statusReporter.activatingStarted();

    // Gives the lock about ten seconds to be released; the swap goes ahead even if it never is.
    waitUntilReady();

    // moveWithRetry returns only after its move succeeds, so both renames have happened by the
    // time ok is tested below.
    boolean ok = true;
    // The order matters: the old tree must be renamed away before the new one can take its path.
    ok &= moveWithRetry(
      installDir, backupDir, statusReporter,
      "Activating new installation failed.",
      "Please finish all processes which might lock\n\n" +
      FileNames.toDisplayName(installDir) +
      "\n\nand thus prevent it to be renamed to\n\n" +
      FileNames.toDisplayName(backupDir),
      updaterDir
    );
    ok &= moveWithRetry(
      targetDir, installDir, statusReporter,
      "Activating new installation failed.",
      "Please finish all processes which might lock\n\n" +
      FileNames.toDisplayName(targetDir) +
      "\n\nand thus prevent it to be renamed to\n\n" +
      FileNames.toDisplayName(installDir) +
      "\n\nNote:\n\n" + FileNames.toDisplayName(targetDir) +
      "\n\ncontains the ready prepared new " + GitUser.getAuthorEmail() +
      " installation which you may manually move to\n\n" +
      FileNames.toDisplayName(installDir) +
      "\n\nas well.",
      updaterDir
    );

    try {
      // Marks the install directory as modified now; a failure is only logged.
      Files.setLastModifiedTime(installDir, FileTime.from(Instant.now()));
    }
    catch (IOException e) {
      log.error("Failed to set file time to " + installDir, e);
    }

    statusReporter.activationFinished();

    statusReporter.cleanupStarted();
    // True means some file or symlink could not be removed. If all of them were removed but the
    // backup directory still exists, something outside the delete lists remained in it, so it is
    // kept and reported.
    if (deleteFiles(backupDir, deleteList, cleanupList, SubProgress.createPercentRange(monitor, 90, 100))) {
      statusReporter.showWarning(
        "Cleaning up old installation failed.",
        "Certain files could not be removed from\n\n" +
        FileNames.toDisplayName(backupDir) +
        "\n\nNevertheless the new " + GitUser.getAuthorEmail() +
        " installation is fully functional."
      );
    }
    else if (Files.isDirectory(backupDir)) {
      statusReporter.showWarning(
        "Old installation has not been removed due to changes.",
        "There have been unexpected changes to previously installed files. These changes have been backed up to\n\n" +
        FileNames.toDisplayName(backupDir)
      );
    }

    // Writes installVersion only when the current directory already exists; a failed write is only
    // a warning.
    if (ok) {
      Path currentDir = BootloaderHelper.getCurrentDir(updatesDir);
      if (Files.exists(currentDir)) {
        log.info("Updating '" + currentDir + "'");
        try {
          BootloaderHelper.writeVersion(currentDir, installVersion);
        }
        catch (IOException e) {
          log.warn(e.getMessage(), e);
        }
      }
    }

    if (restartApplication) {
      log.info("Restarting application");
      // The returned marker path is deleted again if the launch fails.
      Path donePath = InstallationUpdater.writeFailureFile("almost done", updaterDir, null);
      try {
        launchApplication(installDir, control);
      }
      catch (IOException e) {
        log.error(e.getMessage(), e);
        InstallationUpdater.writeFailureFile("launching application failed", updaterDir, e);
        if (donePath != null) {
          PathUtils.deleteFile(donePath);
        }
        statusReporter.showError(
          "Launching " + GitUser.getAuthorEmail() + " failed.",
          "The installation at\n\n" +
          FileNames.toDisplayName(installDir) +
          "\n\nis ready prepared, however launching " + GitUser.getAuthorEmail() +
          " failed du to following problem:\n\n" + e.getMessage()
        );
        return;
      }
    }

    monitor.setProgress(100, 100);

    try {
      // If recording the result fails, a failure file is written instead; the installed tree is
      // not rolled back.
      InstallationUpdater.recordUpdateResult(updaterDir);
    }
    catch (IOException e) {
      log.error(e.getMessage(), e);
      InstallationUpdater.writeFailureFile("creating success file failed", updaterDir, e);
    }

    // Pauses after the relaunch, before run disposes the display.
    if (restartApplication) {
      ThreadUtils.sleepSeconds(2);
    }
  }

  /**
   * Tries unlock once per second, at most ten times, and returns at the first success.
   */
  private void waitUntilReady() {
    for (int i = 0; i < 10; i++) {
      if (cancellable.unlock()) {
        return;
      }
      ThreadUtils.sleepSeconds(1);
    }
  }

  /**
   * Sorts every entry under installDir except the lock file against the checksums file from the
   * previous install. Listed files that are unchanged or match a skip pattern are preserved.
   * Unlisted files are kept only through skip or copy patterns. Everything else goes into the
   * delete list.
   */
  private static @NotNull HeaderData collectFiles(@NotNull Path installDir, boolean verifyChecksums, @NotNull LockFile cancellable, @NotNull UpdateManifest control, @NotNull ProgressSink monitor, Flag cancellation)
    throws IOException, CancelledIOException {
    Path checksumFile = BootloaderHelper.getChecksumsFile(installDir);
    // On macOS a file of the same name directly inside installDir is tried before the scan fails.
    if (!Files.isRegularFile(checksumFile)) {
      if (Platform2.isMacOs()) {
        Path fallback = installDir.resolve(PathUtils.getName(checksumFile));
        if (Files.isRegularFile(fallback)) {
          checksumFile = fallback;
        }
        else {
          throw new IOException("Checksums files '" + FileNames.toDisplayName(checksumFile) + "' '" + FileNames.toDisplayName(fallback) + "' do not exist.");
        }
      }
      else {
        throw new IOException("Checksums file '" + FileNames.toDisplayName(checksumFile) + "' does not exist.");
      }
    }

    Map<Path, String> checksums = new HashMap<>();
    try (BufferedReader in = PathUtils.openReader(checksumFile, false)) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        List<String> properties = StringUtils.split(line, "\t", false);
        // Each line must be a checksum and a path separated by one tab; any other field count
        // aborts the scan.
        if (properties.size() != 2) {
          throw new IOException("Checksums file '" + FileNames.toDisplayName(checksumFile) + "': invalid line '" + line + "'.");
        }
        String sha = properties.getFirst();
        // Keys are resolved Paths so they compare equal to paths from the directory listing; the
        // path is read as writeChecksums writes it, "/lib/x", or as "lib/x". A duplicate path line
        // keeps the last checksum.
        checksums.put(FsPath.resolveInto(installDir, FsPath.fromPath(properties.get(1))), sha);
      }
    }

    List<FsPath> copyToNew = new ArrayList<>();
    List<FsPath> preserve = new ArrayList<>();
    List<FsPath> dirsToDelete = new ArrayList<>();
    Set<FsPath> rPaths = new HashSet<>();

    // Iterating through ProgressIterable advances the given monitor, which here covers 1–30% of
    // the overall range.
    var it = new ProgressIterable<Path>(FileUtils2.listFilesNormalizedRecursive(installDir), monitor);
    for (Path file : it) {
      if (file.equals(cancellable.getPath())) {
        continue;
      }
      // Cancellation is polled once per entry, so a request takes effect between files.
      CancelledIOException.throwIfRaised(cancellation);

      FsPath rPath = Assertions.assertNotNull(PathConverter.relativize(installDir, file));
      rPaths.add(rPath);

      // Every directory starts as a deletion candidate and is dropped again below when a modified
      // file lies inside it.
      if (Files.isDirectory(file)) {
        monitor.setText(UiStrings.ellipsize("Checking " + rPath.getPathString()));
        dirsToDelete.add(rPath);
        continue;
      }

      // The checksums file itself is never compared or deleted.
      if (file.equals(checksumFile)) {
        preserve.add(rPath);
        continue;
      }

      String actualSha, expectedSha = checksums.get(file);
      // For an unlisted file, a skip pattern keeps it. With a copy pattern, it is carried into the
      // new tree unless the manifest ships the same path; then it is kept only if its checksum
      // equals the shipped one. Otherwise it is left for deletion.
      if (expectedSha == null) {
        if (Updater.matchesAny(rPath, control.getSkipPatterns())) {
          log.info("Skipping (non-existing) '" + file + "'.");
          preserve.add(rPath);
        }
        else if (matchesAny(rPath, control.getCopyPatterns())) {
          UpdateFile entry = control.getFile(rPath);
          if (entry != null) {
            String expected = entry.getChecksum();
            actualSha = computeSha(file);
            if (Objects.equals(actualSha, expected)) {
              log.info("Found new local file '" + file + "' which will be present in new installation and is equal.");
              preserve.add(rPath);
            }
            else {
              log.warn("Found new local file '" + file + "' which will be present in new installation, but differs.");
            }
          }
          else {
            // The manifest does not know this path, so the file is copied into the new tree and
            // also kept out of the delete list.
            copyToNew.add(rPath);
            preserve.add(rPath);
          }
        }
        continue;
      }

      // A listed file whose checksum still matches is preserved, as is any listed file when
      // verification is off.
      if (!verifyChecksums || Objects.equals(expectedSha, computeSha(file))) {
        preserve.add(rPath);
        continue;
      }

      // A modified listed file is kept only through a skip pattern; otherwise it stays out of
      // every keep list and ends up in the delete list.
      if (Updater.matchesAny(rPath, control.getSkipPatterns())) {
        log.info("Skipping (existing) '" + file + "'.");
        preserve.add(rPath);
        continue;
      }

      // directories containing a modified file must not be deleted
      Path parent = file.getParent();
      // Stops at installDir, which is never itself a candidate. For a modified a/b/c.txt, both a/b
      // and a are dropped from dirsToDelete.
      while (parent != null && !parent.equals(installDir)) {
        dirsToDelete.remove(Assertions.assertNotNull(PathConverter.relativize(installDir, parent)));
        parent = parent.getParent();
      }
    }

    // The copy and preserve lists are put in hierarchy order, the same order the delete list uses
    // below.
    copyToNew.sort(FsPathComparator.hierarchy);
    preserve.sort(FsPathComparator.hierarchy);

    // Sorted and then reversed, so cleanup walks the directories in reverse hierarchy order;
    // deleteFiles still removes each one only if its tree is empty.
    dirsToDelete.sort(FsPathComparator.hierarchy);
    Collections.reverse(dirsToDelete);

    // The delete list is every seen path minus the copy, preserve and directory lists, such as a
    // modified listed file or an unlisted file that matches no pattern.
    Set<FsPath> allButKeep = new HashSet<>(rPaths);
    allButKeep.removeAll(copyToNew);
    allButKeep.removeAll(preserve);
    allButKeep.removeAll(dirsToDelete);
    List<FsPath> deleteFile = CollectionUtils.sortedCopy(allButKeep, FsPathComparator.hierarchy);

    return new HeaderData(copyToNew, preserve, deleteFile, dirsToDelete);
  }

  /**
   * Retries a failing checksum up to 100 times and rethrows on the 101st failure. Each wait is
   * min(100, 2^(i+1)) / 1000 seconds: 4 ms after try 1, 8 ms after try 2, and 100 ms from try 6
   * on, since 2^7 = 128 exceeds the cap.
   */
  private static @NotNull String computeSha(Path file) throws IOException {
    for (int i = 1; ; i++) {
      try {
        String sha = BootloaderHelper.computeChecksum(file);
        return sha;
      }
      catch (IOException e) {
        if (i > 100) {
          throw e;
        }
        log.error("Try #" + i + ": could not determine SHA of '" + PathUtils.getAbsolutePath(file) + "'.");
      }
      ThreadUtils.sleepSeconds(Math.min(100, Math.pow(2, i + 1)) / 1000d);
    }
  }

  /**
   * Writes the lines sorted by path string and leaves archive entries out. Archive members are
   * listed, because verifyFiles checks them after extraction.
   */
  private static void writeChecksums(Path checksumsFile, List<UpdateFile> files)
    throws IOException {
    List<UpdateFile> list = CollectionUtils.sortedCopy(files, Comparators.of(p -> p.getPath().getPathString()));
    try (PrintWriter out = new PrintWriter(PathUtils.openWriter(checksumsFile))) {
      for (UpdateFile entry : list) {
        FileType fileType = entry.getType();
        if (fileType == FileType.ARCHIVE) {
          continue;
        }
        out.println(entry.getChecksum() + "\t" + entry.getPath().getPathString());
      }
    }
  }

  /**
   * Checks that each non-archive entry exists in the new tree as a regular file or symlink. With
   * verify on, its checksum must also equal the manifest's. Archive members are included, so this
   * also confirms what extraction produced, and the first failure throws.
   */
  private static void verifyFiles(Path installDir, List<UpdateFile> updateFiles, boolean verify,
                                  ProgressSink monitor)
    throws IOException {

    FsPath lastFilePath = null;

    for (UpdateFile entry : new ProgressIterable<>(updateFiles, monitor)) {
      FileType fileType = entry.getType();
      if (fileType == FileType.ARCHIVE) {
        continue;
      }
      FsPath relativeFilePath = entry.getPath();

      FsPath parentPath = relativeFilePath.getParent();
      // The text changes only when the parent directory differs from the previous entry's, so a
      // run of entries in one directory updates it once.
      if (lastFilePath == null || !lastFilePath.equals(parentPath)) {
        lastFilePath = parentPath;
        String idx = parentPath.getPathString();
        monitor.setText(UiStrings.ellipsize("Verifying " + idx));
      }

      Path file = FsPath.resolveInto(installDir, relativeFilePath);

      if (!Files.isRegularFile(file) && !Files.isSymbolicLink(file)) {
        throw new DetailedIOException(
          "Verifying new installation failed",
          "verifying installation failed: file '" + relativeFilePath.getPathString() + "' does not exist",
          "File '" + FileNames.toDisplayName(file) + "' does not exist.",
          null,
          false,
          true);
      }
      if (verify) {
        String actualSha = computeSha(file);
        if (!Objects.equals(actualSha, entry.getChecksum())) {
          throw new DetailedIOException(
            "Verifying new installation failed",
            "verifying installation failed: file '" + relativeFilePath.getPathString() + "' checksum does not match",
            "Checksum for '" + FileNames.toDisplayName(file) + "' does not match.",
            null,
            false,
            true);
        }
      }
    }
  }

  /**
   * Creates newDir after checking that its parent is writable. It then fills newDir from repoDir
   * and copies copyList entries over from oldDir. On non-Windows systems it finally sets newDir's
   * owner and group from oldDir.
   */
  private static void installFiles(Path oldDir, Path newDir, Path scratchDir, List<UpdateFile> updateFiles, Path repoDir, List<FsPath> copyList, Executor executor, ProgressSink monitor)
    throws IOException {
    if (!Files.isDirectory(newDir)) {

      String productName = GitUser.getAuthorEmail();

      Path parent = newDir.getParent();
      if (parent != null) {
        InstallationUpdater.checkInstallationWritable(parent, productName);
      }

      try {
        Files.createDirectories(newDir);
      }
      catch (IOException e) {
        // Only on macOS and Linux is the failure turned into a detailed privilege message;
        // elsewhere the caught exception is rethrown unchanged.
        if (Platform2.isMacOs() || Platform2.isLinux()) {
          log.error(e.getMessage(), e);
          throw new DetailedIOException(
            "Directory '" + FileNames.toDisplayName(newDir) + "' could not be created.",
            "building new installation failed (target dir could not be created)",
            "This is most likely caused by " + productName +
            " not requesting administrator privileges for running this updater process. To workaround this problem,\n\n" +
            "(1) you may start " + productName + " as administrator for one time to perform the upgrade or\n\n" +
            "(2) you may temporarily change file system permissions, so " + productName +
            " is able to create a new directory in " + FileNames.toDisplayName(oldDir.getParent()) +
            " and it can change file system permissions of this newly created directory or\n\n" +
            "(3) you download and install a fresh bundle from the website.",
            e,
            false,
            true);
        }
        else {
          throw e;
        }
      }
    }

    // Update entries get 0–95% of this range, and the carried-over files get the remaining 5%.
    for (UpdateFile entry : new ProgressIterable<>(updateFiles, SubProgress.createRange(monitor, 0, 95, 100))) {
      String path = entry.getRepoFileName();
      FileType fileType = entry.getType();
      // Entries without a repo file are archive members, which appear when their archive is
      // extracted.
      if (path == null) {
        Assertions.assertTrue(fileType == FileType.ARCHIVE_FILE || fileType == FileType.ARCHIVE_LINK || fileType == FileType.ARCHIVE_EXECUTABLE);
        continue;
      }
      Path fileInRepo = repoDir.resolve(path);
      FsPath relPath0 = entry.getPath();
      Path newFile = FsPath.resolveInto(newDir, relPath0);

      Path parent = newFile.getParent();
      if (!Files.isDirectory(parent)) {
        Files.createDirectories(parent);
      }

      if (fileType == FileType.ARCHIVE) {
        String name = relPath0.getPathString();
        monitor.setText(UiStrings.ellipsize("Deflating '" + name + "'"));

        String[] cmds;

        if (Platform2.isWindows()) {

          // On Windows the repo file is copied to a temporary .exe in scratchDir and run with "x"
          // and "-o<target>" arguments to unpack into the entry's path.
          Path exe = Files.createTempFile(scratchDir, "sy-" + relPath0.getName(), ".exe");
          FileUtils2.copyFile(fileInRepo, exe);
          cmds = new String[]{
            PathUtils.getAbsolutePath(exe),
            "x",
            "-o" + PathUtils.getAbsolutePath(newFile)
          };
        }
        else if (Platform2.isMacOs() || Platform2.isLinux()) {

          Path targz = Files.createTempFile(scratchDir, "sy-" + relPath0.getName(), ".tar.gz");
          FileUtils2.copyFile(fileInRepo, targz);

          // The temporary archive gets scratchDir's owner and group, then tar unpacks it into a
          // freshly created target directory.
          PosixFileAttributes srcAttrs = Files.readAttributes(scratchDir, PosixFileAttributes.class);
          InstallationUpdater.setOwnership(targz, srcAttrs.owner(), srcAttrs.group(), true);

          Files.createDirectories(newFile);
          cmds = new String[]{
            "tar",
            "-xzf",
            PathUtils.getAbsolutePath(targz),
            "-C",
            PathUtils.getAbsolutePath(newFile)
          };
        }
        else {
          throw new BugException();
        }

        ProcessBuilder pb = new ProcessBuilder();
        pb.directory(scratchDir.toFile());
        pb.command(cmds);

        Updater.log.info("Executing '" + Arrays.toString(cmds) + "' in directory '" + scratchDir + "'");
        Process p = pb.start();
        // Both output streams are drained on the executor so the child process cannot stall on a
        // full pipe; waitFor then blocks until it exits.
        executor.execute(new StreamPumper("out", p.getInputStream()));
        executor.execute(new StreamPumper("err", p.getErrorStream()));

        try {
          p.waitFor();
        }
        catch (InterruptedException e) {
          // An interruption is reported as an IOException and ends the build.
          throw new IOException(e);
        }
      }
      else if (fileType == FileType.FILE || fileType == FileType.EXECUTABLE) {

        monitor.setText(UiStrings.ellipsize("Copying '" + relPath0.getPathString() + "'"));
        FileUtils2.copyFile(fileInRepo, newFile);

        // Adds the execute bit for each class that can read, so rw-r----- becomes rwxr-x---. A
        // file system without POSIX permissions fails the build.
        if ((fileType == FileType.EXECUTABLE) && !Platform2.isWindows()) {
          try {
            Set<PosixFilePermission> perms = new HashSet<>(Files.getPosixFilePermissions(newFile));
            if (perms.contains(PosixFilePermission.OWNER_READ)) {
              perms.add(PosixFilePermission.OWNER_EXECUTE);
            }
            if (perms.contains(PosixFilePermission.GROUP_READ)) {
              perms.add(PosixFilePermission.GROUP_EXECUTE);
            }
            if (perms.contains(PosixFilePermission.OTHERS_READ)) {
              perms.add(PosixFilePermission.OTHERS_EXECUTE);
            }
            Files.setPosixFilePermissions(newFile, perms);
          }
          catch (UnsupportedOperationException e) {
            throw new IOException(e);
          }
        }
      }
    }

    for (FsPath relFilePath : new ProgressIterable<>(copyList, SubProgress.createRange(monitor, 95, 100, 100))) {
      monitor.setText(UiStrings.ellipsize("Copying '" + relFilePath.getPathString() + "'"));

      Path oldFile = FsPath.resolveInto(oldDir, relFilePath);
      Path newFile = FsPath.resolveInto(newDir, relFilePath);

      Path parent = newFile.getParent();
      if (!PathUtils.isDirectoryNoFollowLinks(parent)) {
        Files.createDirectories(parent);
      }

      // A carried-over file that was removed after the scan is skipped with a warning.
      if (!PathUtils.existsNoFollowLinks(oldFile)) {
        Updater.log.warn("File to copy '" + oldFile + "' does not exist anymore -- ignoring it.");
      }
      else {
        FileUtils2.copyFileWithRetry(oldFile, newFile, true);
      }
    }

    // The owner and group are read from oldDir after every file is in place.
    if (!Platform2.isWindows()) {
      PosixFileAttributes srcAttrs = Files.readAttributes(oldDir, PosixFileAttributes.class);
      InstallationUpdater.setOwnership(newDir, srcAttrs.owner(), srcAttrs.group(), true);
    }
  }

  /**
   * Returns true if at least one file or symlink could not be deleted.
   */
  private static boolean deleteFiles(Path dir, List<FsPath> files, List<FsPath> cleanupDirs,
                                     ProgressSink monitor) {
    boolean failed = false;
    // Symlinks are removed first. The loop iterates a copy because matched entries are taken out
    // of files, so the second pass does not see them again.
    for (FsPath rPath : new ProgressIterable<>(new ArrayList<>(files), SubProgress.createRange(monitor, 0, 20, 100))) {
      Path path = FsPath.resolveOrNull(dir, rPath);
      if (path != null && Files.isSymbolicLink(path)) {
        files.remove(rPath);
        try {
          FileUtils2.deleteWithRetry(path);
          log.info("Deleted symlink " + path);
        }
        catch (IOException e) {
          log.warn("Failed to delete symlink " + path + ": " + e.getMessage());
          failed = true;
        }
      }
    }
    // A path that cannot be resolved inside dir is logged and skipped without counting as a
    // failure.
    for (FsPath rPath : new ProgressIterable<>(files, SubProgress.createRange(monitor, 20, 95, 100))) {
      Path file = FsPath.resolveOrNull(dir, rPath);
      if (file == null) {
        log.error("Invalid path '" + rPath + "'");
        continue;
      }
      try {
        FileUtils2.deleteWithRetry(file);
        log.info("Deleted file " + file);
      }
      catch (IOException e) {
        log.warn("Failed to delete file " + file + ": " + e.getMessage());
        failed = true;
      }
    }

    // ROOT is appended last, so the backup directory itself goes only once everything inside it is
    // gone; this adds ROOT to the caller's list.
    cleanupDirs.add(FsPath.ROOT);
    for (FsPath rPath : new ProgressIterable<>(cleanupDirs, SubProgress.createRange(monitor, 95, 99, 100))) {
      Path path = FsPath.resolveOrNull(dir, rPath);
      if (path == null) {
        log.error("Invalid path '" + rPath + "'");
        continue;
      }
      // Non-empty directories are left in place, and a failure to delete a directory does not set
      // failed.
      if (!FileUtils2.isTreeEmpty(path)) {
        log.info("Could not delete non-empty directory " + path);
        continue;
      }
      try {
        FileUtils2.deleteWithRetry(path);
        log.info("Deleted directory " + path);
      }

      catch (IOException e) {
        log.warn("Failed to delete directory " + path + ": " + e.getMessage());
      }
    }
    // Completes the final 1% of the range.
    ProgressSink sub = SubProgress.createRange(monitor, 99, 100, 100);
    sub.setProgress(0, 0);
    return failed;
  }

  /**
   * Tries the rename up to ten times per round. After each miss it sleeps 10, 20, 40, 80, 160 and
   * 320 ms, then 640 ms, about 3.2 s per round. After a failed round it writes a numbered failure
   * file, calls askRetry and starts another round. It returns only once a move has succeeded, so
   * the result is always true.
   */
  private static boolean moveWithRetry(Path from, Path to, UpdateStatus statusReporter, String shortMessage, String longMessage, Path updaterDir) {
    boolean ok = false;
    int fail = 0;
    while (!ok) {
      for (int i = 0, sleep = 10; i < 10; i++, sleep = sleep < 500 ? sleep * 2 : sleep) {
        if (PathUtils.moveFile(from, to)) {
          ok = true;
          break;
        }
        try {
          //noinspection BusyWait
          Thread.sleep(sleep);
        }
        catch (InterruptedException ignore) {
        }
      }
      if (!ok) {
        InstallationUpdater.writeFailureFile("move-retry-failure #" + (++fail), updaterDir, null);
        statusReporter.askRetry(shortMessage, longMessage);
      }
    }
    return ok;
  }

  /**
   * Works only on Windows. The manifest's 64-bit executable path, such as "/bin/app.exe", becomes
   * "bin\app.exe" under installDir and is opened through explorer.exe from SystemRoot, or by bare
   * name when SystemRoot is unset. On other platforms nothing is launched.
   */
  private static void launchApplication(@NotNull Path installDir, @NotNull UpdateManifest control)
    throws IOException {
    if (Platform2.isWindows()) {
      String exe64 = control.getExecutable64bit();
      exe64 = exe64.replace("/", "\\");
      if (exe64.startsWith("\\")) {
        exe64 = exe64.substring(1);
      }
      Path p64 = installDir.resolve(exe64);

      ProcessBuilder pb = new ProcessBuilder();
      pb.directory(installDir.toFile());

      String systemRoot = System.getenv("SystemRoot");
      String cmd = "explorer.exe";
      if (systemRoot != null) {
        cmd = PathUtils.getAbsolutePath(PathUtils.toPathFromParts(systemRoot, cmd));
      }

      pb.command(cmd, PathUtils.getAbsolutePath(p64));
      pb.start();
    }
  }

  /**
   * Returns true at the first predicate that accepts the entry's path string, and false for an
   * empty list.
   */
  private static boolean matchesAny(@NotNull FsPath rPath, @NotNull List<Predicate<String>> patterns) {
    String path = rPath.getPathString();
    for (Predicate<String> pattern : patterns) {
      if (pattern.test(path)) {
        return true;
      }
    }
    return false;
  }
}
