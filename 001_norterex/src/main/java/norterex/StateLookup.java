package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the state of a path during a scan.
 */
interface StateLookup {

  /**
   * Can fail with I/O errors, a cancellation, or either Git exception type.
   */
  public LockOutcome getState(@NotNull RepoPaths janitor, @NotNull FsPath addPath, @NotNull FsPath ignoredRootRelative, @Nullable Sha1Digest flag) throws IOException, Cancellation, InvalidFsPathException, RepositoryException;
}
