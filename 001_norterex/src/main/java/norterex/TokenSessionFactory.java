/*
 * Creates proxy syncs backed by a token store obtained from an indexed provider. create builds the
 * ProxySettings around a new factory and, if the tracker holds a slot index, writes the settings'
 * proxy key into the provider at that slot. createSync and createSyncAsync both ask the provider
 * for a store using prompts derived from the shell scope, then wrap the store with the settings in
 * a ProxyPasswordStore.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TokenSessionFactory implements ProxySyncFactory {
	private final IndexedTokenStoreProvider registry;

	public static ProxySettings create(@NotNull SettingsSection source, @NotNull DirtyTrackedSection tracker, @NotNull String indexKey, @NotNull IndexedTokenStoreProvider tokenStoreProvider) {
		if (source == null) {
			throwNullViolation(0);
		}

		if (tracker == null) {
			throwNullViolation(1);
		}

		if (indexKey == null) {
			throwNullViolation(2);
		}

		if (tokenStoreProvider == null) {
			throwNullViolation(3);
		}

		ProxySettings settings = new ProxySettings(source, new TokenSessionFactory(tokenStoreProvider));
		int passwordIndex = tracker.getInt(indexKey, -1);
		// -1 is the default for an absent key, so with no index stored nothing is written.
		if (passwordIndex != -1) {
			tokenStoreProvider.putValue(passwordIndex, ProxyPasswordStore.buildProxyKey(settings));
		}

		return settings;
	}

	private TokenSessionFactory(@NotNull IndexedTokenStoreProvider registry) {
		if (registry == null) {
			throwNullViolation(4);
		}

		super();
		this.registry = registry;
	}

	@Override
	@NotNull
	public ProxySync createSync(@NotNull ProxySettings source, @Nullable ShellScope shellScope) throws ProxySyncException {
		if (source == null) {
			throwNullViolation(5);
		}

		TokenStore tokenStore = this.registry.getStore(PasswordPrompts.of(shellScope));
		if (tokenStore == null) {
			throw new ProxySyncException();
		} else {
			return new ProxyPasswordStore(tokenStore, source);
		}
	}

	@Override
	public void createSyncAsync(@NotNull ProxySettings source, @Nullable ShellScope shellScope, @NotNull Consumer consumer) {
		if (source == null) {
			throwNullViolation(6);
		}

		if (consumer == null) {
			throwNullViolation(7);
		}

		this.registry.getStoreAsync(PasswordPrompts.of(shellScope), (Consumer<TokenStore>) (tokenStore) -> {
			// When the provider yields null, the consumer is not called at all, whereas createSync
			// throws in that case.
			if (tokenStore != null) {
				consumer.accept(new ProxyPasswordStore(tokenStore, source));
			}

		});
	}

	private static void throwNullViolation(int ordinal) {
		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", switch (ordinal) {
			case 1 -> "1";
			case 3 -> "3";
			case 2, 7 -> "2";
			default -> "0";
		}));
	}
}
