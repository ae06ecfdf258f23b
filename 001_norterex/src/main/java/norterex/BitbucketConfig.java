/*
 * Builds the Bitbucket repository mapping for a working copy's remotes. createConfig walks each
 * remote's fetch URL, and findSite accepts only URLs that match the bitbucket.org site. findSite
 * then calls findMatchingSites with the account name and with toRepository as the path parser, and
 * each match becomes a site entry. findRepository runs the same lookup for one URL and one
 * account.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketConfig extends RepositoryMatches {

    public static final ResourceUri BITBUCKET_URL = ResourceUri.parse("http://bitbucket.org");

    private final static Logger2 LOG = Log.getLogger("norterex.bitbucket.config");

    @Nullable
    public static BitbucketConfig createConfig(@NotNull RemoteConfig remotes, @NotNull Set<BitbucketAccount> accounts,
                                               boolean verbose) {

        if (verbose && LOG.isDebugEnabled()) {
            LOG.debug("Creating configuration ... ");
        }

        List<SiteEntry> entries = new ArrayList<SiteEntry>();

        for (Remote remote : remotes.getRemotes()) {
            ResourceUri url = remote.getFetchUrl();
            if (url == null) {
                continue;
            }

            MatchedRepository site = findSite(url, accounts, verbose);
            if (site == null) {
                continue;
            }

            entries.add(new SiteEntry(remote, site));
        }

        // When no remote matches, the result is null rather than an empty configuration, so
        // callers must check for it.
        return (entries.size() > 0 ? new BitbucketConfig(entries) : null);
    }

    @Nullable
    public static BitbucketRepositoryId findRepository(@NotNull ResourceUri url, @NotNull BitbucketAccount account,
                                                boolean verbose) {

        MatchedRepository entry = findSite(url, Set.of(account), verbose);
        // The cast relies on the match's id having been built by toRepository.
        return (entry != null ? (BitbucketRepositoryId) entry.id : null);
    }

    @NotNull
    public static BitbucketServer createRemote(@NotNull BitbucketAccount account) {
        return BitbucketServer.create(null, protocolFor(account.isUseSshUrl()));
    }

    private BitbucketConfig(@NotNull List<SiteEntry> sites) {
        super(sites);
    }

    @Nullable
    private static MatchedRepository findSite(@NotNull ResourceUri url, @NotNull Set<BitbucketAccount> accounts,
                                              boolean verbose) {

        if (verbose && LOG.isDebugEnabled()) {
            LOG.debug(" ... url = " + url);
        }

        String urlHost = url.getHost(false);
        if (verbose && LOG.isDebugEnabled()) {
            LOG.debug(" ... urlHost = " + urlHost);
        }

        if (urlHost == null) {
            if (verbose && LOG.isDebugEnabled()) {
                LOG.debug(" ... urlHost = null");
            }

            return null;
        }

        // Only URLs that sameRepository treats as BITBUCKET_URL reach the account match, and the
        // account filter there accepts every account.
        if (sameRepository(url, BITBUCKET_URL, true)) {
            return findMatchingSites(url, accounts, account -> true,
                                     BitbucketAccount::getAccount, BitbucketConfig::toRepository, LOG, isVerbose(verbose));
        }

        if (verbose && LOG.isDebugEnabled()) {
            LOG.debug(" ... no site found.");
        }

        return null;
    }

    private static boolean isVerbose(boolean verbose) {
        // Trace logging turns on the detailed matching output even when the caller did not ask for
        // verbose mode.
        return LOG.isTraceEnabled() || (verbose && LOG.isDebugEnabled());
    }

    /**
     * Takes the top-level path segment as the owner, and the top-level segment of the path
     * resolved against it as the repository name. Returns null when the path is the root or when
     * either segment is missing or is the root.
     */
    @Nullable
    private static BitbucketRepositoryId toRepository(@NotNull FsPath remote2) {

        if (remote2.isRoot()) {
            return null;
        }

        FsPath owner = Assertions.requireNotNull(remote2.getTopLevel());
        if (owner.isRoot()) {
            return null;
        }

        FsPath repoName = remote2.resolve(owner).getTopLevel();
        if (repoName == null || repoName.isRoot()) {
            return null;
        }

        String name = repoName.getName();
        // The suffix check ignores case, so Repo.GIT becomes Repo; the name keeps its case here
        // and is lowercased by the id constructor.
        if (name.toLowerCase().endsWith(".git")) {
            name = name.substring(0, name.length() - ".git".length());
        }

        return new BitbucketRepositoryId(owner.getName(), name);
    }

}
