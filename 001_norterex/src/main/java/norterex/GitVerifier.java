/*
 * Decides whether a Git executable is usable and runs the interactive check of a chosen path. The
 * static part holds the minimum and recommended versions, fixed when the class loads. It also
 * opens an executable, checks its version and Cygwin setup, and turns a GitException into a dialog
 * title and text. An instance runs runWithMonitor as a context operation: it opens the executable
 * and optionally requires Git-Flow. It then returns a UI task that either shows an info dialog or
 * stores the location in the wizard and runs the success callback.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitVerifier extends ContextOperation {

  /**
   * Set in the static block: 2.16, or 1.7.9 when the allowReallyOldGitVersions system property is
   * true. Executables below it fail verifyGit.
   */
  public static String minimumVersion;
  /**
   * Versions at or above this count as supported; one in between, such as 2.20, passes verifyGit
   * while isVersionSupported returns false.
   */
  public static final String recommendedVersion;
  private final Path gitPath;
  private final boolean checkFlow;
  private final boolean requireGitFlow;
  private final SetupWizard callback;
  private final Runnable onSuccess;
  private final Executor executor;

  static {
    if (SystemProperties.getBoolean("allowReallyOldGitVersions", false)) {
      LOG.warn("Allowing really old Git versions.");
      minimumVersion = "1.7.9";
    } else {
      minimumVersion = "2.16";
    }
    recommendedVersion = "2.25";
  }

  /**
   * @throws GitException if the Git executable is not valid or not suitable.
   */
  public static GitExecutable openGit(Path path, Executor executor, @Nullable ShellScope monitor) throws GitException {
    // A returned executable has passed verifyGit, so its version is known and at least the
    // minimum.
    GitExecutable git = new GitExecutable(path, executor, NoOpHandler.INSTANCE, GitListener.INSTANCE, false);
    verifyGit(git, monitor);
    return git;
  }

  /**
   * @throws GitException if the given Git executable is not suitable.
   */
  public static void verifyGit(GitExecutable git, @Nullable ShellScope monitor) throws GitException {
    // Null means git --version gave no usable answer; only this failure is marked as a user error.
    String version = git.getVersion();
    if (version == null) {
      git.logConfiguration();
      throw new GitException(
        "Git executable is not valid.",
        "'" + git.getExecutablePath() + "' seems to be no valid Git executable. Git version " + minimumVersion +
          " or newer is required.\n\nEven if the Git executable is valid, there are a couple of possible mis-configurations which result in improper behavior of 'git --version'."
      ).markAsUserError();
    }
    if (GitExecutable.isVersionLess(version, minimumVersion)) {
      git.logConfiguration();
      throw new GitException(
        "Git executable is too old.",
        "'" + git.getExecutablePath() + "' is of version " + version + ", but at least version " + minimumVersion +
          " or newer is required."
      );
    }
    // On Windows, Cygwin Git fails when no cygpath.exe is found. Otherwise it is accepted; the
    // warning is shown and waited on only when a monitor is given.
    if (Platform2.isWindows() && git.isCygwinGit()) {
      if (!isCygwinOnPath()) {
        throw new GitException(
          "Cygwin must be on the PATH.",
          "Your are about to use Cygwin Git. To have this working, the Cygwin Git installation must be on the PATH."
        );
      } else {
        if (monitor != null) {
          MessageDialogs.showWarningAndWait(
            "sgVerifyExecutablesGitVerificationFailed",
            "Git Version Verification",
            "The specified Git executable seems to be Cygwin Git.",
            "It is not recommended to use Cygwin Git in combination with " +
              GitUser.getAuthorEmail() +
              " because of significant refresh performance problems. Please use msysgit instead.",
            true,
            monitor
          );
        }
      }
    }
    // Configuration is logged on every outcome except the Cygwin PATH failure, which throws
    // without logging.
    git.logConfiguration();
  }

  public static boolean isVersionSupported(@NotNull String version) {
    if (version == null) {
      throwArgumentNull(0);
    }
    return GitExecutable.isVersionAtLeast(version, recommendedVersion);
  }

  /**
   * Returns a Pair of a fixed title and a text: message and detail both present give
   * "message\ndetail", either alone is used as is, and neither gives a fallback sentence.
   */
  public static Pair describeError(GitException e) {
    final String message = e.getMessage();
    final String details = e.getDetail();
    final String text;
    if (message != null) {
      if (details != null) {
        text = message + "\n" + details;
      } else {
        text = message;
      }
    } else if (details != null) {
      text = details;
    } else {
      text = "No further details available.";
    }
    String title = "Error verifying the Git executable.";
    return new Pair("Error verifying the Git executable.", text);
  }

  public GitVerifier(
    @NotNull Path gitPath,
    boolean checkFlow,
    boolean requireGitFlow,
    @NotNull SetupWizard callback,
    @NotNull Runnable onSuccess,
    @NotNull Executor executor,
    @NotNull EdtExecutor target
  )
  {
    super(target);
    if (gitPath == null) {
      throwArgumentNull(1);
    }
    if (callback == null) {
      throwArgumentNull(2);
    }
    if (onSuccess == null) {
      throwArgumentNull(3);
    }
    if (executor == null) {
      throwArgumentNull(4);
    }
    if (target == null) {
      throwArgumentNull(5);
    }
    this.gitPath = gitPath;
    this.checkFlow = checkFlow;
    this.requireGitFlow = requireGitFlow;
    this.callback = callback;
    this.onSuccess = onSuccess;
    this.executor = executor;
  }

  /**
   * Returns the UI task to run next. An invalid executable, or missing Git-Flow when
   * requireGitFlow is set, yields a task that only shows an info dialog, so the location is not
   * stored and onSuccess does not run.
   */
  @Override
  protected EdtTask runWithMonitor(@NotNull ProgressSink progress, @NotNull Flag flag, @NotNull ShellScope monitor) {
    if (progress == null) {
      throwArgumentNull(6);
    }
    if (flag == null) {
      throwArgumentNull(7);
    }
    if (monitor == null) {
      throwArgumentNull(8);
    }
    try {
      final GitExecutable git = openGit(gitPath, executor, monitor);
      if (requireGitFlow && FlowCommand.getFlowVersion(git) == null) {
        return (monitor2) ->
          MessageDialogs.showInfoLater(
            "sgVerifyExecutablesGitFlowNotPresent",
            GitExecutableTexts.getTitle(),
            "Git-Flow is not present.",
            "The specified Git executable does not support Git-Flow. If you don't have Git-Flow installed, you should switch to " +
              "NorteRex's built-in Git-Flow support.",
            false,
            monitor2
          );
      }
    } catch (GitException e) {
      Pair pair = describeError(e);
      return (monitor2) ->
        MessageDialogs.showInfoLater(
          "sgVerifyExecutablesErrorVerifyingGitExecutable",
          GitExecutableTexts.getTitle(),
          (String) pair.first,
          (String) pair.second,
          false,
          monitor2
        );
    }
    // Reached only after verification passed: stores path and flags in the wizard, then runs the
    // success callback.
    return (monitor2) -> {
      callback.applyGitLocation(gitPath, checkFlow, requireGitFlow);
      onSuccess.run();
    };
  }

  /**
   * Reads java.library.path with privileges and splits it on ';'. Returns true at the first entry
   * whose directory holds a regular cygpath.exe file; a missing property gives false.
   */
  private static boolean isCygwinOnPath() {
    String path =
      AccessController.doPrivileged(
        (PrivilegedAction<String>) () -> SystemProperties.getSystemProperty("java.library.path")
      );
    if (path == null) {
      return false;
    }
    String[] entries = path.split(";");
    for (String entry : entries) {
      Path cygpath = PathUtils.toPathOrNullFromParts(entry, "cygpath.exe");
      if (cygpath != null && Files.isRegularFile(cygpath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps the caller's index to the parameter position in the message, 0 for indexes without a
   * case.
   */
  private static void throwArgumentNull(int index) {
    Object[] args = new Object[1];
    switch (index) {
      case 2:
        args[0] = "3";
        break;
      case 3:
        args[0] = "4";
        break;
      case 4:
        args[0] = "5";
        break;
      case 5:
        args[0] = "6";
        break;
      case 7:
        args[0] = "1";
        break;
      case 8:
        args[0] = "2";
        break;
      default:
        args[0] = "0";
        break;
    }
    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
