package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneCommand extends RepoCommand {
  private static final com.miratra.core.prop.BooleanProperty noHardLinks = new NoHardLinksProperty();

  /**
   * Instantiates a new Clone command.
   *
   * @param cloneRoot  the clone root
   * @param gitContext the git context
   */
  public CloneCommand(@NotNull Path cloneRoot, @NotNull GitCommandRunner gitContext) {
    super(cloneRoot, gitContext);
  }

  /**
   * Clone.
   *
   * @param url             the url
   * @param preferredBranch the preferred branch
   * @param singleBranch    the single branch
   * @param depth           the depth
   * @param blobSize        the blob size
   * @param outputDir       the output dir
   * @param quite           the quite
   * @param outputWriter    the output writer
   * @param callback        the callback
   * @param progressSink    the progress sink
   * @param flag            the flag
   * @throws GitException the git exception
   */
  public void clone(
      @NotNull ResourceUri url,
      @Nullable CommitRef3 preferredBranch,
      boolean singleBranch,
      int depth,
      @Nullable Long blobSize,
      Path outputDir,
      boolean quite,
      @NotNull OutputListener outputWriter,
      @Nullable Consumer<ProgressPhase> callback,
      @NotNull ProgressSink progressSink,
      Flag flag) throws GitException {
    // A single-branch clone needs a branch name to follow.
    Assert.assertTrue(preferredBranch != null || !singleBranch);

    // The flag is set to requested before any argument is built.
    flag.setRequested(true);

    String urlString = url.toEncodedString(true);
    String outputDirPath = PathUtils.getAbsolutePath(outputDir);
    CommandLine commandLine = new CommandLine("clone");
    commandLine.add("-v");
    commandLine.add("--progress");
    if (noHardLinks.getValueSynchronized()) {
      commandLine.add("--no-hardlinks");
    }

    // Zero or a negative depth means a full clone.
    if (depth > 0) {//it is a shallow clone
      commandLine.add("--depth");
      commandLine.add(Integer.toString(depth));
    }

    if (preferredBranch != null) {// clone a specific branch
      if (singleBranch) {
        commandLine.add("--single-branch");
      }
      commandLine.add("--branch");
      commandLine.add(preferredBranch.getNameWithoutRemote());
    }

    if (blobSize != null) {// it is a partial clone
      // Size 0 means no blobs at all; other sizes use a limit, in megabytes when exact, e.g.
      // 2097152 becomes "2m" and 1500 stays "1500".
      if (blobSize.longValue() == 0L) {
        commandLine.add("--filter=blob:none");
      } else {
        String sizeString;

        if (blobSize.longValue() % (1024 * 1024) == 0) {
          sizeString = ((blobSize / (1024 * 1024))) + "m";
        } else {
          sizeString = String.valueOf(blobSize);
        }

        commandLine.add("--filter=blob:limit=" + sizeString);
      }
    }

    // on Windows, use forward slashes for UNC paths and an upper-case drive letter
    if (Platform2.isWindows()) {
      // UNC paths start with two backslashes and are changed to forward slashes.
      if (urlString.startsWith("\\\\")) {
        urlString = urlString.replace("\\", "/");
      }

      if (outputDirPath.startsWith("\\\\")) {
        outputDirPath = outputDirPath.replace("\\", "/");
      } else if (outputDirPath.length() > 2) {
        char c1 = outputDirPath.charAt(0);
        char c2 = outputDirPath.charAt(1);
        // 97 to 122 is 'a' to 'z' and 58 is ':', so "c:\\x" becomes "C:\\x".
        if (c1 >= 97 && c1 <= 122 && c2 == 58) {
          outputDirPath = Character.toUpperCase(c1) + outputDirPath.substring(1);
        }
      }
    }

    commandLine.add(urlString);
    commandLine.add(outputDirPath);
    FetchProgress fetchProgress = new FetchProgress(progressSink);
    CloneProgressHandler handler = new CloneProgressHandler(this, outputWriter, fetchProgress, false, callback);
    // Runs the clone with the remote, flag, quiet mode and handler.
    this.createRunner(commandLine).setOptions(RemoteLocation.fromUrl(urlString)).setHooks(flag).setVerbose(quite).execute(handler);
  }
}
