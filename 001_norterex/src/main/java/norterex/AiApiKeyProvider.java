/*
 * Supplies AI API keys for one repository. create captures the first remote fetch URL once, and
 * openSession later uses it to find a GitHub account. openSession tries three sources in turn: a
 * key preset in the LLM configuration, a GitHub token when the LLM type is GITHUB, and finally a
 * key typed into a prompt backed by the password store. Only prompted keys carry a store key, and
 * complete uses it to write null under that entry.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiApiKeyProvider implements ConnectionHost {
    @Nullable
    private final ResourceUri remoteUrl;

    @NotNull
    private final ActionOptions options;

    @NotNull
    private final ShellScope scope;

    /**
     * Remotes are scanned in the order getRemotes returns them, and the first non-null fetch URL
     * wins. If there are no remotes or no fetch URLs, the provider holds null and the GitHub
     * lookup falls back to findGitHubAccount.
     */
    public static AiApiKeyProvider create(@NotNull RepositoryInfo repository, @NotNull ActionOptions options, @NotNull ShellScope scope) {
        ResourceUri currentUrl = null;

        for (Remote r : repository.getGitRepo().getRemotes()) {
            currentUrl = r.getFetchUrl();
            if (currentUrl != null) {
                break;
            }
        }

        return new AiApiKeyProvider(currentUrl, options, scope);
    }

    /**
     * Returns the first configured GitHub account whose root URL is null, or null when there is
     * none.
     */
    @Nullable
    public static GitHubAccount findGitHubAccount(@NotNull ActionOptions options) {
        for (ProviderStore p : options.getHostingProviders().getConfiguredProviders()) {
            if (p instanceof GitHubAccount) {
                GitHubAccount ghp = (GitHubAccount) p;
                if (ghp.getRootUrl() == null) {
                    return ghp;
                }
            }
        }

        return null;
    }

    private AiApiKeyProvider(@Nullable ResourceUri remoteUrl, @NotNull ActionOptions options, @NotNull ShellScope scope) {
        this.remoteUrl = remoteUrl;
        this.options = options;
        this.scope = scope;
    }

    @Override
    @NotNull
    @SneakyThrows
    public AiApiKey openSession(@NotNull LlmConfig session) {
        // A key preset in the configuration ends the method at once, so no password store is
        // opened and complete later writes nothing.
        String preconfiguredToken = session.getApiKey();
        if (preconfiguredToken != null) {
            return new AiStoredKey(preconfiguredToken, null);
        } else {
            TokenStore store = this.options.getPasswordStore().getStore(PasswordPrompts.create(this.scope));
            if (store == null) {
                throw new CancelledException4();
            } else {
                if (session.getLlmType() == LlmType.GITHUB) {
                    String token = this.findGitHubToken();
                    if (token != null) {
                        return new AiStoredKey(token, null);
                    }
                }

                // For a model named m, the entry name is ai, commit-message, m and token joined by
                // tabs, so each model has its own stored key.
                String keyId = "ai\tcommit-message\t" + session.getModel() + "\ttoken";
                String newToken = SecretTokenPanel.obtainToken(keyId, "API Key", "Provide API key for '" + session.getModel() + "'", "An API key is required to access the AI at '" + session.getUri() + "'. It will be stored in NorteRex's password store.", null, store, this.scope);
                return new AiStoredKey(newToken, keyId);
            }
        }
    }

    @Override
    public void complete(@NotNull AiApiKey apiKey, @Nullable String id) {
        // The cast fails for keys not created by this class. A null store key means the key was
        // preset or came from GitHub, so nothing is written.
        String storageKey = ((AiStoredKey) apiKey).storeKey;
        if (storageKey == null) {
            return;
        }

        TokenStore store = this.options.getPasswordStore().getStore(PasswordPrompts.create(this.scope));
        if (store == null) {
            return;
        }

        store.storeToken(storageKey, null);
    }

    @Nullable
    private String findGitHubToken() throws CancelledException4 {
        HostingProviders hostingProviders = this.options.getHostingProviders();
        if (this.remoteUrl != null) {
            ProviderStore provider = hostingProviders.getProviderForUrl(this.remoteUrl);
            if (provider instanceof GitHubAccount) {
                return this.tokenFor((GitHubAccount) provider);
            }
        }

        GitHubAccount config = findGitHubAccount(this.options);
        return config != null ? this.tokenFor(config) : null;
    }

    /**
     * A cancelled credential lookup and a credential without a token both end as
     * CancelledException4.
     */
    private String tokenFor(@NotNull ProviderStore p) throws CancelledException4 {
        GitHubAccountData credentials;
        try {
            credentials = (GitHubAccountData) this.options.getHostingProviders().resolveCredentials(p, true, this.scope);
        } catch (Cancellation e) {
            throw new CancelledException4(e);
        }

        String token = credentials.randomId();
        if (token == null) {
            throw new CancelledException4();
        } else {
            return token;
        }
    }
}
