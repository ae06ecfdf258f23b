package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Perform an addition of file changes to the index (staging).
 */
public final class StageFiles extends ListOperation {
  private final ShellScope windowManager;

  public StageFiles(@NotNull final Collection files, @NotNull final ShellScope owner) {
    super(files);
    windowManager = owner;
  }

  @Override
  @Nullable
  protected EdtTask executeForFiles(final List paths, final RepositoryClient repositoryProxy, final CommandOutputSink response,
                              final ChangeTracker listener, final ProgressSink monitor, final Flag cancel) throws GitException {
    LOG.info("Stage " + paths);
    // Copy so the loop below works on a list that the caller's list is not tied to.
    final List toStage = new ArrayList(paths);

    final RepoIndex index = Assertions.requireNotNull(repositoryProxy.openRepository().getIndex());
    final Set skippedFiles = new HashSet();
    final TreeFinder indexFilter = index.newTreeFinder(false);

    // Files other than submodules are collected for the conflict marker check; every path
    // remains in toStage.
    for (final FsPath p : (List<FsPath>) toStage) {
      if (!indexFilter.isSubmodule(p)) {
        skippedFiles.add(p);
      }
    }

    // An empty selection stages nothing and skips the conflict question.
    if (toStage.isEmpty()) {
      return null;
    }

    // Detect conflict markers (e.g. due to accidental modification)
    if (hasAnyConflictMarkers(skippedFiles, repositoryProxy.getRepository())) {
      final String message = "Do you want to stage files with conflict markers?";
      final String description = "At least one of the files you are trying to stage seems to contain Git conflict markers. Usually this indicates a " +
          "conflict which was resolved incorrectly or not yet at all.\n" +
          "\n" +
          "If the detected conflict markers are actually valid file content and intentional, you may proceed.";

      if (!MessageDialogs.askQuestion("stageAskForConflicts", "Stage", message, description, "Stage Anyway", true, windowManager)) {
        // Throwing instead of returning null cancels the whole operation.
        throw new Cancellation();
      }

      // user has agreed
    }

    LOG.info("  actually staging " + toStage);
    // All paths in toStage are added in one call.
    repositoryProxy.createStageOperation().stageFiles(toStage, true, true, response.getMonitor(), monitor);
    // Reported as staged so dependent views refresh.
    listener.notifyPaths(toStage, ChangeType.EMPTY, false);

    return null;
  }

  private boolean hasAnyConflictMarkers(final Set<FsPath> skippedFiles, final RepoPaths repositoryName) throws InvalidFsPathException {
    for (final FsPath f : skippedFiles) {
      if (hasConflictMarkers(repositoryName.toPath(f))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determine whether the file contains a line with a Git conflict marker.
   *
   * @param filename The file to search.
   *
   * @return {@code true} if a conflict marker was found; {@code false} otherwise
   * or if the file could not be read.
   */
  private boolean hasConflictMarkers(final Path filename) {
    // Matches per line as raw bytes, so the file's encoding does not matter.
    try (final LineBytesReader t = new LineBytesReader(Files.newInputStream(filename))) {
      byte[] line = t.readLine();
      while (line != null) {
        if (ConflictMarkers.containsMarker(line)) {
          return true;
        }

        line = t.readLine();
      }

      return false;
    }
    catch (final IOException e) {
      // An unreadable file is logged and counted as marker-free, so it never blocks staging.
      LOG.warn("Failed to read lines from " + filename + ": " + e.getMessage());
      return false;
    }
  }
}
