/*
 * Fetches the files listed in an update manifest into a download directory on a worker thread,
 * then tells the UpdateManager to install, record a failure, or abort. fetchFiles first builds a
 * fetch list, skipping files already downloaded or copyable from the installation with a matching
 * checksum. It then downloads each remaining file through the static download helper and verifies
 * its checksum. Hard network errors abort the whole fetch, while checksum mismatches and other I/O
 * errors only mark single files as failed. cancel sets a flag, and each download receives this
 * object wrapped in a LockedFlagAdapter as its cancel flag.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UpdateDownloader implements Runnable {
  private static final Logger2 LOG = Log.getLogger("q.application.update");

  private final Path installDir;
  private final Path downloadDir;
  private final UpdateManifest manifest;
  private final UpdateManager completion;
  /**
   * Package-visible so ProgressReporter can send progress to it.
   */
  final UpdateCheckListener listener;
  private final UrlOpener connector;
  /**
   * Written by cancel under this object's lock.
   */
  boolean cancelled;

  /**
   * Calls the consumer exactly once with the given URL, with no retry; I/O errors and cancellation
   * propagate to the caller.
   */
  public static void fetchWithFallback(@NotNull URL url, @NotNull UrlConsumer connector) throws IOException, CancelledException4 {
    connector.accept(url);
  }

  public static void download(@NotNull URL url, @NotNull OutputStream output,
                              @NotNull UrlOpener connector, long expectedSize, @NotNull ProgressSink progress, @NotNull Flag cancelFlag,
                              @Nullable ShellScope scope) throws IOException, CancelledException4 {
    fetchWithFallback(url, (targetUrl) -> {
      LOG.debug("Connecting to " + targetUrl);
      // With a scope, opens through the scoped overload using the default proxy timeouts; without
      // one, the plain overload is used.
      InputStream input = scope != null
                          ? connector.openStream(GitUser.getAuthorEmail(), targetUrl, ProxyConnector.defaultTimeouts, scope, true)
                          : connector.openStream(targetUrl, true, true);
      // Nested finally blocks flush the output and close the input even when the copy throws,
      // cancellation included.
      try {
        try {
          byte[] buffer = new byte[65536];
          long copied = 0L;
          // Copies in 64 KiB chunks until read returns 0 or -1, checking the cancel flag before
          // each write so cancellation stops the copy between chunks.
          for (int read = input.read(buffer); read > 0; read = input.read(buffer)) {
            if (cancelFlag.isRaised()) {
              throw new CancelledException4();
            }

            output.write(buffer, 0, read);
            copied += read;
            // Progress is sent only for a positive expected size; once the count exceeds it, each
            // further chunk logs an error but the copy continues.
            if (expectedSize > 0L) {
              if (copied > expectedSize) {
                LOG.error("Read more bytes (" + copied + ") than expected (" + expectedSize + ") from " + targetUrl);
              }
              else {
                progress.setProgress(copied, expectedSize);
              }
            }
          }
        }
        finally {
          output.flush();
        }
      }
      finally {
        input.close();
      }
    });
  }

  public UpdateDownloader(@NotNull Path installDir,
                          @NotNull Path downloadDir,
                          @NotNull UpdateManifest manifest,
                          @NotNull UpdateManager completion,
                          @NotNull UpdateCheckListener listener,
                          @NotNull UrlOpener connector) {
    this.installDir = installDir;
    this.downloadDir = downloadDir;
    this.manifest = manifest;
    this.completion = completion;
    this.listener = listener;
    this.connector = connector;
  }

  @Override
  public void run() {
    try {
      Set<UpdateFile> failedFiles = new HashSet<>();
      // False means the fetch was aborted; a non-empty failure set means some files need another
      // attempt, so the manifest goes along with the reason.
      if (!fetchFiles(failedFiles)) {
        completion.abortFetch(installDir, listener);
      }
      else if (failedFiles.size() > 0) {
        StringBuilder reason = new StringBuilder();
        reason.append("Following files couldn't be fetched or have bad SHA: [");
        for (Iterator it = failedFiles.iterator(); it.hasNext(); ) {
          UpdateFile file = (UpdateFile)it.next();
          reason.append(file.getPath() + "(" + file.getUrl() + ")");
          if (it.hasNext()) {
            reason.append(", ");
          }
        }
        reason.append("]");
        LOG.warn(reason.toString());
        completion.recordFetchFailure(installDir, manifest, reason.toString(), listener);
      }
      else {
        completion.installUpgrade(installDir, manifest, listener);
      }
    }
    catch (CancelledException4 ex) {
      LOG.warn("Fetching for '" + PathUtils.getAbsolutePath(installDir) + " cancelled.");
      completion.abortFetch(installDir, listener);
    }
    finally {
      // Runs on every outcome, runtime exceptions included, so the manager stops holding this
      // task.
      this.completion.clearFetchTask(this);
    }
  }

  public @NotNull Path getInstallDir() {
    return this.installDir;
  }

  public void cancel() {
    synchronized (this) {
      cancelled = true;
    }
  }

  private boolean fetchFiles(Set<UpdateFile> failedFiles) throws CancelledException4 {
    // When baseUrl is null, manifest URLs are used unchanged.
    String baseUrl = StringUtils.trimToNull(SystemProperties.getString("updateCheck.repositoryBaseUrl", ""));

    try {
      List<UpdateFile> files = manifest.getFilesSorted();
      List<Pair<UpdateFile, URL>> fetchList = new ArrayList<>();
      for (UpdateFile updateFile : files) {
        FsPath digest = updateFile.getPath();
        String relativePath = updateFile.getRepoFileName();
        URL url = updateFile.getUrl();
        FileType fileType = updateFile.getType();
        // Entries without a repository file name or URL are never fetched, and the assertion
        // requires them to be one of the three archive types.
        if (relativePath == null || url == null) {
          Assertions.assertTrue(fileType == FileType.ARCHIVE_FILE || fileType == FileType.ARCHIVE_LINK ||
                                fileType == FileType.ARCHIVE_EXECUTABLE);
        }
        else {
          if (baseUrl != null) {
            String urlString = url.toString();
            // Keeps the manifest URL's last path segment with its leading slash and appends it to
            // the base; e.g. base "B" with a URL ending "/lib/a.jar" gives "B/a.jar".
            url = URI.create(baseUrl + urlString.substring(urlString.lastIndexOf("/"))).toURL();
          }
          Path downloadFile = this.downloadDir.resolve(relativePath);
          // A file already downloaded with the right
          // checksum is skipped, which lets an interrupted fetch resume.
          if (Files.exists(downloadFile) && Objects.equals(BootloaderHelper.computeChecksum(downloadFile), updateFile.getChecksum())) {
            continue;
          }
          // Only plain files and executables may be reused from the installation: one whose
          // checksum already matches is copied rather than downloaded.
          if (fileType == FileType.FILE || fileType == FileType.EXECUTABLE) {
            Path installedFile = FsPath.resolveInto(BootloaderHelper.getInstallRoot(), digest);
            if (Files.isRegularFile(installedFile) && Objects.equals(BootloaderHelper.computeChecksum(installedFile), updateFile.getChecksum())) {
              LOG.info("Copying " + installedFile + " to " + downloadFile);
              FileUtils2.copyFileTo(installedFile, downloadFile);
              continue;
            }
          }
          fetchList.add(new Pair(updateFile, url));
        }
      }

      int size = fetchList.size();
      for (int i = 0; i < size; i++) {
        Pair<UpdateFile, URL> pair = fetchList.get(i);
        UpdateFile updateFile = pair.first;
        URL url = pair.second;
        String relativePath = updateFile.getRepoFileName();
        String progressMessage = UiStrings.ellipsize("Fetching " + updateFile.getPath().getPathString());
        // Counts whole files here; the file's ProgressReporter then refines this to i*100+percent
        // of size*100.
        this.listener.notifyProgress(progressMessage, i, size);
        Path downloadFile = PathUtils.resolveChild(this.downloadDir, relativePath);

        try {
          LOG.info("Reading " + downloadFile + " from " + url);

          // Try-with-resources closes the stream before the checksum is read back from disk.
          try (OutputStream fos = Files.newOutputStream(downloadFile)) {
            DebugFlags.maybeSimulateFailure(0.25);
            download(url, fos, this.connector, updateFile.getSize(),
                     new ProgressReporter(this, progressMessage, i, size),
                     new LockedFlagAdapter(this), null);
          }

          String checksum = BootloaderHelper.computeChecksum(downloadFile);
          String expectedChecksum = updateFile.getChecksum();
          // A mismatching file is deleted and recorded as failed, and the loop moves on to the
          // next file.
          if (!Objects.equals(checksum, expectedChecksum)) {
            LOG.warn("File " +
                     downloadFile +
                     " read from URL '" +
                     url +
                     "' does not match expected SHA (" +
                     checksum +
                     " vs. " +
                     expectedChecksum +
                     "); going to try again another time.");
            failedFiles.add(updateFile);
            Files.deleteIfExists(downloadFile);
          }
        }
        catch (IOException ex) {
          LOG.warn("I/O-error encountered reading file " + downloadFile + " from URL '" + url + "': " + ex.getMessage());
          // These exception types return false at once, skipping the remaining files without
          // deleting this file; any other I/O error marks just this file failed and deletes it.
          if (ex instanceof FileNotFoundException ||
              ex instanceof MalformedURLException ||
              ex instanceof SocketException ||
              ex instanceof UnknownHostException) {
            LOG.warn("... aborting the fetch.");
            return false;
          }
          LOG.warn("... going to try again another time.");
          failedFiles.add(updateFile);
          Files.deleteIfExists(downloadFile);
        }
      }

      return true;
    }
    catch (IOException ex) {
      LOG.error(ex.getMessage(), ex);
      return false;
    }
  }
}
