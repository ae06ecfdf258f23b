/*
 * Key-value preferences node with typed getters that take defaults, plus nested children, named
 * groups and key removal; reads and writes can run as transactions. ConfigUtils builds nullable
 * settings by pairing hasKey with the getters and remove with the setters.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PrefsNode extends Transactions {
    boolean hasKey(@NotNull String key);

    /**
     * A non-null default always yields a non-null result, which getPath's ".absolute" lookup
     * relies on.
     */
    @Nullable
    @Contract("_, !null -> !null")
    String getString(@NotNull String key, @Nullable String def);

    void putString(@NotNull String key, @NotNull String value);

    boolean getBoolean(@NotNull String key, boolean def);

    void putBoolean(@NotNull String key, boolean value);

    int getInt(@NotNull String key, int def);

    void putInt(@NotNull String key, int value);

    long getLong(@NotNull String key, long def);

    void putLong(@NotNull String key, long value);

    @Nullable
    PrefsNode findChild(@NotNull String name);

    @NotNull
    PrefsNode getOrAddChild(@NotNull String name);

    @Nullable
    PrefsGroup findGroup(@NotNull String name);

    @NotNull
    PrefsGroup getOrAddGroup(@NotNull String name);

    @NotNull
    Map asMap();

    void putAll(@NotNull Map map);

    void putRef(@NotNull String name, @NotNull String target);

    void remove(@NotNull String name);
}
