package norterex;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of an update manifest, keyed by its digest.
 */
public class UpdateFile {
    private final FsPath digest;
    private final String relativePath;
    private final String fileName;
    private final URL url;
    private final FileType type;
    private final long size;

    public UpdateFile(@NotNull FsPath digest, @Nullable String relativePath, @NotNull String fileName, @Nullable URL url, FileType type, long size) {
        this.digest = digest;
        this.relativePath = relativePath;
        this.fileName = fileName;
        this.url = url;
        this.type = type;
        this.size = size;
    }

    @NotNull
    public FsPath getDigest() {
        return this.digest;
    }

    @NotNull
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Null when the manifest line gave a blank directory; the URL is null in the same case.
     */
    @Nullable
    public String getRelativePath() {
        return this.relativePath;
    }

    @Nullable
    public URL getUrl() {
        return this.url;
    }

    @NotNull
    public FileType getType() {
        return this.type;
    }

    /**
     * -1 when the manifest listed no size.
     */
    public long getSize() {
        return this.size;
    }
}
