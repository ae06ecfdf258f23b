/*
 * Fixed set of named root categories used by the log, each with a display title and a URL-style
 * subtitle that serves as its identity. equals and hashCode use only the URL, so a kind built
 * again through of with the same URL equals the constant, whatever its name. RootSetManager uses
 * these kinds as parents of refs in its node registry, and saveRoots routes kinds whose stash flag
 * is set into the separate stash roots.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RefRootKind implements Titled
{
    public static final RefRootKind COMMITS = RefRootKind.of("Commits", "commits://", false);

    public static final RefRootKind FEATURES = RefRootKind.of("Features", "flow-features://", false);

    public static final RefRootKind HOTFIXES = RefRootKind.of("Hotfixes", "flow-hotfixes://", false);

    public static final RefRootKind RELEASES = RefRootKind.of("Releases", "flow-releases://", false);

    public static final RefRootKind SUPPORTS = RefRootKind.of("Supports", "flow-supports://", false);

    public static final RefRootKind LOCAL_BRANCHES = RefRootKind.of("Local Branches", "local-branches://", false);

    public static final RefRootKind RECYCLABLE_COMMITS = RefRootKind.of("Recyclable Commits", "lost-heads://", false);

    public static final RefRootKind META_REFS = RefRootKind.of("Meta Refs", "meta-refs://", false);

    public static final RefRootKind OTHER_REFS = RefRootKind.of("Other Refs", "others://", false);

    /**
     * The only constant with the stash flag set, so saveRoots stores it with the stash roots
     * rather than the main roots.
     */
    public static final RefRootKind STASHES = RefRootKind.of("Stashes", "stashes://", true);

    public static final RefRootKind SUBTREES = RefRootKind.of("Subtrees", "subtrees://", false);

    public static final RefRootKind LOCAL_TAGS = RefRootKind.of("Local Tags", "local-tags://", false);

    /**
     * Builds a fresh instance on every call; the third argument becomes the value isStashLike
     * reports.
     */
    public static RefRootKind of(@NotNull final String name, @NotNull final String url, final boolean addYellowBg)
    {
        return new RefRootKind(name, url, addYellowBg);
    }

    private final String name;
    private final String url;
    private final boolean stashLike;

    private RefRootKind(@NotNull final String name, @NotNull final String url, final boolean stashLike)
    {
        this.name = name;
        this.url = url;
        this.stashLike = stashLike;
    }

    @Override
    public String getTitle()
    {
        return this.name;
    }

    @Override
    public String getSubtitle()
    {
        return this.url;
    }

    /**
     * Returns the URL rather than the name, so logged root sets show subtitles.
     */
    @Override
    public final String toString()
    {
        return getSubtitle();
    }

    @Override
    public final int hashCode()
    {
        return this.url.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null || obj.getClass() != this.getClass())
        {
            return false;
        }

        final RefRootKind that = (RefRootKind)obj;
        return Objects.equals(this.url, that.url);
    }

    public boolean isStashLike()
    {
        return stashLike;
    }
}
