/*
 * Holds at most one clone URL per supported scheme and chooses among them. The two factories
 * classify each input with protocolOf, keep the last URL seen for each scheme, and refuse to build
 * an empty set. urlFor returns the URL for a requested scheme, falling back to other schemes.
 * matchSites pairs the remotes of a configuration with the stored URL of the same scheme and
 * orders the pairs by PREFERRED_ORDER.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneUrls {

    /**
     * Order used both to group the results of matchSites and to find any URL when urlFor has no
     * direct or HTTP fallback.
     */
    private static final UrlScheme[] PREFERRED_ORDER = {UrlScheme.HTTPS, UrlScheme.SSH, UrlScheme.HTTP, UrlScheme.GIT};

    /**
     * Pairs each remote whose fetch URL scheme is also held here with the stored URL. Remotes with
     * no fetch URL, an unknown scheme, or a scheme not held are skipped. Pairs are grouped by
     * scheme in PREFERRED_ORDER and keep config order within a scheme, e.g. remotes a(ssh),
     * b(https), c(ssh) with both schemes held give [b, a, c].
     */
    @NotNull
    public static List matchSites(@NotNull CloneUrls urls, @NotNull RemoteConfig config) {
        
        Map m = new HashMap<>();

        for (Remote site : config.getRemotes()) {
            ResourceUri targetUrl = site.getFetchUrl();
            if (targetUrl == null) {
                continue;
            }

            UrlScheme protocol = protocolOf(targetUrl);
            if (protocol == null) {
                continue;
            }

            // The pair takes the URL stored here for that scheme, not the remote's own fetch URL.
            ResourceUri url = (ResourceUri) urls.urls.get(protocol);
            if (url == null) {
                continue;
            }
            ((List) m.computeIfAbsent(protocol, k -> new ArrayList<>())).add(new Pair(site, url));
        }
        
        List l = new ArrayList<>();
        for (UrlScheme protocol : PREFERRED_ORDER) {
            List sites = (List) m.get(protocol);
            if (sites != null) {
                l.addAll(sites);
            }
        }
        
        return l;
        
    }
    
    /**
     * Null and repeated strings are skipped, so each distinct string is parsed once. If two
     * strings share a scheme, the later one replaces the earlier. Having no argument, or none with
     * a known scheme, ends in IOException.
     */
    public static CloneUrls fromStrings(String... urls) throws IOException {
        
        Map m = new HashMap<>();
        Set visited = new HashSet<>();
        
        for (String url : urls) {
            if (url != null && visited.add(url)) {
                ResourceUri uri = ResourceUri.parse(url);
                UrlScheme protocol = protocolOf(uri);
                if (protocol != null) {
                    m.put(protocol, uri);
                }
            }
        }
        
        if (m.isEmpty()) {
            throw new IOException("No known clone URLs");
        }
        
        return new CloneUrls(m);

    }

    /**
     * Same rules as fromStrings, for URIs that are already parsed and without the repeat check.
     */
    public static CloneUrls fromUrls(ResourceUri... urls) throws IOException {
        
        Map m = new HashMap<>();
        for (ResourceUri url : urls) {
            if (url != null) {
                UrlScheme protocol = protocolOf(url);
                if (protocol != null) {
                    m.put(protocol, url);
                }
            }
        }
        if (m.isEmpty()) {
            throw new IOException("No known clone URLs");
        }
        
        return new CloneUrls(m);
        
    }
    
    /**
     * Scheme to URL, never empty: both factories throw first and the constructor asserts it.
     */
    private final Map urls;
    
    private CloneUrls(Map urls) {
        Assertions.assertTrue(urls.size() >= 1);
        this.urls = urls;
    }

    @Override
    public int hashCode() {
        return urls.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        
        CloneUrls other = (CloneUrls) obj;
        return urls.equals(other.urls);
    }

    @Override
    public String toString() {
        return urls.toString();
    }
    
    /**
     * Tries the requested scheme, then HTTP when HTTPS was asked for, then any scheme in
     * PREFERRED_ORDER. E.g. with only SSH and GIT stored, a request for HTTPS finds neither HTTPS
     * nor HTTP and returns the SSH URL. The final throw needs an empty map, which construction
     * rules out.
     */
    @NotNull
    public ResourceUri urlFor(@NotNull UrlScheme scheme) {
        
        ResourceUri u = (ResourceUri) urls.get(scheme);
        if (u != null) {
            return u;
        }
        
        // Fall back from HTTPS to HTTP:
        if (scheme == UrlScheme.HTTPS) {
            u = (ResourceUri) urls.get(UrlScheme.HTTP);
            if (u != null) {
                return u;
            }
        }
        
        // Attempt to dig up a URL, any URL:
        for (UrlScheme protocol : PREFERRED_ORDER) {
            u = (ResourceUri) urls.get(protocol);
            if (u != null) {
                return u;
            }
        }
        
        throw new BugException();
        
    }
    
    /**
     * The scheme is lower-cased first, so "HTTPS" matches too. A URI without a scheme that is not
     * local counts as SSH. A local URI or any other scheme yields null, which callers use to skip
     * the URL.
     */
    @Nullable
    private static UrlScheme protocolOf(@NotNull ResourceUri uri) {
        String scheme = StringUtils.toLowerOrNull(uri.getScheme());
        if ("https".equals(scheme)) {
            return UrlScheme.HTTPS;
        } else if ("http".equals(scheme)) {
            return UrlScheme.HTTP;
        } else if ("ssh".equals(scheme)) {
            return UrlScheme.SSH;
        } else if ("git".equals(scheme)) {
            return UrlScheme.GIT;
        } else if (scheme == null && !uri.isLocal()) {
            return UrlScheme.SSH;
        } else {
            return null;
        }
    }
    
}
