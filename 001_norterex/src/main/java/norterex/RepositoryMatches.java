/*
 * Keeps the site entries found for a repository and offers static helpers that match URLs to
 * hosting sites. Hosts are compared through normalizeUrlHost, which lower-cases, drops a default
 * or mismatched port, and may keep only the last two labels, depending on a setting.
 * findMatchingSites filters the given sites with a predicate, needs one relative path across all
 * matches, and builds the repository id from it.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryMatches<S, R extends RepositoryId> {
    
    /**
     * One id per entry in entry order; repeats are kept.
     */
    @NotNull
    public static List repositoryIds(@NotNull RepositoryMatches matches) {
        List l = new ArrayList<>();
        for (SiteEntry entry : (List<SiteEntry>) matches.getEntries()) {
            l.add(entry.getRepositoryId());
        }
        return l;
    }
    
    /**
     * Returns the id of the first entry whose remote has the same name as site, or null.
     */
    @Nullable
    public static RepositoryId findRepository(@NotNull RepositoryMatches matches, @NotNull Textual site) {
        for (SiteEntry entry : (List<SiteEntry>) matches.getEntries()) {
            if (RefName.sameName(entry.getSite(), site)) {
                return entry.getRepositoryId();
            }
        }
        return null;
    }

    private final static BooleanProperty ignoreSubDomainsProp = new IgnoreSubDomainsProperty();

    /**
     * With no scheme, a port stays unless nothing follows the colon. With the setting on,
     * "Gitlab.Site.com:8443" becomes "site.com:8443".
     */
    @Nullable
    public static String normalizeHost(@Nullable String host) {
        
        return normalizeUrlHost(null, host, false, ignoreSubDomains());
        
    }

    public static boolean sameRepository(@NotNull ResourceUri url1, @NotNull ResourceUri url2, boolean ignoreSubDomains) {
        String scheme1 = url1.getScheme();
        String scheme2 = url2.getScheme();
        boolean alwaysStripPort = !Objects.equals(scheme1, scheme2);
        return Objects.equals(
            normalizeUrlHost(scheme1, url1.getHost(false), alwaysStripPort, ignoreSubDomains), 
            normalizeUrlHost(scheme2, url2.getHost(false), alwaysStripPort, ignoreSubDomains)
        );
    }

    public static UrlScheme protocolFor(boolean ssh) {
        return ssh ? UrlScheme.SSH : UrlScheme.HTTPS;
    }

    /**
     * Read on every call, so a changed setting applies without a restart.
     */
    protected static boolean ignoreSubDomains() {
        return ignoreSubDomainsProp.getValueSynchronized();
    }

    /**
     * A match is URL-specific when the URL user or the top-level name of the URL's relative path
     * equals siteKey of the site; otherwise it is recorded as non-specific. Returns null when no
     * site matched with a relative path, when more than one path was collected, or when no id can
     * be built from the path.
     */
    @Nullable
    protected static <S, R extends RepositoryId> MatchedRepository<S, R> findMatchingSites(
        @NotNull ResourceUri url,
        @NotNull Set<? extends S> sites,
        @NotNull Predicate<? super S> urlMatches,
        @NotNull Function<? super S, String> siteKey,
        Function<FsPath, ? extends R> repoIdPredicate,
        @NotNull Logger2 logger,
        boolean debug
    ) {
        String user = url.getUser();
        List siteRemotes = new ArrayList<>();
        Set paths = new HashSet<>();
        
        for (S site : sites) {
            if (!urlMatches.test(site)) {
                continue;
            }
            
            if (debug) {
                logger.debug(" ... site " + site + " found.");
            }

            FsPath relativePath = url.getRelativePath();
            // A site is skipped entirely when the URL has no relative path, so it adds neither a
            // path nor a match.
            if (relativePath == null) {
                continue;
            }
            
            paths.add(relativePath);
            
            FsPath topLevel = relativePath.getTopLevel();
            if (topLevel != null) {
                String name = siteKey.apply(site);
                
                if (Objects.equals(user, name)) {
                    siteRemotes.add(new SiteMatch(site, true));
                } else {
                    if (Objects.equals(topLevel.getName(), name)) {
                        siteRemotes.add(new SiteMatch(site, true));
                    } else {
                        siteRemotes.add(new SiteMatch(site, false));
                    }
                }
            } else{
                siteRemotes.add(new SiteMatch(site, false));
            }
            
        }
        
        if (paths.isEmpty()) {
            return null;
        }
        
        if (paths.size() > 1) {
            logger.warn("Multiple paths; this should not be possible: " + paths);
            return null;
        }
        
        FsPath path = (FsPath) paths.iterator().next();
        R id = repoIdPredicate.apply(path);
        if (id == null) {
            logger.warn("Can't create repository id for path '" + path + "'");
            return null;
        }
        
        return new MatchedRepository<>(id, siteRemotes);
        
    }

    @Nullable
    private static String normalizeUrlHost(@Nullable String scheme, @Nullable String host, boolean alwaysStripPort, boolean ignoreSubDomains) {
        if (host == null) {
            return null;
        }
        
        host = host.toLowerCase();
        
        int p = host.indexOf(":");
        if (p > 0 && scheme != null) {
            try {
                int defPort;
                switch (scheme) {
                    case "ssh" :
                        defPort = 22;
                        break;
                    case "http" :
                        defPort = 80;
                        break;
                    case "https" :
                        defPort = 443;
                        break;
                    default :
                        defPort = -1;
                }
                int port = Integer.parseInt(host.substring(p + 1));
                alwaysStripPort |= port == defPort;
            } catch (NumberFormatException e) {
                // fine
            }
        }
        // A trailing colon, as in "host:", is dropped even when no stripping is forced.
        if (alwaysStripPort || p == host.length() - 1) {
            if (p >= 0) {
                host = host.substring(0, p);
            }
        }
        
        if (ignoreSubDomains) {
            // keep only the last two host name labels
            int p1 = host.lastIndexOf('.', host.lastIndexOf('.') - 1);
            if (p1 >= 0) {
                host = host.substring(p1 + 1, host.length());
            }
        }
        return host;
    }

    /**
     * Kept as passed; getEntries returns a read-only view, so the caller's later changes to this
     * list still show.
     */
    private final List<SiteEntry<S, R>> entries;

    protected RepositoryMatches(@NotNull List<SiteEntry<S, R>> entries) {
        this.entries = entries;
    }

    public List<SiteEntry<S, R>> getEntries() {
        return Collections.unmodifiableList(entries);
    }

}
