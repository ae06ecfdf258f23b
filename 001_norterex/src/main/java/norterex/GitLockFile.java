/*
 * Guards a file with a companion `.lock` file next to it: acquire creates that file exclusively
 * and takes a channel lock on it, retrying with short sleeps, and the returned object owns the
 * channel and the lock. Callers then end it with one of two calls. writeContent rewrites the
 * target file and then releases. rollback only releases. Both close the channel and delete the
 * lock file.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;

public class GitLockFile {

  /**
   * Acquires the lock. <br> <br>
   *
   * @param targetFile File to lock. Not the <code>.lock</code> file!
   */
  public static GitLockFile acquire(@NotNull Path targetFile) throws IOException {
    // tryCount counts the retries already made; with the default setting of 0 retries, the first
    // failure is rethrown.
    int tryCount = 0;
    Path lockFile;
    IOException lastException;

    /* Try to write the lock file count+1 times. If count is 0, a single try is done. */
    while (true) {

      /* Create lock file. */
      lockFile = Paths.get(targetFile + ".lock");

      try {
        FileChannel channel;

        try {
          // CREATE_NEW fails when the lock file already exists, which is what keeps a second
          // holder out; for a target `config` the lock file is `config.lock`.
          channel = FileChannel.open(lockFile, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE, StandardOpenOption.SYNC);
        }
        catch (FileAlreadyExistsException e) {
          throw lockFailure(targetFile, lockFile, e);
        }

        try {
          java.nio.channels.FileLock lock = channel.lock();
          return new GitLockFile(lockFile, targetFile, channel, lock);
        }
        catch (OverlappingFileLockException e) {
          throw lockFailure(targetFile, lockFile, e);
        }
        catch (IOException e) {
          // The lock file was created by this call, so it is removed before the failure is retried
          // or rethrown.
          PathUtils.deleteFile(lockFile);
          throw e;
        }
      }
      catch (IOException e) {
        // Every failure lands here and may be retried, including the lock failures built above.
        lastException = e;
      }

      if (tryCount >= acquireRetries.getValue()) {
        throw lastException;
      }

      tryCount++;

      // The delay grows as 8 + 2^tryCount ms: retry 1 sleeps 10 ms, retry 3 sleeps 16 ms and retry
      // 6 sleeps 72 ms. From retry 7 on, 8 + 128 exceeds the cap, so the sleep is 100 ms.
      int retryDelayMs = Math.min(100, 8 + (int) Math.pow(2, Math.min(7, tryCount)));
      log.warn("Retry #" + tryCount + " to acquire lock " + lockFile + " (sleep " + retryDelayMs + "ms).");
      try {
        Thread.sleep(retryDelayMs);
      }
      catch (InterruptedException e) {
        /* ignore */
      }
    }
  }

  private GitLockFile(Path lockFile, Path targetFile, FileChannel channel, java.nio.channels.FileLock lock) {
    this.lockFile = lockFile;
    this.targetFile = targetFile;
    this.channel = channel;
    this.lock = lock;
  }

  /**
   * Writes the target file, closes all handles and deletes the lock.
   *
   * @throws IOException in case of writing the target file
   */
  public void writeContent(byte[] content) throws IOException {
    FileChannel out;
    try {
      out = FileChannel.open(targetFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE,
                             StandardOpenOption.SYNC);
    }
    catch (IOException e) {
      releaseLock(true);
      throw new IOException("Cannot lock " + targetFile + ". We already have a handle on the " + lockFile +
                            " file, hence this shouldn't be possible.");
    }

    try {
      try {
        out.write(ByteBuffer.wrap(content));
      }
      finally {
        // The target is closed before the lock is released, so its content is complete once the
        // lock file disappears.
        out.close();
      }
    }
    finally {
      releaseLock(true);
    }
  }

  public void rollback() {
    releaseLock(true);
  }

  /**
   * Each step has its own try, so a failure in releasing or closing is logged and the later steps
   * still run.
   */
  private void releaseLock(boolean deleteFile) {
    try {
      lock.release();
    }
    catch (IOException e) {
      log.warn(e.getMessage());
    }

    try {
      channel.close();
    }
    catch (IOException e) {
      log.warn(e.getMessage());
    }

    if (deleteFile) {
      try {
        FileUtils2.deleteWithRetry(lockFile);
      }
      catch (IOException e) {
        log.warn(e.getMessage());
      }
    }
  }

  @NotNull
  private static IOException lockFailure(@NotNull Path targetFile, @NotNull Path lockFile, @NotNull Exception e) {
    return new IOException("Cannot lock " + targetFile + ". Ensure that no other process has an open file handle on the lock file " +
                           lockFile + ", then you may delete the lock file and retry.", e);
  }

  private static final Logger2 log = Log.getLogger("norterex.core.lockfile");

  private static final IntegerProperty acquireRetries = new LockRetriesProperty();

  private final Path targetFile;
  private final Path lockFile;

  private final FileChannel channel;
  private final java.nio.channels.FileLock lock;
}
