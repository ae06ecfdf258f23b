/*
 * Searches for a Git executable during setup and hands the outcome to the wizard.
 * findGitExecutable first checks the configured executable. It then builds an ordered list of
 * directories from PATH plus platform-specific install locations, and verifies the git binary in
 * each one through verifyCandidate, which relies on GitVerifier's version checks. The result pairs
 * the chosen path with a distinct list of other usable executables, or is null when nothing
 * passed. As a Job, run does the search on a sub-range of the given progress and afterwards
 * re-enables the listener step on the UI thread.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLocator implements Job {

  private static final Logger2 LOG = Log.getLogger("norterex.setup");

  private final SetupWizard wizard;
  private final AppPaths environment;
  private final Executor executor;
  /**
   * Step set active again in run's finally block, even when the search throws.
   */
  private final EvaluationCheckStep listener;
  private final GitExecutableSettings repository;
  private final boolean verifyOnly;
  private final ShellScope monitor;

  /**
   * Returns a Pair of the preferred path and a List of alternative paths, or null when no
   * candidate verified. At most one path lands in matches: the configured executable if it reaches
   * the recommended version, otherwise the first supported one found in the search. Example: no
   * configured path, search list /a (Git 2.20) then /b (2.30). /a verifies but is below 2.25, so
   * it goes to others; /b is supported while matches is empty. The result is first=/b, rest=[/a].
   */
  @Nullable
  public static Pair findGitExecutable(
    @NotNull GitExecutableSettings settings,
    @NotNull Executor executor,
    @NotNull AppPaths environment,
    @NotNull ProgressSink progress,
    @Nullable ShellScope monitor
  )
  {
    if (settings == null) {
      throwArgumentNull(0);
    }
    if (executor == null) {
      throwArgumentNull(1);
    }
    if (environment == null) {
      throwArgumentNull(2);
    }
    if (progress == null) {
      throwArgumentNull(3);
    }
    final List matches = new ArrayList<>();
    final Path configured = settings.getExecutable();
    if (configured != null) {
      final Pair entry = verifyCandidate(configured, executor, progress, monitor);
      if (entry != null && (Boolean) entry.second) {
        matches.add((Path) entry.first);
      }
    }
    List pathEntries = StringUtils.split(StringUtils.trimToEmpty(System.getenv("PATH")), File.pathSeparator, false);
    CollectionUtils.removeAllEqual(pathEntries, "");
    // Each add(0, ...) pushes earlier insertions back, so the last one inserted is searched first.
    // For Flatpak the order is the bundled git/bin (when libcurl is new enough), /app/bin, the
    // host's /usr/bin, /usr/local/bin and /usr/local/git/bin, then PATH.
    if (Platform2.hasUnixPaths()) {
      if (Platform2.isFlatpak()) {
        pathEntries.add(0, "/var/run/host/usr/local/git/bin");
        pathEntries.add(0, "/var/run/host/usr/local/bin");
        pathEntries.add(0, "/var/run/host/usr/bin");
        pathEntries.add(0, "/app/bin");
        if (GitExecutable.isLibcurlNewEnough()) {
          pathEntries.add(0, resolveGitBinDir(environment, "git/bin"));
        }
      } else {
        // Outside Flatpak the order is /usr/bin, /usr/local/bin, /usr/local/git/bin, then PATH,
        // with the bundled git/bin appended last.
        pathEntries.add(0, "/usr/local/git/bin");
        pathEntries.add(0, "/usr/local/bin");
        pathEntries.add(0, "/usr/bin");
        if (GitExecutable.isLibcurlNewEnough()) {
          pathEntries.add(resolveGitBinDir(environment, "git/bin"));
        }
      }
    } else if (Platform2.isWindows()) {
      // Windows entries are also inserted at the front, giving the GitForWindows InstallPath, the
      // uninstall-registry entry, Program Files Git/bin, then PATH, with the bundled git/bin last.
      // Registry lookups happen only when JNA is available.
      final String programFiles = StringUtils.trimToNull(System.getenv("ProgramFiles"));
      if (programFiles != null) {
        pathEntries.add(0, PathUtils.getAbsolutePath(PathUtils.toPathFromParts(programFiles, "Git/bin")));
      }
      if (NativeEnvironment.isJnaAvailable()) {
        final String installLocation = NativeEnvironment.getRegistryString("SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Git_is1",
          "InstallLocation");
        if (installLocation != null) {
          LOG.info("Found registry entry 1: " + installLocation);
          final Path binGit = PathUtils.toPathOrNullFromParts(installLocation, "bin/git.exe");
          if (binGit != null) {
            pathEntries.add(0, PathUtils.getAbsolutePath(binGit));
          } else {
            LOG.warn("... but composed path is invalid");
          }
        }
        final String installPath = NativeEnvironment.getRegistryString("SOFTWARE\\GitForWindows", "InstallPath");
        if (installPath != null) {
          LOG.info("Found registry entry 2: " + installPath);
          pathEntries.add(0, installPath);
        }
      }
      pathEntries.add(resolveGitBinDir(environment, "git/bin"));
    }
    // Verified executables other than the single preferred one; they become the alternatives.
    final List others = new ArrayList<>();
    final Iterator entries = new ProgressIterator(pathEntries, progress);
    while (entries.hasNext()) {
      final Path entry = PathUtils.toPathOrNull((String) entries.next());
      if (entry == null || !isUsablePathEntry(entry)) {
        continue;
      }
      final Path candidate = resolveExecutable("git", entry);
      LOG.info("Testing for " + candidate);
      if (Platform2.isMacOs() && "/usr/bin/git".equals(PathUtils.getAbsolutePath(candidate))) {
        // on macOS, /usr/bin/git is only used if a real Git installation is present
        final String localGit = "/usr/local/git/bin/git";
        final String xcodeGit = "/Library/Developer/CommandLineTools/usr/bin/git";
        if (!new File(localGit).canExecute() && !new File(xcodeGit).canExecute()) {
          LOG.info(PathUtils.getAbsolutePath(candidate) +
            " skipped, because neither /usr/local/git/bin/git nor /Library/Developer/CommandLineTools/usr/bin/git exist and hence Git seems not yet installed"
          );
          continue;
        }
      }
      // Null means no regular file there or failed verification, so the candidate joins neither
      // list.
      final Pair entry1 = verifyCandidate(candidate, executor, progress, monitor);
      if (entry1 != null) {
        boolean prefer;
        // Once matches holds a path, every later candidate goes to others even when supported.
        if (matches.isEmpty() && (Boolean) entry1.second) {
          prefer = true;
        } else {
          prefer = false;
        }
        if (prefer) {
          matches.add((Path) entry1.first);
        } else {
          others.add((Path) entry1.first);
        }
      }
    }
    final Path first;
    // With nothing supported, the first alternative is promoted; removeFirst keeps it out of the
    // alternatives.
    if (matches.size() > 0) {
      first = (Path) matches.getFirst();
    } else if (others.size() > 0) {
      first = (Path) others.removeFirst();
    } else {
      return null;
    }
    // distinct removes repeats among the alternatives only; it does not compare them with first.
    final List rest = CollectionUtils.distinct(others);
    return new Pair(first, rest);
  }

  public GitLocator(
    SetupWizard wizard,
    AppPaths environment,
    Executor executor,
    EvaluationCheckStep listener,
    GitExecutableSettings repository,
    boolean verifyOnly,
    ShellScope monitor
  )
  {
    this.wizard = wizard;
    this.environment = environment;
    this.executor = executor;
    this.listener = listener;
    this.repository = repository;
    this.verifyOnly = verifyOnly;
    this.monitor = monitor;
  }

  /**
   * Searches on a sub-range of the given progress and returns the wizard's UI task that displays
   * the result.
   */
  @Override
  public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
    if (progress == null) {
      throwArgumentNull(4);
    }
    if (flag == null) {
      throwArgumentNull(5);
    }
    try {
      final Pair result = findGitExecutable(
        repository,
        executor,
        environment,
        SubProgress.subRangeStarted(progress, 0L, 2L),
        monitor
      );
      return wizard.showSearchResult(result, repository.isUseOwnCredentialHelper(), false, verifyOnly);
    } finally {
      DisplayManager.syncExec(() -> {
        listener.setActive(true);
      }, wizard.getControl());
    }
  }

  private static boolean isUsablePathEntry(Path path) {
    if (!path.isAbsolute()) {
      LOG.info("Skipping path entry '" + path + "' (not absolute)");
      return false;
    }
    if (!Files.isDirectory(path)) {
      LOG.info("Skipping path entry '" + path + "' (no directory)");
      return false;
    }
    return true;
  }

  /**
   * Returns null when the path is not a regular file or openGit throws (no version, below the
   * minimum, or Cygwin Git on Windows without cygpath). Otherwise returns a Pair of the path and
   * whether its version reaches the recommended one.
   */
  @Nullable
  private static Pair verifyCandidate(
    @NotNull Path path,
    @NotNull Executor executor,
    @NotNull ProgressSink progress,
    @Nullable ShellScope monitor
  )
  {
    if (path == null) {
      throwArgumentNull(6);
    }
    if (executor == null) {
      throwArgumentNull(7);
    }
    if (progress == null) {
      throwArgumentNull(8);
    }
    if (!Files.isRegularFile(path)) {
      return null;
    }
    try {
      progress.setText("Testing " + path);
      final String version = GitVerifier.openGit(path, executor, monitor).lookupVersion(true);
      boolean supported;
      if (version != null && GitVerifier.isVersionSupported(version)) {
        supported = true;
      } else {
        supported = false;
      }
      return new Pair(path, supported);
    } catch (GitException e) {
      LOG.info(e.getMessage());
      return null;
    }
  }

  /**
   * Resolves the sub-directory against the install directory as an absolute string, matching the
   * string entries of the search list.
   */
  private static String resolveGitBinDir(AppPaths environment, String subDir) {
    return PathUtils.getAbsolutePath(environment.getInstallDir().resolve(subDir));
  }

  /**
   * Appends .exe on Windows so the candidate names the file that Files.isRegularFile checks.
   */
  private static Path resolveExecutable(String name, Path dir) {
    if (Platform2.isWindows()) {
      name = name + ".exe";
    }
    return dir.resolve(name);
  }

  /**
   * Maps the caller's index to the parameter position printed in the message; indexes without a
   * case print 0.
   */
  private static void throwArgumentNull(int index) {
    Object[] args = new Object[1];
    switch (index) {
      case 1:
      case 5:
      case 7:
        args[0] = "1";
        break;
      case 2:
      case 8:
        args[0] = "2";
        break;
      case 3:
        args[0] = "3";
        break;
      default:
        args[0] = "0";
        break;
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
