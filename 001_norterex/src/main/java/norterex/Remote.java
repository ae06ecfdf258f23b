/*
 * Describes a configured remote: its name, fetch and push URLs, fetch and push refspec lists, a
 * pruned setting, an optional display name and a push URL override. Its Textual text is the name,
 * and asRefName turns that name into a RefName. matchesRef tests a ref against the fetch refspecs,
 * and getLocation derives a RemoteLocation from the fetch URL.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Remote implements Textual {
    private final ResourceUri pushUrl;
    private final List fetchRefspecs;
    private final List pushRefspecs;
    private final boolean pruned;
    private final String displayName;
    @Nullable
    private final ResourceUri pushUrlOverride;
    private final ResourceUri fetchUrl;
    private final String name;

    /**
     * Falls back to the remote name when no fetch URL is set, so a remote named x with no URL
     * yields x.
     */
    public static String getEffectiveUrl(@NotNull Remote remote) {
        return remote.fetchUrl != null ? remote.fetchUrl.asString() : remote.name;
    }

    public Remote(@NotNull String name, @Nullable ResourceUri fetchUrl, @Nullable ResourceUri pushUrl, @NotNull List fetchRefspecs, @NotNull List pushRefspecs, boolean pruned, @Nullable String displayName, @Nullable ResourceUri pushUrlOverride) {
        this.name = name;
        this.fetchUrl = fetchUrl;
        this.pushUrl = pushUrl;
        this.fetchRefspecs = fetchRefspecs;
        this.pushRefspecs = pushRefspecs;
        this.pruned = pruned;
        this.displayName = displayName;
        this.pushUrlOverride = pushUrlOverride;
    }

    @Override
    @NotNull
    public String toText() {
        return this.name;
    }

    @Override
    public String toString() {
        // For a remote named origin with no fetch URL this yields [origin(url=null)].
        return "[" + this.name + "(url=" + this.fetchUrl + ")]";
    }

    public Remote asRemote() {
        return this;
    }

    /**
     * The location of the fetch URL, or null when the remote has none.
     */
    @Nullable
    public RemoteLocation getLocation() {
        return this.fetchUrl != null ? RemoteLocation.fromRepository(this.fetchUrl) : null;
    }

    @Nullable
    public ResourceUri getPushUrl() {
        return this.pushUrl;
    }

    @NotNull
    public List getFetchRefspecs() {
        // Returns a read-only view over the stored list, so changes made to the list that was
        // passed to the constructor still show through it.
        List ret = Collections.unmodifiableList(this.fetchRefspecs);
        return ret;
    }

    @NotNull
    public List getPushRefspecs() {
        List ret = Collections.unmodifiableList(this.pushRefspecs);
        return ret;
    }

    public boolean isOrigin() {
        // Compares only the plain name, so a remote counts only when it is named exactly origin;
        // its display name and URLs play no part.
        return "origin".equals(this.getRemoteName());
    }

    public boolean isPruned() {
        return this.pruned;
    }

    public boolean matchesRef(CommitRef3 ref) {
        // Each fetch refspec entry is cast to RefSpecMapping; a ref matches when at least one
        // mapping gives a non-null destination, and an empty refspec list yields false.
        return this.fetchRefspecs.stream().anyMatch((spec) -> {
            return ((RefSpecMapping)spec).mapDestinationRef(ref) != null;
        });
    }

    @Nullable String getDisplayName() {
        return this.displayName;
    }

    public String getRemoteName() {
        return this.name;
    }

    @Nullable
    public ResourceUri getFetchUrl() {
        return this.fetchUrl;
    }

    @Nullable
    public ResourceUri getPushUrlOverride() {
        return this.pushUrlOverride;
    }

    public RefName asRefName() {
        return new RefName(this.name);
    }
}
