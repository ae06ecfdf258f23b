/*
 * Keeps a provider's settings in an optional PrefsNode. Once setProvider attaches a
 * CachedProvider, label, SSH and upstream-remote values come from that provider instead. Providers
 * are created from a TokenStore, either synchronously or through an async callback, and are seeded
 * from the attached provider or else from the PrefsNode, with subclasses supplying the hooks.
 * getOrCreateConfig writes the attached provider back into a PrefsNode and flushes its cache.
 */
package norterex;

import static norterex.Assertions.requireNotNull;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProviderStore implements ProviderInfo {

    private static final Logger2 LOG = Log.getLogger("provider.settings");

    @NotNull
    protected abstract CachedProvider createProvider(@NotNull Object owner, @NotNull UUID id, @NotNull TokenStore tokenStore);

    private final @NotNull Object lock;

    private final @Nullable PrefsNode config;

    private final @NotNull PasswordStore storeSource;

    private final @NotNull UUID uuid;

    protected abstract void writeProvider(@NotNull CachedProvider provider, @NotNull PrefsNode config);

    protected abstract void persistProvider(@NotNull PrefsNode config, @NotNull CachedProvider cached);

    protected abstract void replaceProvider(@NotNull CachedProvider existing, @NotNull CachedProvider newProvider);

    protected ProviderStore(@NotNull UUID uuid, @Nullable PrefsNode config, @NotNull PasswordStore storeSource) {
        // Without a PrefsNode, a fresh private object stands in as owner. The getters that fall
        // back to requireNotNull(config) then need a provider attached.
        this.lock = config != null ? config : new Object();
        this.config = config;
        this.storeSource = storeSource;
        this.uuid = uuid;
    }

    @Override
    public final @NotNull Object getOwner() {
        return lock;
    }

    @Override
    public final @NotNull String getLabel() {
        // Before a provider is attached, the label comes from the "name" key and defaults to an
        // empty string.
        return provider != null ? provider.getLabel() : requireNotNull(config).getString("name", "");
    }

    @Override
    public final boolean isUseSshUrl() {
        return provider != null ? provider.isUseSshUrl() : requireNotNull(config).getBoolean("useSshUrl", false);
    }

    public static @Nullable UUID getUuid(@NotNull PrefsNode config) {
        UUID uuid = readUuid("uuid", config);
        return uuid;
    }

    public static @NotNull UUID getOrCreateUuid(@NotNull PrefsNode config) {
        // A missing stored id and a malformed one both count as absent here, so a malformed id is
        // overwritten with a fresh random one.
        UUID uuid = readUuid("uuid", config);
        if (uuid != null) {
            return uuid;
        } else {
            uuid = ProviderInfo.randomId();
            writeUuid("uuid", uuid, config);
            return uuid;
        }
    }

    public static @Nullable UUID readUuid(@NotNull String key, @NotNull PrefsNode config) {
        String value = config.getString(key, null);
        if (value != null) {
            try {
                UUID uuid = UUID.fromString(value);
                return uuid;
            } catch (IllegalArgumentException e) {
                LOG.warn("illegal uuid " + value);
                return null;
            }
        } else {
            return null;
        }
    }

    public static void writeUuid(@NotNull String key, @Nullable UUID uuid, @NotNull PrefsNode config) {
        if (uuid != null) {
            config.putString(key, uuid.toString());
        } else {
            // Passing null deletes the key rather than storing an empty value.
            config.remove(key);
        }
    }

    public final @NotNull UUID getId() {
        return this.uuid;
    }

    private CachedProvider provider;

    public final boolean isCreateUpstreamRemote() {
        return provider != null ? provider.isCreateUpstreamRemote() : requireNotNull(config).getBoolean("createUpstreamRemote", false);
    }

    public final void setCreateUpstreamRemote(boolean createUpstreamRemote) {
        if (provider != null) {
            provider.setCreateUpstreamRemote(createUpstreamRemote);
        }

        // Always written to the PrefsNode as well, so this setter fails when there is none, even
        // if a provider is attached.
        requireNotNull(config).putBoolean("createUpstreamRemote", createUpstreamRemote);
    }

    public final @NotNull ProviderInfo asInfo() {
        return this;
    }

    public final void forEachProvider(TokenStoreProvider storeProvider, PasswordService passwordService, Consumer fn) {
        // fn runs only when the store delivers a non-null TokenStore. The created provider is not
        // attached, so callers who want it used must call setProvider.
        storeProvider.getStoreAsync(passwordService, (java.util.function.Consumer<TokenStore>)tokenStore -> {
            if (tokenStore != null) {
                CachedProvider provider = createProviderFrom(tokenStore);
                fn.accept(provider);
            }

        });
    }

    public final @Nullable CachedProvider loadProvider(@NotNull PasswordStore tokenStoreProvider, @Nullable PasswordService passwordService) {
        // An invalid password store and a null TokenStore both yield null.
        if (!tokenStoreProvider.isValid(passwordService)) {
            return null;
        }

        TokenStore tokenStore = tokenStoreProvider.getStore(passwordService);
        if (tokenStore == null) {
            return null;
        }
        return this.createProviderFrom(tokenStore);
    }

    public final void setProvider(@NotNull CachedProvider provider) {
        this.provider = provider;
    }

    public final @NotNull PrefsNode getOrCreateConfig(@NotNull PrefsGroup configManager) {
        // Without an attached provider nothing is written, and the existing PrefsNode is returned,
        // so it must exist.
        if (provider == null) {
            return requireNotNull(config);
        }

        // With no backing PrefsNode, a new entry is taken from the group. It is not kept in the
        // config field, so each such call creates another entry.
        PrefsNode config = this.config != null ? this.config : configManager.newEntry();
        saveToConfig(config, provider);
        // Flushing after the save pushes every cached setting of the provider into its TokenStore.
        provider.flushCache();
        return config;
    }

    protected static @Nullable ResourceUri readVersion(@NotNull String key, @NotNull PrefsNode node) {
        String value = node.getString(key, null);
        return value != null ? ResourceUri.parse(value) : null;
    }

    protected final void putString(@NotNull String key, @Nullable ResourceUri ref, @NotNull PrefsNode config) {
        ConfigUtils.putString(key, ref != null ? ref.toString() : null, config);
    }

    protected final <P extends CachedProvider, T> T applyToProvider(Function<PrefsNode, T> f, Function<P, T> g) {
        // The cast to P is unchecked, so g must accept the concrete type that createProvider
        // returns.
        return provider != null ? g.apply((P) provider) : f.apply(requireNotNull(config));
    }

    protected final <P extends CachedProvider, T> void applyValue(T value, BiConsumer<PrefsNode, T> setter, BiConsumer<P, T> cacheStrategy) {
        if (provider != null) {
            cacheStrategy.accept((P) provider, value);
        }

        // As in setCreateUpstreamRemote, the value goes to the attached provider if there is one,
        // and always to the PrefsNode, which must exist.
        setter.accept(requireNotNull(config), value);
    }

    protected final void setStringSetting(@NotNull String key, @NotNull String value) {
        // The supplied function ignores its node and yields the tab-separated key built from this
        // store's name, its id and the given value.
        storeSource.applyValue(config, key, prefsNode -> CachedProvider.serialize(new ProviderKey(this.getName(), this.uuid, value)));
    }

    public boolean isBackedBy(PrefsNode config) {
        // Compares by reference, so an equal but distinct PrefsNode does not match.
        return this.config == config;
    }

    public final void persistId() {
        if (config != null) {
            writeUuid("uuid", this.uuid, config);
        }
    }

    private CachedProvider createProviderFrom(@NotNull TokenStore tokenStore) {
        CachedProvider newProvider = createProvider(lock, this.uuid, tokenStore);
        // An attached provider's label and flags take precedence. Only when none is attached is
        // state read from the PrefsNode, which must then exist.
        if (provider != null) {
            copyState(newProvider, provider);
        } else {
            loadState(newProvider);
        }

        return newProvider;
    }

    private void saveToConfig(PrefsNode config, CachedProvider provider) {
        persistProvider(config, provider);
        String name = provider.getLabel();
        // An empty label leaves any stored "name" untouched instead of clearing it.
        if (name.length() > 0) {
            config.putString("name", name);
        }

        config.putBoolean("createUpstreamRemote", provider.isCreateUpstreamRemote());
        config.putBoolean("useSshUrl", provider.isUseSshUrl());
        writeUuid("uuid", this.uuid, config);
    }

    private void copyState(@NotNull CachedProvider newProvider, @NotNull CachedProvider oldProvider) {
        replaceProvider(newProvider, oldProvider);
        newProvider.setLabel(oldProvider.getLabel());
        newProvider.setCreateUpstreamRemote(oldProvider.isCreateUpstreamRemote());
        newProvider.setUseSshUrl(oldProvider.isUseSshUrl());
    }

    private void loadState(CachedProvider newProvider) {
        writeProvider(newProvider, requireNotNull(config));
        newProvider.setLabel(config.getString("name", ""));
        newProvider.setCreateUpstreamRemote(config.getBoolean("createUpstreamRemote", false));
        newProvider.setUseSshUrl(config.getBoolean("useSshUrl", false));
    }
}
