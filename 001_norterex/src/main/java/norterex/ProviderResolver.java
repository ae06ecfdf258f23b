/*
 * Works out which hosting provider account to use for a repository. The stored provider UUIDs for
 * the given API names go to the factory, and its matches are filtered by repository id and fetch
 * URL. A provider already stored for one of those URLs wins if it is compatible; otherwise the
 * sites of the entry with the smallest URL become candidates. resolve and findSingleProvider never
 * prompt, while resolveOrPrompt opens a selection dialog when several candidates remain and stores
 * the choice for the URL.
 */
package norterex;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProviderResolver {
    private static final Logger2 LOG = Log.getLogger("norterex.provider");

    /**
     * Returns a provider only if one is found without asking; when a URL was determined, the
     * cleanup clears the provider stored for it, otherwise the cleanup is null.
     */
    @NotNull
    public static ResolvedProvider resolve(@NotNull SourceSelection repository, @NotNull RepositoryId repositoryId, @NotNull ServiceLocator services, @NotNull ProviderFactory providerFactory, String... apiNames) {
        ResolveResult result = resolveCandidates(repository, repositoryId, services, providerFactory, apiNames);
        ResourceUri repoUrl = result.repository;
        return new ResolvedProvider(result.provider, repoUrl != null ? () -> services.getSettingsStore().setProviderForUrl(repoUrl, (ProviderStore)null) : null);
    }

    @Nullable
    public static ProviderEntry findSingleProvider(@NotNull RepositoryMatches matches, @NotNull ServiceLocator services) {
        // Distinct repository ids across all entries; the lookup goes on only when exactly one
        // remains, e.g. two entries for id A give one, while entries for A and B give null.
        Set repositoryIds = new HashSet();
        Iterator entryIterator = matches.getEntries().iterator();

        while(entryIterator.hasNext()) {
            SiteEntry entry = (SiteEntry)entryIterator.next();
            repositoryIds.add(entry.getRepositoryId());
        }

        if (repositoryIds.size() != 1) {
            return null;
        } else {
            RepositoryId id = (RepositoryId)repositoryIds.iterator().next();
            // Also null when several candidates remain, because this path never prompts.
            ResolveResult result = selectAccount(id, matches, services.getSettingsStore());
            if (result.provider == null) {
                return null;
            } else {
                return new ProviderEntry(id, result.provider);
            }
        }
    }

    /**
     * Ends in one of three ways: a provider found directly, a provider picked in the dialog and
     * stored for the URL, or an empty result when nothing matched or the dialog result is null.
     */
    @NotNull
    public static ResolvedProvider resolveOrPrompt(@NotNull SourceSelection repository, @Nullable RepositoryId repositoryId, @NotNull ServiceLocator services, @NotNull ProviderFactory providerFactory, @NotNull String apiName, @NotNull ShellScope context, String... apiNames) {
        ResolveResult result = resolveCandidates(repository, repositoryId, services, providerFactory, apiNames);
        ProviderInfo provider = result.provider;
        ResourceUri repositoryUrl = result.repository;
        if (provider != null) {
            // requireNotNull holds because ResolveResult asserts that a non-null provider always
            // comes with a URL.
            return new ResolvedProvider(provider, () -> services.getSettingsStore().setProviderForUrl(Assertions.requireNotNull(repositoryUrl), (ProviderStore)null));
        } else if (result.candidates != null && result.preferred != null && repositoryUrl != null) {
            // By the ResolveResult invariant, candidates and preferred are non-null together, so
            // both reach the dialog.
            ProviderSelectionDialog dialog = (ProviderSelectionDialog) BlockingLoader.getResult(() -> new ProviderSelectionDialog(repositoryUrl, apiName, result.candidates, result.preferred, context));
            if (dialog == null) {
                return new ResolvedProvider((ProviderInfo)null, (Runnable)null);
            } else {
                ProviderInfo selected = dialog.selectedProvider;
                // Stored for the URL, so the next selectAccount call can find it in its first
                // pass, if compatible, without a prompt.
                services.getSettingsStore().setProviderForUrl(repositoryUrl, (ProviderStore)selected);
                return new ResolvedProvider(selected, () -> services.getSettingsStore().setProviderForUrl(repositoryUrl, (ProviderStore)null));
            }
        } else {
            return new ResolvedProvider((ProviderInfo)null, (Runnable)null);
        }
    }

    @NotNull
    private static ResolveResult resolveCandidates(@NotNull SourceSelection repository, @Nullable RepositoryId repositoryId, @NotNull ServiceLocator services, @NotNull ProviderFactory providerFactory, String... apiNames) {
        HostingProviders settingsStore = services.getSettingsStore();
        // Union of the stored UUIDs of every API name given; with no names the set is empty.
        Set lastSelectedProviderUuids = new HashSet();
        String[] names = apiNames;
        int count = apiNames.length;

        for(int i = 0; i < count; ++i) {
            String apiName = names[i];
            lastSelectedProviderUuids.addAll(settingsStore.getUuids(apiName));
        }

        RepositoryMatches callableResult = providerFactory.create(repository.getQuery(), lastSelectedProviderUuids, true);
        if (callableResult == null) {
            return new ResolveResult((ProviderInfo)null, (ResourceUri)null, (Set)null, (Set)null);
        } else {
            return selectAccount(repositoryId, callableResult, settingsStore);
        }
    }

    @NotNull
    private static ResolveResult selectAccount(@Nullable RepositoryId repositoryId, @NotNull RepositoryMatches resolved, @NotNull HostingProviders settingsStore) {
        // Keeps the entries for the requested id, or all entries when the id is null, and drops
        // those without a fetch URL.
        List<SiteEntry> siteEntries = ((List<SiteEntry>) resolved.getEntries()).stream().filter((e) -> {
            return (repositoryId == null || e.getRepositoryId().equals(repositoryId)) && e.getSite().getFetchUrl() != null;
        }).toList();
        // First pass: the first entry in list order whose URL has a stored, compatible provider
        // decides the result.
        Iterator entryIterator = siteEntries.iterator();

        while(entryIterator.hasNext()) {
            SiteEntry entry = (SiteEntry)entryIterator.next();
            ResourceUri repositoryUrl = entry.getSite().getFetchUrl();
            if (repositoryUrl != null) {
                ProviderStore selectedProviderUuid = settingsStore.getProviderForUrl(repositoryUrl);
                if (selectedProviderUuid != null && isCompatible(entry, selectedProviderUuid)) {
                    return new ResolveResult(selectedProviderUuid, repositoryUrl, (Set)null, (Set)null);
                }
            }
        }

        Set preferred = new HashSet();
        Set candidates = new HashSet();
        // Otherwise the entry whose fetch URL has the smallest string form is used, e.g. a/x
        // before b/x; requireNotNull cannot fail because the filter dropped null URLs.
        Optional firstEntry = siteEntries.stream().min(Comparator.comparing(e -> (Assertions.requireNotNull(e.getSite().getFetchUrl())).toString()));
        if (firstEntry.isEmpty()) {
            return new ResolveResult((ProviderInfo)null, (ResourceUri)null, (Set)null, (Set)null);
        } else {
            SiteEntry entry = (SiteEntry)firstEntry.get();
            Iterator matchIterator = entry.getSites().iterator();

            while(matchIterator.hasNext()) {
                SiteMatch match = (SiteMatch)matchIterator.next();
                // URL-specific matches become the dialog's preferred preselection; every match is
                // a candidate.
                if (match.urlSpecific) {
                    preferred.add(match.site);
                }

                candidates.add(match.site);
            }

            ResourceUri repositoryUrl = entry.getSite().getFetchUrl();
            if (repositoryUrl == null) {
                return new ResolveResult((ProviderInfo)null, (ResourceUri)null, (Set)null, (Set)null);
            } else if (candidates.isEmpty()) {
                return new ResolveResult((ProviderInfo)null, (ResourceUri)null, (Set)null, (Set)null);
            } else {
                // One candidate is returned as the provider. Two or more, e.g. sites A
                // (URL-specific) and B, give candidates {A, B}, preferred {A} and no provider.
                return (candidates.size() == 1 ? new ResolveResult((ProviderInfo)candidates.iterator().next(), repositoryUrl, (Set)null, (Set)null) : new ResolveResult((ProviderInfo)null, repositoryUrl, candidates, preferred));
            }
        }
    }

    /**
     * Compatible only when every site in the entry has the same name as the stored provider; the
     * first differing site logs a warning and rejects it, and an entry with no sites counts as
     * compatible.
     */
    private static boolean isCompatible(@NotNull SiteEntry entry, @NotNull ProviderStore selected) {
        String apiName = selected.getName();
        Iterator matchIterator = entry.getSites().iterator();

        while(matchIterator.hasNext()) {
            SiteMatch match = (SiteMatch)matchIterator.next();
            String account = ((ProviderInfo) match.site).getName();
            if (!Objects.equals(account, apiName)) {
                LOG.warn(selected.getLabel() + " (" + apiName + ") is not compatible with " + account);
                return false;
            }
        }

        return true;
    }
}
