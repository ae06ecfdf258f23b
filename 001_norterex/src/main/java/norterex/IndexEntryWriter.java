/*
 * Stages in-memory editor content as a Git index entry. It reads core.safecrlf and the autocrlf
 * setting. It takes the file mode from the fully merged stage of path, or from sourcePath if that
 * lookup fails, and scans the existing index blob to classify its line endings. From these it
 * decides whether to convert LF to CRLF itself or let the hash step handle it. It then serializes
 * the IndexState, hashes the bytes into an object and records it, with the mode, through a
 * cache-info command.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexEntryWriter {

    static final Logger2 log = Log.getLogger("norterex.compare");

    /**
     * @param path Index path
     * @param sourcePath Used if 'path' can't be resolved; may be null
     * @param index Content to save
     * @throws GitException on failures 
     */
    public static void writeIndexEntry(@NotNull FsPath path,
                                       @Nullable FsPath sourcePath,
                                       @NotNull IndexState index,
                                       @NotNull RepositoryClient repoWorkspace,
                                       @NotNull OutputListener progressMonitor) 
            throws GitException {

        boolean safeCrLf = false, autoCrLf = false;

        try {
            safeCrLf = repoWorkspace.openRepository().getConfig().getBoolean("core", "safecrlf", false);
            autoCrLf = Repository6.isAutoCrlf(repoWorkspace.openRepository().getHandle());
        }
        catch (GitConfigException ex) {
            // A safecrlf value of warn is tolerated, and any flag not yet assigned keeps its false
            // default. Any other value rethrows as GitException.
            String safeCrLfVal = StringUtils.trimToEmpty(repoWorkspace.openRepository().getConfig().getValue("core", null, "safecrlf")).toLowerCase();
            if (!"warn".equals(safeCrLfVal)) 
                throw  new GitException(ex);
        }

        // Get current mode
        GitFileMode mode; 
        GitCatFilter rw = repoWorkspace.createCatFilter((Integer) null);
        try {

            mode = rw.getMode(path, ConflictStage.FULLY_MERGED);
            // From here on sourcePath names the path whose content is read, so it equals path
            // unless the fallback below was taken.
            sourcePath = path;
        }
        catch (GitException ex) {

            if (sourcePath == null)
                throw ex;

            // With no sourcePath the original lookup failure is rethrown; otherwise a failure here
            // propagates instead.
            mode = rw.getMode(sourcePath, ConflictStage.FULLY_MERGED);
        }

        // Determine line-endings
        final LineEndingType eol = (LineEndingType) rw.readIndexContent(sourcePath, ConflictStage.FULLY_MERGED, false, (contentStream) -> {

                    try {
                        @SuppressWarnings("resource")
                        final LineEndingDetector lineDetector =
                                new LineEndingDetector(new InputStreamReader(contentStream, StandardCharsets.UTF_8));

                        // The whole stream is drained so the detector sees every line before
                        // classifying. An IOException yields a null eol, which matches neither
                        // MIXED nor WINDOWS.
                        while (lineDetector.read() >= 0) {
                            // ignore
                        }

                        return lineDetector.getLineEnding();
                    }
                    catch (IOException ex) {
                        log.error(ex.getMessage(), ex);
                        return null;
                    }
                });

        // Mixed endings are rejected only for ASCII-compatible encodings; other encodings pass
        // through to hashing unconverted.
        if (index.asciiCompatible && eol == LineEndingType.MIXED)
            throw new GitException("Can't write index entry for " + path + " because it contains mixed line-endings");

        // letGitHandleEol is true only when autocrlf is on and the index blob uses CRLF. In that
        // case the bytes are hashed with a null path and the conversion flag set, and unix2dos
        // starts out true.
        final boolean isWindows = (eol == LineEndingType.WINDOWS),
            mustChangeEol = autoCrLf && isWindows,
            letGitHandleEol = mustChangeEol;

        byte[] bytes = null;

        boolean unix2dos = letGitHandleEol;
        // When safecrlf is set and no conversion is planned yet, the repository's line-separator
        // settings for sourcePath can still ask for CRLF. A read failure is only logged and leaves
        // unix2dos unchanged.
        if (index.asciiCompatible && !unix2dos && safeCrLf) {

            try {
                LineEndingType eol2 = TextFileSupport.determineLineSeparators(
                                                                new ChangedEvent(new FilePath(repoWorkspace.getPath()), sourcePath),
                                                                true,
                                                                repoWorkspace.getGitExecutable().getRepositoryConfig());

                if (eol2 == LineEndingType.WINDOWS)
                    unix2dos = true;

            } catch (IOException ex) {
                log.warn(ex.getMessage());
            }
        }

        try {
            bytes = index.toBytes();
        } 
        catch (IOException e) {
            throw new GitException("Failed to write index state.", e);
        }

        if (unix2dos) {
            if (index.asciiCompatible) {

                log.info("Converting LF to CRLF for " + path);

                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                // lastCr keeps existing CRLF pairs from doubling, so "a\nb\r\n" becomes
                // "a\r\nb\r\n".
                boolean lastCr = false;
                for (byte b : bytes) {
                    if (b == '\n' && !lastCr) {
                        out.write('\r');
                    }

                    out.write(b);

                    lastCr = (b == '\r');
                }

                bytes = out.toByteArray();

            } else {
                log.info("Can't convert LF to CRLF for " + path);
            }
        }

        if (letGitHandleEol) {
            log.info("Forcing CRLF for " + path);
        }

        final Sha1Digest id = repoWorkspace.createHashObject().hashObject(letGitHandleEol ? null : path, new ByteArrayInputStream(bytes), letGitHandleEol, true);

        // The last argument is true only when the mode and content came from sourcePath rather
        // than path.
        repoWorkspace.createIndexCommand().runCacheInfo(path, mode, id, !Objects.equals(sourcePath, path), progressMonitor);
    }
}
