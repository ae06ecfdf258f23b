/*
 * An immutable value holder for one release: title, date, optional URL, version, description and
 * optional artifact, each set once in the constructor and returned by a getter.
 */
package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReleaseDescriptor {
    private final String title;
    private final Date date;
    private final URL url;
    private final String version;
    private final String description;
    private final ResourceInfo artifact;

    /**
     * Only url and artifact are marked nullable, but nothing here checks the other arguments, so
     * the NotNull getters rely on callers passing non-null values.
     */
    public ReleaseDescriptor(String title, Date date, @Nullable URL url, String version, String description, @Nullable ResourceInfo artifact) {
        this.title = title;
        this.date = date;
        this.url = url;
        this.version = version;
        this.description = description;
        this.artifact = artifact;
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    /**
     * The stored Date object itself is returned, so a caller that changes it changes this
     * descriptor too.
     */
    @NotNull
    public Date getDate() {
        return this.date;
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
