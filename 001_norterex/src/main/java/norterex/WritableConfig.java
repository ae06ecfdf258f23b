/*
 * Describes a config that can be edited entry by entry, reloaded, checked for unsaved changes and
 * compared with another. Its static factories all delegate to GitConfigLayer. The ones that take a
 * base cast it to GitConfigLayer, so a base of any other implementation throws ClassCastException,
 * while a null base passes the cast unchanged.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WritableConfig extends Config {

    void setEntry(@NotNull String section, @Nullable String subsection, @NotNull String name, boolean value);

    void setValue(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull String value);

    void unsetValue(@NotNull String section, @Nullable String subsection, @NotNull String name);

    void unset(@NotNull String section, @Nullable String subsection);

    void setMultiValues(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull List values);

    void reload();

    void load() throws SourceException;

    boolean isDirty();

    boolean sameAs(@NotNull WritableConfig other);

    @NotNull
    static WritableConfig open(@NotNull Path root, @NotNull ConfigContext ctx) {
        HeadFile parentHf = findGitDir(root);
        return GitConfigLayer.createFor(root, ctx, null, parentHf);
    }

    @NotNull
    static WritableConfig openWorktree(@NotNull WritableConfig base, @NotNull Path root, @NotNull ConfigContext ctx) {
        HeadFile parentHf = findGitDir(root);
        return GitConfigLayer.createFor(root, ctx, (GitConfigLayer) base, parentHf);
    }

    @Nullable
    static WritableConfig findRepository(ConfigContext ctx) {
        return GitConfigLayer.findRepository(ctx);
    }

    @Nullable
    static WritableConfig findRelated(@Nullable WritableConfig base, ConfigContext ctx) {
        return GitConfigLayer.forGitDir((GitConfigLayer) base, ctx);
    }

    @NotNull
    static WritableConfig openOrCreate(@Nullable WritableConfig base, ConfigContext ctx) {
        return GitConfigLayer.loadRepoConfig((GitConfigLayer) base, ctx);
    }

    @NotNull
    static WritableConfig create(@NotNull ConfigContext ctx) {
        return GitConfigLayer.createBare(ctx);
    }

    @NotNull
    static WritableConfig createBare(@NotNull ConfigContext ctx) {
        return GitConfigLayer.createBare(null, ctx);
    }

    @NotNull
    static WritableConfig openAt(@NotNull Path p, @NotNull ConfigContext ctx) {
        return GitConfigLayer.openAt(p, ctx);
    }


    // reads the HEAD file of the enclosing directory when that directory is named ".git"
    @Nullable
    private static HeadFile findGitDir(Path root) {
        Path parent = root.getParent();
        if (parent != null && Objects.equals(NullableValue.of(parent).map(p -> ((Path) p).getFileName())
                .map(Object::toString).get(), ".git")) {
            return HeadFile.read(parent);
        }
        return null;
    }
}
