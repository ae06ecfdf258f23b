/*
 * Holds one provider's identity (owner, id, name), its label and its SSH and upstream-remote
 * flags. Extra settings go through a SettingsCache bound to a TokenStore. Values read or put
 * through the protected helpers stay in memory until flushCache writes them all to the store. The
 * static parse and serialize pair turns a ProviderKey into a tab-separated string and back.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CachedProvider implements ProviderInfo {

    /**
     * Parse a serialized {@link ProviderKey}.
     *
     * @see #serialize(ProviderKey)
     */
    public static @Nullable ProviderKey parse(@NotNull String str) {
        // Accepts the form serialize produces: owner "gh", a UUID and name "token" become
        // provider, gh, the UUID and token joined by tabs, which splits into exactly four fields.
        if (str.startsWith("provider")) {
            String[] split = str.split("\t");
            // Any other field count yields null. This includes a name containing a tab, and an
            // empty name, because String.split drops the trailing empty field.
            if (split.length == 4) {
                String owner = split[1];
                try {
                    UUID id = UUID.fromString(split[2]);
                    String key = split[3];
                    return new ProviderKey(owner, id, key);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // A malformed UUID also ends here, since its IllegalArgumentException is swallowed above.
        return null;
    }

    /**
     * Dump a {@link ProviderKey} to a string-based representation.
     */
    @SuppressWarnings("GrazieInspection")
    public static @NotNull String serialize(@NotNull ProviderKey key) {
        return "provider" + '\t' + key.owner + '\t' + key.id.toString() + '\t' + key.name;
    }

    private final Object owner;

    private final @NotNull UUID id;

    private final @NotNull String name;

    /**
     * Built once per instance from the constructor's name and id, so every cached key is scoped to
     * this provider.
     */
    private final @NotNull SettingsCache cache;

    private String label = "";

    private boolean createUpstreamRemote;

    private boolean useSshUrl;

    protected CachedProvider(@NotNull Object owner, @NotNull UUID id, @NotNull String name,
                             @NotNull TokenStore tokenStore) {
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.cache = new SettingsCache(name, id, tokenStore);
    }

    @Override
    public final @NotNull Object getOwner() {
        return owner;
    }

    public final @NotNull UUID getId() {
        return id;
    }

    @Override
    public final @NotNull String getName() {
        return name;
    }

    @Override
    public final boolean isUseSshUrl() {
        return useSshUrl;
    }

    public final void setUseSshUrl(boolean useSshUrl) {
        this.useSshUrl = useSshUrl;
    }

    @Override
    public final @NotNull String getLabel() {
        return label;
    }

    public final void setLabel(@NotNull String label) {
        this.label = label;
    }

    public final boolean isCreateUpstreamRemote() {
        return createUpstreamRemote;
    }

    public final void setCreateUpstreamRemote(boolean createUpstreamRemote) {
        this.createUpstreamRemote = createUpstreamRemote;
    }

    public abstract boolean isSupported();

    protected final @Nullable String getCachedSetting(@NotNull String key) {
        return cache.get(key);
    }

    protected final void putCachedSetting(@NotNull String key, @Nullable String value) {
        cache.put(key, value);
    }

    public final void flushCache() {
        cache.flush();
    }
}
