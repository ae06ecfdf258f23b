/*
 * Keeps a proxy password in a TokenStore under a key derived from the ProxySettings. The key is
 * rebuilt on every call, so it follows the current settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ProxyPasswordStore implements ProxySync {
    @NotNull
    private final TokenStore store;
    private final ProxySettings proxy;

    /**
     * The key is "proxy", a tab, then host:port or "auto", a tab, then "password". Auto-detect
     * wins over a host, and with neither the middle is empty. Example: host h, port 3128 gives
     * proxy<TAB>h:3128<TAB>password.
     */
    public static String buildProxyKey(ProxySettings proxy) {
        StringBuilder builder = new StringBuilder();
        builder.append("proxy");
        builder.append("\t");
        String proxyHost = proxy.getHost();
        if (proxy.isAutoDetect()) {
            builder.append("auto");
        } else if (proxyHost != null) {
            builder.append(proxyHost);
            builder.append(":");
            builder.append(proxy.getPort());
        }

        builder.append("\t");
        builder.append("password");
        return builder.toString();
    }

    public ProxyPasswordStore(@NotNull TokenStore store, @NotNull ProxySettings proxy) {
        this.store = store;
        this.proxy = proxy;
    }

    @Override
    public boolean isSyncing() {
        String key = buildProxyKey(this.proxy);
        return this.store.findToken(key) != null;
    }

    @Override
    @Nullable
    public String getPassword() {
        String key = buildProxyKey(this.proxy);
        return this.store.getTokenValue(key);
    }

    @Override
    public void runSynced(@Nullable String password, @NotNull Runnable runnable) {
        String key = buildProxyKey(this.proxy);
        // The password is written before the runnable runs; a null password is passed to
        // storeToken as given.
        this.store.storeToken(key, password);
        runnable.run();
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
