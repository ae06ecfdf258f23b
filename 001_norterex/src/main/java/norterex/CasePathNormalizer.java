/*
 * Applies the case mode to paths and names: in case-insensitive mode a path is copied and a name
 * is lower-cased, otherwise both come back unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CasePathNormalizer {
    final boolean caseInsensitive;

    public CasePathNormalizer( boolean caseInsensitive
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
