package norterex;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of an update manifest, keyed by its path in the installation.
 */
public class UpdateFile {
    private final FsPath path;
    private final String repoFileName;
    private final String checksum;
    private final URL url;
    private final FileType type;
    private final long size;

    public UpdateFile(@NotNull FsPath path, @Nullable String repoFileName, @NotNull String checksum, @Nullable URL url, FileType type, long size) {
        this.path = path;
        this.repoFileName = repoFileName;
        this.checksum = checksum;
        this.url = url;
        this.type = type;
        this.size = size;
    }

    /**
     * The file's path in the installation.
     */
    @NotNull
    public FsPath getPath() {
        return this.path;
    }

    /**
     * The expected checksum of the file's content.
     */
    @NotNull
    public String getChecksum() {
        return this.checksum;
    }

    /**
     * The file's name in the update repository. Null when the manifest line gave a blank
     * directory; the URL is null in the same case.
     */
    @Nullable
    public String getRepoFileName() {
        return this.repoFileName;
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
