package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes paths and names case-neutral only when case is ignored; otherwise returns them unchanged.
 */
class PathNormalizer2 {
    final boolean caseInsensitive;

    public PathNormalizer2( boolean caseInsensitive
    ) {
        this.caseInsensitive = caseInsensitive;
    }

    public @NotNull FsPath normalize( @NotNull FsPath path
    ) {
        if (caseInsensitive)
            path = path.copy();
        return path;
    }

    public @NotNull String normalizeName( @NotNull String name
    ) {
        if (caseInsensitive)
            name = EscapeUtil.toLowerCase(name);
        return name;
    }
}
