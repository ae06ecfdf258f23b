/*
 * Writes one file's content from a chosen commit to a local path while keeping its POSIX
 * permissions. doRun decides which commit and path to read, optionally following a rename to the
 * previous path. It opens a repository client for the duration and hands off to checkoutFile.
 * checkoutFile creates the parent directory, exports the revision to a temporary file, swaps it
 * into place and reapplies the merged permission set. Afterwards the target is marked changed and
 * working-copy state is flushed.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutFileTask extends CommandOperation {
  private final ChangeStatusInfo source;
  private final Path targetPath;
  private final boolean followRenames;
  private final RepoPaths connection;
  private final RepositoryClientFactory environmentFactory;

  /**
   * Static so it can run with any client; fails with GitException only when the directory cannot
   * be created or the replace fails, while a permission failure is just logged.
   */
  public static void checkoutFile(final Path target, final CheckoutParams params, final RepositoryClient client) throws GitException {
    final Path parent = target.getParent();

    if (parent != null && !Files.isDirectory(parent) && !PathUtils.createDirectories(parent)) {
      throw new GitException("Could not create directory '" + parent + "'.");
    }

    // On Unix-style systems the fallback is owner read/write plus group and others read, used when
    // the target does not exist yet; elsewhere no fallback is given.
    final Set<PosixFilePermission> permWrite =
        Platform2.hasUnixPaths() ? Set.of(PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ,
                                          PosixFilePermission.GROUP_READ, PosixFilePermission.OTHERS_READ) : null;

    // Read before the export so the target's existing bits survive the replacement.
    final Set<PosixFilePermission> origPerm = readPermissions(target, permWrite);

    final Path tempFile =
        CompareFilesTask
            .exportRevisionWithOptions(params.getPath(), TreeRef.ofCommit(params.getCommitId()), true,
                                       client, null, true, true, false);

    try {
      if (origPerm != null) {
        // Bits are only added, never removed: an executable bit on the exported file is added to
        // the target's existing bits. addAll needs the mutable HashSet copy that readPermissions
        // always returns.
        final Set<PosixFilePermission> newPerm = readPermissions(tempFile, permWrite);
        origPerm.addAll(newPerm);
      }
      // The temp file is deleted only after a successful replace; if replaceFile throws, the
      // delete is skipped and the error becomes a GitException.
      FileUtils2.replaceFile(tempFile, target);
      PathUtils.deleteFile(tempFile);
    }
    catch (final IOException e) {
      throw new GitException("Could not check out '" + target + "'.", e);
    }

    // Permissions are written last, because replacing the file puts the exported file's bits in
    // place.
    if (origPerm != null) {
      try {
        Files.setPosixFilePermissions(target, origPerm);
      }
      catch (final IOException e) {
        LOG.warn("Failed to set file permissions for " + target, e);
      }
    }
  }

  public CheckoutFileTask(@NotNull final ChangeStatusInfo source, final Path targetPath, final boolean followRenames,
                          final RepoPaths connection, final RepositoryClientFactory environmentFactory) {
    super();
    this.source = source;
    this.targetPath = targetPath;
    this.followRenames = followRenames;
    this.connection = connection;
    this.environmentFactory = environmentFactory;
  }

  @Override
  @Nullable
  protected EdtTask doRun(@NotNull final ProgressSink sink, @NotNull final Flag cancellation) throws GitException {
    // Precondition: the source's kind must be a CommitHolder, otherwise the cast throws
    // ClassCastException.
    final Sha1Digest commitId = ((CommitHolder) this.source.getKind()).getCommitId();
    final FsPath committed = this.source.getRef();

    // The client is closed by try-with-resources whether the checkout succeeds or throws.
    try (final RepositoryClient client = environmentFactory.createClientEnvironment(connection)) {
      final CheckoutParams openMode;
      if (followRenames) {
        // With followRenames the previous path and its commit come from pairOf; a null pair means
        // no earlier path exists and aborts the task.
        final Pair<FsPath, CommitHolder> pair = ChangeStatusInfo.pairOf(this.source);
        if (pair == null) {
          throw new GitException(this.source.getKind() + " has no previous path");
        }

        openMode = new CheckoutParams((pair.second).getCommitId(), pair.first);
      }
      else {
        openMode = new CheckoutParams(commitId, committed);
      }
      checkoutFile(targetPath, openMode, client);
      // Marking and flushing happen only after checkoutFile returns, so a failed checkout leaves
      // the working-copy state untouched; null means there is no follow-up task.
      WorkingCopyUtils.markChanged(targetPath, ChangeType.EMPTY);
      WorkingCopyUtils.flush();

      return null;
    }
  }

  /**
   * Returns null only when reading fails and def is null, as the contract says; a non-null default
   * is copied so callers may mutate the result.
   */
  @Nullable
  @Contract("_, null -> null; _, !null -> !null")
  private static Set<PosixFilePermission> readPermissions(@NotNull final Path path, @Nullable final Set<PosixFilePermission> def) {
    try {
      return new HashSet<>(Files.getPosixFilePermissions(path, LinkOption.NOFOLLOW_LINKS));
    }
    catch (final IOException e) {
      LOG.warn("Failed to retrieve file permissions for " + path, e);
      return def != null ? new HashSet<>(def) : null;
    }
    catch (final UnsupportedOperationException e) {
      // File systems without POSIX attributes end up here quietly, without the warning logged for
      // I/O errors.
      return def != null ? new HashSet<>(def) : null;
    }
  }
}
