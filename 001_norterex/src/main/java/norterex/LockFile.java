package norterex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class to lock a file which will be deleted on successful unlock.
 */
public final class LockFile {

  /**
   * Lock on a fixed path; the file is deleted on unlock only if this instance actually got the
   * lock.
   */
  private static final Logger2 LOG = Log.getLogger("q.io.lockFile");

  private final Path path;

  private boolean locked;
  private Path activePath;
  private FileLock fileLock;
  private RandomAccessFile file;

  /**
   * Creates an instance with the given lock file. The file will be unlocked
   * when the JVM exits (via shutdown hook).
   * @param path  the file path, not null.
   */
  public LockFile(@NotNull Path path) {
    this.path = path;
    // The shutdown hook releases the lock and deletes the file on JVM exit if it is still held.
    ShutdownHooks.addHook("Lock file " + path, () -> unlock());
  }

  /**
   * Lock the file. This fails if the file is already locked by another instance.
   *
   * If {@code workdir} is true and the Java VM option {@code applock} is set to
   * false or off, this method will always succeed.
   *
   * @return true if the lock file could be locked.
   */
  public synchronized boolean lock(boolean workdir) {
    return tryLockFile(workdir, true);
  }

  /**
   * With waitForRetry false, only one try is made; otherwise up to 10 tries with a random pause of
   * 0.1 to 0.3 seconds.
   */
  public synchronized boolean tryLockFile(boolean workdir, boolean waitForRetry) {
    // The applock switch is read only for workdir locks.
    String prop = workdir ? SystemProperties.getString("applock", (String) null) : null;
    if (prop != null &&
        (prop.equalsIgnoreCase("false") || prop.equalsIgnoreCase("off"))) {
      LOG.warn("Lock disabled by VM option");
      return true;
    }

    if (activePath != null) {
      LOG.warn("lock file already set.");
    }

    activePath = path;
    locked = false;
    try {
      // Mode "rw" creates the file when it is missing.
      file = new RandomAccessFile(activePath.toFile(), "rw");
    } catch (IOException | OverlappingFileLockException e) {
      LOG.warn("Could not lock " + PathUtils.getAbsolutePath(activePath), e);
      return false;
    }

    for (int i = 0; i < 10; i++) {
      if (i > 0) {
        LOG.warn("Could not lock " + PathUtils.getAbsolutePath(activePath) + " - trying again (" + (i + 1) + " from 10)");
        ThreadUtils.sleepSeconds(0.1 + new Random().nextDouble() / 5.0);
      }

      try {
        // tryLock returns null when another process holds the lock; an
        // OverlappingFileLockException means this JVM already holds it.
        fileLock = file.getChannel().tryLock();
      } catch (IOException | OverlappingFileLockException e) {
        LOG.warn("Could not lock " + PathUtils.getAbsolutePath(activePath), e);
      }
      if (fileLock != null) {
        LOG.info("Locked " + activePath);
        locked = true;
        return true;
      }

      if (!waitForRetry) {
        break;
      }
    }

    LOG.warn("Failed to lock " + PathUtils.getAbsolutePath(activePath));
    // Closes the file; since locked is false the file is not deleted, so another owner's lock file
    // is left in place.
    unlock();
    return false;
  }

  /**
   * Unlocks the file.
   * @return true if released.
   */
  public synchronized boolean unlock() {
    if (activePath == null) {
      LOG.info("Lock file had already been released.");
      return true;
    }

    LOG.info("Releasing " + activePath);

    // Order matters: release the lock before closing the channel, then delete the file.
    if (fileLock != null && fileLock.isValid()) {
      try {
        fileLock.release();
      } catch (IOException e) {
        LOG.error("Could not release lock", e);
      }
      fileLock = null;
    }

    if (file != null) {
      try {
        file.close();
      } catch (IOException e) {
        LOG.error("Could not close file", e);
      }
      file = null;
    }

    boolean deleted = false;
    if (locked) {
      if (PathUtils.deleteFile(activePath)) {
        LOG.info("Deleted lock file " + activePath);
        deleted = true;
      } else {
        LOG.warn("Failed to delete " + activePath);
      }
    }

    activePath = null;
    // Returns false when the lock was never held, even though the resources were freed.
    return deleted;
  }

  @NotNull
  public Path getPath() {
    return path;
  }
}
