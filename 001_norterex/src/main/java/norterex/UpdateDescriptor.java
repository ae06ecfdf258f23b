/*
 * An immutable description of an available update: title, optional channel, optional URL, version,
 * description and optional artifact resource. It has the same shape as ReleaseDescriptor but
 * carries a Channel where that one carries a date.
 */
package norterex;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UpdateDescriptor {
    private final String title;
    private final Channel kind;
    private final URL url;
    private final String version;
    private final String description;
    private final ResourceInfo artifact;

    /**
     * Nothing is checked here, so the NotNull getters for title, version and description rely on
     * callers; the order of assignments has no effect.
     */
    public UpdateDescriptor(@NotNull String title, @Nullable Channel kind, @Nullable URL url, @NotNull String version, @NotNull String description, @Nullable ResourceInfo artifact) {
        this.kind = kind;
        this.title = title;
        this.url = url;
        this.version = version;
        this.description = description;
        this.artifact = artifact;
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    @Nullable
    public Channel getKind() {
        return this.kind;
    }

    @Nullable
    public URL getUrl() {
        return this.url;
    }

    @NotNull
    public String getVersion() {
        return this.version;
    }

    @NotNull
    public String getDescription() {
        return this.description;
    }

    @Nullable
    public ResourceInfo getArtifact() {
        return this.artifact;
    }
}
