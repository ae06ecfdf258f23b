/*
 * Holds the registered provider types in static state and, per instance, the configured provider
 * accounts, server fingerprints and repository-URL assignments, each kept in a group of one
 * preferences root under the config directory. The static init must run before create or any
 * lookup, because the lookups read the licence info it stores. Construction migrates legacy keys,
 * normalizes provider ids, drops providers with duplicate UUIDs and gives missing ones a fresh
 * UUID. It then prunes URL assignments to unknown UUIDs and caches the rest in memory. Later
 * access goes through the groups' read and write wrappers.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProviders extends ConfigStore implements FingerprintStore {
	/**
	 * When this property is false, getPublicProviders narrows its result to a fixed set of
	 * provider names.
	 */
	private static final BooleanProperty allowDeprecatedProp
			= new DeprecatedProviderProp();

	/**
	 * Registered provider types, replaced as a whole by init. getProviderById and
	 * migrateLegacyConfig use every entry, while the other lookups also apply the licence rule.
	 */
	private static final List<HostingProvider> PROVIDERS
			= new ArrayList<>();
	private static HasLicenseType appInfo;

	private final PasswordStore globalSettings;
	private final UsageStats statistics;

	private final PrefsGroup providersStore;
	private final PrefsGroup fingerprintStore;
	private final PrefsGroup urlUuidStore;
	/**
	 * In-memory copy of urlUuidStore built at construction. setProviderForUrl changes both, so
	 * getProviderForUrl reads the UUID from here alone.
	 */
	private final Map<ResourceUri, UUID> uuidByRepoUrl;

	/**
	 * Registers the licence info and the provider types shared by all instances.
	 */
	public static void init(HasLicenseType appInfo, @NotNull HostingProvider... providers) {
		HostingProviders.appInfo = appInfo;
		CollectionUtils.replaceContents(PROVIDERS, Arrays.asList(providers));
	}

	public static HostingProviders create(
			@NotNull Path configDir,
			SettingsDirtyListener configChangeListener,
			@NotNull PasswordStore globalSettings,
			@NotNull UsageStats statistics,
			@NotNull Set<String> excludedProxies) {
		return new HostingProviders(
				configDir.resolve("hosting-providers.yml"),
				configChangeListener,
				globalSettings,
				statistics,
				excludedProxies);
	}

	/**
	 * A provider is kept when the licence type is commercial or when its isEnabled returns false.
	 * For example, under a non-commercial licence a provider whose isEnabled is true is left out.
	 * The result is a new list the caller may change.
	 */
	public static List<HostingProvider> getAvailableProviders() {
		List<HostingProvider> providers = new ArrayList<>();
		final boolean allowAll = appInfo.getType().isCommercial();
		for (HostingProvider provider : PROVIDERS)
			if (allowAll || !provider.isEnabled())
				providers.add(provider);

		return providers;
	}

	public static List<HostingProvider> getPublicProviders() {
		List<HostingProvider> publicProviders = getAvailableProviders();
		// Unless deprecated providers are allowed, a provider survives only if its name is in this
		// set.
		if (!allowDeprecatedProp.getValueSynchronized()) {
			Set<String> publicIds = Set.of(
					"azure.com",
					"azure.onPremise",
					"bitbucket",
					"github.com",
					"github.enterprise",
					"gitlab.com",
					"gitlab.selfHosted",
					"stash");
			publicProviders.removeIf(it -> !publicIds.contains(it.getName()));
		}

		return publicProviders;
	}

	@NotNull
	public static HostingProvider getProviderById(@NotNull String id) {
		// Searches every registered type regardless of licence and throws BugException when no
		// name matches, so callers must pass a registered id.
		return PROVIDERS.stream() // [providers]
				.filter(p -> p.getName().equals(id)) // [filtered]
				.findFirst() // [provider]
				.orElseThrow(BugException::new);
	}

	@Nullable
	public static HostingProvider findProvider(@NotNull ResourceUri url) {
		// Returns the first available provider, in list order, whose supports accepts the URL, or
		// null.
		for (HostingProvider provider : getAvailableProviders())
			if (provider.supports(url))
				return provider;

		return null;
	}

	private HostingProviders(
			Path path,
			SettingsDirtyListener configChangeListener,
			PasswordStore globalSettings,
			UsageStats statistics,
			Set<String> excludedProxies) {
		super(path, configChangeListener, "hostingProviders.xml", excludedProxies);

		this.globalSettings = globalSettings;
		this.statistics = statistics;

		providersStore = root.getOrAddGroup("providers");
		fingerprintStore = root.getOrAddGroup("fingerprint");
		urlUuidStore = root.getOrAddGroup("urlUuid");

		// Keep track of all UUIDs that we come across so that we can update the UUID mapping
		// provided by 'urlUuidStore'.
		final Set<String> uuids = new HashSet<>();

		((LockedContainer) root).write(() -> {
			// Migration runs first inside the same write, so migrated provider entries are also
			// normalized and deduplicated by the loop below.
			migrateLegacyConfig();
			// A node whose UUID was already seen is removed, so the first one is kept. A node
			// without a UUID gets a random one and stays. Example: of two nodes with the same
			// UUID, only the first remains.
			providersStore.removeIf(prefsNode -> {
				boolean exclude = false;
				normalizeProviderId(prefsNode);
				UUID uuid = ProviderStore.readUuid("uuid", prefsNode);
				if (uuid != null) {
					exclude = !uuids.add(uuid.toString());
				} else {
					ProviderStore.writeUuid("uuid", UUID.randomUUID(), prefsNode);
				}

				return exclude;
			});
			return null;
		});

		// Runs after the loop, so uuids holds the UUID of every kept provider that had one before
		// construction.
		uuidByRepoUrl = buildUrlUuidMap(uuids, urlUuidStore);

		// Records one usage entry per configured provider node, using "unknown" when the node has
		// no providerId.
		providersStore.forEach((prefsNode) -> {
			statistics.recordInvocation("provider.configuration." +
					prefsNode.getString("providerId", "unknown"));
		});
	}

	@Override
	@Nullable
	public String getFingerprint(@NotNull String server) {
		// Null when no node exists for the server or the node has no fingerprint.
		return (String) fingerprintStore.read(() -> {
			PrefsNode serverNode = fingerprintStore.findNode("server", server);
			return serverNode != null
					? serverNode.getString("fingerprint", null)
					: null;
		});
	}

	@Override
	public void setFingerprint(@NotNull String server, @NotNull String fingerprint) {
		fingerprintStore.write(() -> {
			fingerprintStore.getOrAddNode("server", server)
					.putString("fingerprint", fingerprint);
			return null;
		});
	}

	public PasswordStore getPasswordStore() {
		return globalSettings;
	}

	@NotNull
	public Set<ProviderStore> getUuids(@Nullable String providerId) {
		// Collected into a HashSet, so entries that are equal under ProviderStore's equals
		// collapse into one. A null id covers every provider.
		return new HashSet<>(findProviders(providerId));
	}

	@NotNull
	public List<ProviderStore> getConfiguredProviders() {
		// Nodes with an unregistered providerId, or with a type the licence rule excludes, are
		// skipped because createProvider returns null for them.
		List<ProviderStore> providers = (List<ProviderStore>) providersStore.read(() -> providersStore.getNodes().stream()
				.map(prefsNode -> createProvider(prefsNode, null)) // [providers]
				.filter(provider -> provider != null) // [filtered]
				.collect(Collectors.toList())); // [list]

		return Assertions.requireNotNull(providers);
	}

	public void saveProviders(@NotNull Collection<ProviderStore> providers) {
		// Checks that the caller is on the SWT display thread before writing.
		DisplayManager.checkSwtThread();

		providersStore.write(() -> {
			providersStore.addAll(
					providers.stream() // [providers]
							.map(provider -> {
								// Each provider writes into its own node, and the node's
								// providerId is refreshed from the provider's name.
								PrefsNode node = provider.getOrCreateConfig(providersStore);
								node.putString("providerId", provider.getName());

								return node;
							}) // [nodes]
							.collect(Collectors.toList())); // [list]
			return null;
		});
	}

	@NotNull
	public List<ProviderStore> getProviderNames() {
		// Sorts a copy of the configured providers by label.
		List<ProviderStore> providers = CollectionUtils.sortedCopy(
				getConfiguredProviders(),
				Comparators.of((Function<ProviderStore, String>) provider -> provider.getLabel()));

		return providers;
	}

	/**
	 * @param providerId ID of the hosting provider to filter by, or null for all providers
	 * @return list of providers having providerId
	 */
	@NotNull
	public List<ProviderStore> findProviders(@Nullable String providerId) {
		// With a non-null id, the test makes createProvider return null for nodes of any other
		// provider.
		List<ProviderStore> providers = (List<ProviderStore>) providersStore.readAll(
				prefsNode -> createProvider(prefsNode, providerId != null
						? id -> providerId.equals(id)
						: null));

		return providers;
	}

	public void saveProvider(@NotNull ProviderStore provider) {
		DisplayManager.checkSwtThread();

		providersStore.write(() -> {
			PrefsNode prefsNode = provider.getOrCreateConfig(providersStore);
			prefsNode.putString("providerId", provider.getName());
			return null;
		});
	}

	public void updateProvider(
			ProviderStore currentProvider, CachedProvider modifiedProvider) {
		// The in-memory provider changes first; getOrCreateConfig then runs inside the write for
		// the node that backs it.
		currentProvider.setProvider(modifiedProvider);
		providersStore.write(() -> {
			providersStore.forEach(prefsNode -> {
				if (currentProvider.isBackedBy(prefsNode)) {
					currentProvider.getOrCreateConfig(providersStore);
				}
			});
			return null;
		});
	}

	@NotNull
	public CachedProvider resolveCredentials(
			@NotNull ProviderInfo providerInfo,
			boolean interactive,
			@Nullable ShellScope context) throws Cancellation {
		// Interactive use needs a shell scope for password prompts. Credentials that are already
		// resolved are returned at once.
		Assertions.assertTrue(!interactive || context != null);
		if (providerInfo instanceof CachedProvider credentials)
			return credentials;

		Assertions.assertTrue(providerInfo instanceof ProviderStore);
		// No prompt is supplied when there is no context or the call is not interactive. A null
		// result from loadProvider is reported as Cancellation.
		CachedProvider credentials = ((ProviderStore) providerInfo).loadProvider(
				globalSettings, context == null || !interactive
						? null
						: PasswordPrompts.create(context));
		if (credentials == null)
			throw new Cancellation();

		return credentials;
	}

	public UsageStats getStatistics() {
		return statistics;
	}

	/** @return UUID of the provider last used for cloning */
	@Nullable
	public UUID getLastCloneProvider() {
		// Stored directly on the root, not in one of the groups.
		return ProviderStore.readUuid("lastCloneProvider", root);
	}

	/** @param providerUuid UUID of the provider last used for cloning */
	public void setLastCloneProvider(@Nullable UUID providerUuid) {
		ProviderStore.writeUuid("lastCloneProvider", providerUuid, root);
	}

	/**
	 * @param url repository URL
	 * @return {@link ProviderStore} assigned to the given url, or null
	 */
	@Nullable
	public ProviderStore getProviderForUrl(@NotNull ResourceUri url) {
		// Takes the cached UUID, then returns the first provider node with that UUID that
		// createProvider can load; null if either step finds nothing.
		UUID providerUuid = uuidByRepoUrl.get(url);
		if (providerUuid == null)
			return null;

		return ((Optional<ProviderStore>) Assertions.requireNotNull(providersStore.read(
						() -> providersStore.getNodes().stream()
								.filter(it -> Objects.equals(providerUuid, ProviderStore.getUuid(it)))
								.map(prefsNode -> createProvider(prefsNode, null)) // [provider]
								.filter(provider -> provider != null) // [filtered]
								.findFirst())))
				.orElse(null);
	}

	/**
	 * @param url      repository URL
	 * @param provider {@link ProviderStore}, use null to remove the assignment
	 */
	public void setProviderForUrl(@NotNull ResourceUri url, @Nullable ProviderStore provider) {
		// Updates the in-memory map first, then the store. A stored entry for the URL is updated
		// or removed, and a new entry is added only when a provider is given. Example: passing
		// null for a URL with no stored entry leaves the store unchanged.
		final UUID providerUuid = provider != null ? provider.getId() : null;
		if (providerUuid != null) {
			uuidByRepoUrl.put(url, providerUuid);
		} else {
			uuidByRepoUrl.remove(url);
		}

		urlUuidStore.write(() -> {
			PrefsNode node = urlUuidStore.findFirst(it -> {
				String rawUrl = it.getString("url", null);
				// Stored URLs are compared after parsing into ResourceUri, not as raw strings.
				return rawUrl != null && ResourceUri.parse(rawUrl).equals(url);
			});

			if (node == null && providerUuid != null) {
				node = urlUuidStore.newEntry();
				node.putString("url", url.toEncodedString(true));
				node.putString("uuid", providerUuid.toString());
			} else if (node != null) {
				if (providerUuid != null) {
					node.putString("uuid", providerUuid.toString());
				} else {
					urlUuidStore.remove(node);
				}
			}
			return null;
		});
	}

	@Nullable
	public String describe(@NotNull SecretInfo secretInfo) {
		// Returns null for secret names that CachedProvider.parse cannot read. Otherwise it joins
		// the label of the configured provider with the same id and the owner, as in "Label:
		// owner".
		ProviderKey providerInfo = CachedProvider.parse(secretInfo.getName());
		if (providerInfo == null)
			return null;

		for (ProviderStore provider : getConfiguredProviders()) {
			if (Objects.equals(provider.getId(), providerInfo.getId()))
				return provider.getLabel() + ": " + providerInfo.getOwner();
		}

		return null;
	}

	/**
	 * Moves two legacy layouts into groups and deletes the old keys. One is fingerprints listed
	 * under fingerprintMapping. The other is provider entries stored under "<providerId>-<id>"
	 * with ids listed under "ids-<providerId>". Example: provider "stash" with listed id "3" turns
	 * child "stash-3" into a providersStore entry with providerId "stash".
	 */
	private void migrateLegacyConfig() {
		{
			ItemList fingerprintMapping = root.getList("fingerprintMapping");
			if (fingerprintMapping != null) {
				root.remove("fingerprintMapping");
				for (String server : (List<String>) ConfigUtils.readValues(fingerprintMapping)) {
					String key = "fingerprintMapping." + server;
					String fingerprint = root.getString(key, null);
					root.remove(key);
					if (fingerprint != null) {
						PrefsNode node = fingerprintStore.newEntry();
						node.putString("server", server);
						node.putString("fingerprint", fingerprint);
					}
				}
			}
		}
		{
			for (HostingProvider provider : PROVIDERS) {
				String providerId = provider.getName();

				String idsKey = "ids-" + providerId;
				// Read with an empty list as the default, so a provider without legacy ids adds
				// nothing.
				List<String> ids = (List<String>) ConfigUtils.readCollection(idsKey, new ArrayList<>(), root);
				root.remove(idsKey);

				for (String id : ids) {
					String key = providerId + "-" + id;
					PrefsNode providerNode = root.findChild(key);
					root.remove(key);
					if (providerNode != null) {
						Map<String, String> values = providerNode.asMap();

						PrefsNode node = providersStore.newEntry();
						node.putString("providerId", providerId);
						node.putAll(values);
					}
				}
			}
		}
	}

	@Nullable
	private ProviderStore createProvider(@NotNull PrefsNode prefsNode, @Nullable Predicate<String> idTest) {
		// A missing providerId reads as null; it matches no provider name, so such a node yields
		// null.
		String providerId = prefsNode.getString("providerId", null);
		if (idTest != null && !idTest.test(providerId))
			return null;

		// A type with a matching name loads the node only when its isEnabled is false or the
		// licence is commercial, the same rule getAvailableProviders uses.
		for (HostingProvider provider : PROVIDERS) {
			if (provider.getName().equals(providerId) &&
					(!provider.isEnabled() || appInfo.getType().isCommercial()))
				return provider.loadConfiguration(prefsNode, globalSettings);
		}

		return null;
	}

	/**
	 * Rewrites old generic ids: a node without rootUrl gets the hosted id, and one with a rootUrl
	 * gets the self-hosted id. For example, "github" with a rootUrl becomes "github.enterprise".
	 * Other ids, including a missing one, stay unchanged.
	 */
	private static void normalizeProviderId(PrefsNode prefsNode) {
		String property = "providerId";
		switch (prefsNode.getString(property, "unknown")) {
			case "gitlab":
				// migrate GitLab.com to unified form
				prefsNode.putString(property,
						prefsNode.getString("rootUrl", null) == null
								? "gitlab.com"
								: "gitlab.selfHosted");
				break;
			case "github":
				// migrate GitHub.com to unified form
				prefsNode.putString(property,
						prefsNode.getString("rootUrl", null) == null
								? "github.com"
								: "github.enterprise");
				break;
			case "azure":
				// migrate Azure.com to unified form
				prefsNode.putString(property, prefsNode.getString("rootUrl", null) == null
						? "azure.com"
						: "azure.onPremise");
				break;
		}
	}

	@NotNull
	private static Map<ResourceUri, UUID> buildUrlUuidMap(Set<String> uuids, PrefsGroup urlUuidStore) {
		// Removes assignments that lack a url or uuid or that point at a UUID no kept provider
		// had.
		urlUuidStore.removeIf(prefsNode -> {
			String url = prefsNode.getString("url", null);
			String uuid = prefsNode.getString("uuid", null);

			return url == null || uuid == null || !uuids.contains(uuid);
		});

		Map<ResourceUri, UUID> uuidByUrl = new HashMap<>();
		urlUuidStore.forEach((prefsNode) -> {
			String url = prefsNode.getString("url", null);
			String uuid = prefsNode.getString("uuid", null);
			if (url == null || uuid == null)
				return;

			// Entries that throw IllegalArgumentException while parsing are left out of the map
			// but remain stored.
			try {
				uuidByUrl.put(ResourceUri.parse(url), UUID.fromString(uuid));
			} catch (IllegalArgumentException exc) {
				// ignore, assume this URL has no valid [provider, UUID]
			}
		});

		return uuidByUrl;
	}
}
