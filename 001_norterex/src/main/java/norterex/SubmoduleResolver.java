/*
 * Finds which path in a chain holds submodule admin data, remembering answers per outer root in an
 * ordered multimap so that repeated events skip selectAdminPath.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmoduleResolver {

    private final RepositoryRoot root;
    private final MultiMap cache;

    public SubmoduleResolver(@NotNull final RepositoryRoot root) {
        this.cache = MultiMap.newOrderedMultimap();
        this.root = root;
    }

    @Nullable
    public FsPath resolveAdminPath(@NotNull final List pathsBetween, @NotNull final FsPath root) {
        for (final FsPath path : (List<FsPath>) pathsBetween) {
            // The root path is never returned from the cache, even if it was stored.
            if (!path.isRoot() && cache.get(root).contains(path)) {
                return path;
            }
        }

        final FsPath adminPath = this.root.selectAdminPath(pathsBetween);
        // Null results are not cached, so they are recomputed on every call.
        if (adminPath != null) {
            cache.put(root, adminPath);
        }
        return adminPath;
    }
}
