package norterex;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceUri {
    private final String scheme;
    private final String user;
    private final String host;
    private final String path;
    /**
     * Chooses the java.nio branch in relativize2 and the separator conversion in resolve, and
     * makes relativeTo return null.
     */
    private final boolean local;
    /**
     * Parsed form of path, exposed through getRelativePath and included in equals.
     */
    private final FsPath relativePath;

    /**
     * Example: u@h:r.git has no :// and becomes user u, host h, path r.git; /tmp/repo fails both
     * splitters and stays a plain path.
     */
    @NotNull
    public static ResourceUri parse(@NotNull String path) {
        String[] split = splitUrl(path);
        if (split != null) {
            return new ResourceUri(split[0], split[1], split[2], split[3], false);
        }
        String[] scpSplit = splitScp(path);
        if (scpSplit != null) {
            return new ResourceUri(scpSplit[0], scpSplit[1], scpSplit[2], scpSplit[3], false);
        }
        boolean local;
        if (Platform2.isWindows()) {
            String n = path.replace('\\', '/');
            // On Windows only drive-letter text such as C: or C:/x is local; any other leftover
            // string is non-local.
            local = n.length() >= 2 && Character.isLetter(n.charAt(0)) && (n.charAt(1) == ':') && (n.length() < 3 || n.charAt(2) == '/');
        } else {
            // On other platforms a leftover string is local unless it contains :/.
            local = !path.contains(":/");
        }
        return new ResourceUri(null, null, null, path, local);
    }

    /**
     * Returns the part of u2's path below u1's path when both share scheme and host; users are not
     * compared. Each path loses one trailing slash first, and a path ending in // yields null.
     * Example: /a/b/ and /a/b/c/d give /a/b and /a/b/c/d, leaving /c/d. The test is a plain string
     * prefix, not a segment match.
     */
    @Nullable
    public static FsPath relativeSubPath(@NotNull ResourceUri u1, @NotNull ResourceUri u2) {
        if (!Objects.equals(u1.scheme, u2.scheme) || !Objects.equals(u1.host, u2.host)) {
            return null;
        }

        String p1 = u1.path;
        String p2 = u2.path;
        p1 = stripSlash(p1);
        p2 = stripSlash(p2);

        if (p1 == null || p2 == null || !p2.startsWith(p1)) {
            return null;
        }
        p2 = p2.substring(p1.length());
        return FsPath.hasNoEmptySegment(p2) ? FsPath.fromPath(p2) : null;
    }

    /**
     * Builds a relative reference from u1 to u2 using / separators, or null when scheme or host
     * differ.
     */
    @Nullable
    public static String relativize2(ResourceUri u1, ResourceUri u2) {
        if (!Objects.equals(u1.scheme, u2.scheme)
                || !Objects.equals(u1.host, u2.host)) {
            return null;
        }
        // If either side is local both must be, and java.nio relativize does the work; a local and
        // a remote location yield null.
        if (u1.local || u2.local) {
            String p1 = u1.path;
            String p2 = u2.path;
            if (!u1.local || !u2.local || p1 == null || p2 == null) {
                return null;
            }
            try {
                return Paths.get(p1).relativize(Paths.get(p2)).toString().replace(File.separatorChar, '/');
            } catch (IllegalArgumentException e) {
                // Paths.relativize throws this when the two paths cannot be related, such as one
                // absolute and one relative.
                return null;
            }
        } else {
            String p1 = u1.path;
            String p2 = u2.path;
            if (!FsPath.hasNoEmptySegment(p1) || !FsPath.hasNoEmptySegment(p2)) {
                return null;
            }
            FsPath w1 = FsPath.fromPath(p1);
            FsPath w2 = FsPath.fromPath(p2);
            // Climbs from w1 to the common ancestor, writing one ../ per level, then appends what
            // lies under it on w2's side.
            FsPath rel = PathConverter.commonAncestor(w1, w2);
            StringBuilder b = new StringBuilder();
            while (!w1.equals(rel)) {
                b.append("../");
                w1 = w1.requireParent();
            }
            // When w1 already is the ancestor, ./ still marks the result as relative.
            if (b.length() == 0) {
                b.append("./");
            }
            // After the loop w1 equals the ancestor; the first character of the resolved path
            // string is dropped before it joins the prefix.
            b.append(Assertions.requireNotNull(w2.tryResolve(w1)).getPathString().substring(1));
            return b.toString();
        }
    }

    /**
     * Always yields a local plain path built from the absolute form of the given path.
     */
    public static ResourceUri fromPath(Path repoSpec1) {
        return new ResourceUri(null, null, null, PathUtils.getAbsolutePath(repoSpec1), true);
    }

    /**
     * Strings starting with ./ or ../ are applied segment by segment to u's text. Any other path
     * is parsed on its own, with the slash added below, and u is not used. Returns null when ../
     * would climb past the first slash or into the host.
     */
    @Nullable
    public static ResourceUri resolve(@NotNull ResourceUri u, @NotNull String path) {
        String n = u.toString();
        // The trailing slash makes every segment end in /, so each loop pass consumes a segment
        // and the loop ends.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        if (path.startsWith("./") || path.startsWith("../")) {
            boolean local = u.local;
            if (local) {
                // Local paths are walked with / separators and converted back at the end.
                n = n.replace(File.separatorChar, '/');
            }
            while (path.length() > 0) {
                if (path.startsWith("./")) {
                    path = path.substring(2);
                } else if (path.startsWith("../")) {
                    int idx;
                    if (n.endsWith("/")) {
                        idx = n.lastIndexOf('/', n.length() - 2);
                    } else {
                        idx = n.lastIndexOf('/');
                    }
                    if (idx < 0) {
                        // too many dots
                        return null;
                    }
                    if (idx > 0 && n.charAt(idx - 1) == '/') {
                        // dots before host
                        return null;
                    }
                    path = path.substring(3);
                    n = n.substring(0, idx + 1);
                } else {
                    int idx = path.indexOf("/");
                    if (idx >= 0) {
                        // Adds a separator only when n lacks one, then moves the segment and its
                        // slash from path to n.
                        n += (n.endsWith("/") ? "" : "/") + path.substring(0, idx + 1);
                        path = path.substring(idx + 1);
                    }
                }
            }
            if (n.endsWith("/")) {
                int idx1 = n.indexOf("://");
                int idx2 = n.lastIndexOf('/', n.length() - 2);
                if (idx2 >= (idx1 < 0 ? 0 : idx1 + 3)) {
                    n = n.substring(0, n.length() - 1);
                }
            }
            if (local) {
                n = n.replace('/', File.separatorChar);
            }
            return ResourceUri.parse(n);
        }

        ResourceUri uri = ResourceUri.parse(path);
        return uri;
    }

    public static ResourceUri create(@Nullable String scheme, @Nullable String user, @Nullable String host, @NotNull String path, boolean local) {
        return new ResourceUri(scheme, user, host, path, local);
    }

    /**
     * Joins u's path and w's relative form with exactly one /, keeping scheme, user, host and the
     * local flag.
     */
    public static ResourceUri append(ResourceUri u, FsPath w) {
        StringBuilder n = new StringBuilder();
        n.append(u.path);
        if (!u.path.endsWith("/")) {
            n.append("/");
        }
        n.append(w.toRelativeString());
        return new ResourceUri(u.scheme, u.user, u.host, n.toString(), u.local);
    }

    private ResourceUri(@Nullable String scheme, @Nullable String user, @Nullable String host, @NotNull String path,
            boolean local) {
        this.scheme = scheme;
        this.user = user;
        this.host = host;
        this.path = path;
        this.local = local;
        // Derived only for URL or scp forms whose path has no empty segment; plain paths keep
        // null.
        this.relativePath = scheme != null || host != null ? FsPath.hasNoEmptySegment(this.path) ? FsPath.fromPath(this.path) : null : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        ResourceUri u = (ResourceUri) obj;
        // Compares every field including the local flag, so equal text with different local flags
        // is unequal.
        return Objects.equals(this.scheme, u.scheme) && Objects.equals(this.user, u.user) && Objects
                .equals(this.host, u.host) && Objects.equals(this.path, u.path) && Objects.equals(this.relativePath,
                u.relativePath) && Objects.equals(this.local, u.local);
    }

    @Override
    public int hashCode() {
        // Uses only scheme, user, host and path; equal objects share these, so the hash agrees
        // with equals.
        int i = 0;
        if (this.scheme != null)
            i ^= this.scheme.hashCode();
        if (this.user != null)
            i ^= this.user.hashCode();
        if (this.host != null)
            i ^= this.host.hashCode();
        i ^= this.path.hashCode();
        return i;
    }

    @Override
    public String toString() {
        if (this.scheme == null && this.user == null && this.host == null) {
            return this.path;
        }

        StringBuilder b = new StringBuilder();
        if (this.scheme != null) {
            b.append(this.scheme);
            b.append("://");
        }
        if (this.user != null) {
            b.append(this.user);
            b.append("@");
        }
        if (this.host != null) {
            b.append(this.host);
        }
        // A host without a scheme is the scp form: user u, host h and path r.git print as
        // u@h:r.git.
        if (this.scheme == null && this.host != null) {
            b.append(":");
        }
        b.append(path);
        return b.toString();
    }

    public boolean isLocal() {
        return this.local;
    }

    @Nullable
    public String getScheme() {
        return this.scheme;
    }

    @Nullable
    public String getUser() {
        return this.user;
    }

    @Nullable
    public String getHost(boolean strip) {
        if (this.host == null || !strip) {
            return this.host;
        }
        // Cuts at the first colon, so h:22 becomes h.
        int i = this.host.indexOf(':');
        if (i >= 0) {
            return this.host.substring(0, i);
        }
        return this.host;
    }

    @NotNull
    public String getPath(boolean absolute) {
        // Plain paths come back unchanged. Other forms get a leading slash when it is absent, so
        // r.git becomes /r.git, and a // start loses one slash.
        if (!absolute || (this.host == null && this.user == null && this.scheme == null)) {
            return this.path;
        }
        if (this.path.startsWith("//")) {
            return this.path.substring(1);
        }
        if (!this.path.startsWith("/")) {
            return "/" + this.path;
        }
        return this.path;
    }

    @Nullable
    public FsPath getRelativePath() {
        return relativePath;
    }

    public String toEncodedString(boolean encode) {
        // Only spaces are encoded, and only when there is a scheme; scp forms and plain paths
        // print as they are.
        if (encode && this.scheme != null) {
            return this.toString().replace(" ", "%20");
        }
        return this.toString();
    }

    public String asString() {
        return this.toString();
    }

    /**
     * Unlike relativeSubPath, this also requires equal users and both sides non-local. Both paths
     * must have no empty segment, and tryResolve on this path with u's path decides the result.
     */
    @Nullable
    public FsPath relativeTo(ResourceUri u) {
        if (!Objects.equals(u.scheme, this.scheme) || !Objects.equals(u.user, this.user)
                || !Objects.equals(u.host, this.host)) {
            return null;
        }
        if (u.local || this.local) {
            return null;
        }
        String p2 = u.path;
        String p1 = this.path;
        if (!FsPath.hasNoEmptySegment(p2) || !FsPath.hasNoEmptySegment(p1)) {
            return null;
        }
        FsPath b = FsPath.fromPath(p2);
        FsPath a = FsPath.fromPath(p1);
        return a.tryResolve(b);
    }

    @Nullable
    private static String stripSlash(@Nullable String path) {
        if (path == null) {
            return null;
        }
        if (!path.endsWith("/")) {
            return path;
        }
        if (path.endsWith("//")) {
            return null;
        }
        return path.substring(0, path.length() - 1);
    }

    @Nullable
    private static String[] splitUrl(String url) {
        String original = url;
        String path = StringUtils.trimToNull(url);
        if (path == null) {
            return null;
        }
        int sep = path.indexOf("://");
        if (sep < 0) {
            return null;
        }
        String scheme = StringUtils.emptyToNull(path.substring(0, sep));
        String hostAndsPath = path.substring(sep + 3);
        // Text ending right after :// keeps the whole original string as its path and has no
        // scheme.
        if (hostAndsPath.isEmpty()) {
            return new String[]{ null, null, null, original };
        }

        String user = null;
        int fileBegin = hostAndsPath.indexOf("/");
        int userEnd = hostAndsPath.lastIndexOf("@");
        // An @ that appears only after the first slash belongs to the path, not to a user part.
        if (fileBegin >= 0 && userEnd > fileBegin) {
            userEnd = -1;
        }
        // Splitting at the last @ lets the user part itself contain @.
        if (userEnd >= 0) {
            user = StringUtils.emptyToNull(hostAndsPath.substring(0, userEnd));
            hostAndsPath = hostAndsPath.substring(userEnd + 1);
        }

        String host;
        int hostEnd = hostAndsPath.indexOf('/');
        if (hostEnd >= 0) {
            host = hostAndsPath.substring(0, hostEnd);
            host = StringUtils.emptyToNull(host);
        } else {
            host = hostAndsPath;
        }
        // With no slash after the host, the path is empty.
        String path2 = hostEnd >= 0 ? hostAndsPath.substring(hostEnd) : "";
        return new String[]{ scheme, user, host, path2 };
    }

    /**
     * Recognises user@host:path, and host:path where the path contains a slash, returning no
     * scheme. Example: u@h:r.git gives u, h and r.git.
     */
    @Nullable
    private static String[] splitScp(String path) {
        path = StringUtils.trimToNull(path);
        if (path == null) {
            return null;
        }
        // untangle local-urls from scp urls
        int sep = path.indexOf(":");
        if (sep < 0) {
            // not found
            return null;
        }
        int fileBegin = path.indexOf("/");
        if (fileBegin >= 0) {
            // A slash before the colon means a relative path, and // right after the first slash
            // means URL-like text; neither is scp.
            if (fileBegin < sep || path.indexOf("/", fileBegin + 1) == fileBegin + 1) {
                // e.g. scheme://host/path
                return null;
            }
        }
        // find the last '@' before the host separator and the first slash
        int userEnd = -1;
        // Keeps the last @ that lies before both the colon and the first slash.
        do {
            int next = path.indexOf("@", userEnd + 1);
            if (next < 0 || !(sep <= 0 || next < sep) || !(fileBegin <= 0 || next < fileBegin))
                break;
            userEnd = next;
        } while (true);

        String user = null;
        // An @ at index 0 is not taken as a user separator.
        if (userEnd > 0) {
            user = StringUtils.emptyToNull(path.substring(0, userEnd));
            path = path.substring(userEnd + 1);
        }
        sep = path.indexOf(":");
        if (sep < 0) {
            // not found
            return null;
        }
        // Text with neither a user nor a slash, such as name:thing, is rejected and stays a plain
        // path.
        if (userEnd > 0 || fileBegin >= 0) {
            // On Windows C:/x is a drive path, not host C.
            if (Platform2.isWindows() && sep == 1 && fileBegin == sep + 1 && Character.isLetter(path.charAt(0))) {
                return null;
            }

            String host = path.substring(0, sep);
            host = StringUtils.emptyToNull(host);
            return new String[]{ null, user, host, path.substring(sep + 1) };
        } else {
            return null;
        }
    }
}
