/*
 * Works out issue-tracker link templates for a repository. The chain fromProject, fromRevision,
 * fromSource first reads the repository's own bugtraq settings. wrap marks those settings as
 * found; when there are none, it derives templates from the configured remotes and leaves found
 * false. Git errors are logged and also end in the remote-derived fallback. getLinks turns the
 * chosen settings into IssueLinkView adapters.
 */
package norterex;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueLinkResult
{
    @Nullable
    private final Settings linkSource;
    private final boolean found;
    
    public static IssueLinkResult none() {
        // No settings and not found; getLinks then returns an empty list.
        return new IssueLinkResult(null, false);
    }
    
    @NotNull
    public static IssueLinkResult fromProject(@NotNull final RepositoryClient repoProvider, @NotNull final RemoteConfig config, @NotNull final Logger2 logger) {
        try {
            return fromRevision(repoProvider.openRepository().getHandle(), config, logger);
        }
        catch (GitException e) {
            logger.error(e.getMessage());
            // Falls back to templates derived from the remotes, reported as not found.
            return wrap((Settings)null, config);
        }
    }
    
    @NotNull
    public static IssueLinkResult fromRevision(@NotNull final GitRepository repository, @NotNull final RemoteConfig config, @NotNull final Logger2 controller) {
        try {
            return fromSource(repository, config);
        }
        catch (GitException e) {
            controller.error(e.getMessage());
            return wrap((Settings)null, config);
        }
    }
    
    @NotNull
    public static IssueLinkResult fromSource(@NotNull final GitRepository repo, @NotNull final RemoteConfig config) throws GitException {
        return wrap(repo.getBugtraqInfo(), config);
    }
    
    private IssueLinkResult(@Nullable final Settings linkSource, final boolean found) {
        this.linkSource = linkSource;
        this.found = found;
    }
    
    public boolean isFound() {
        return this.found;
    }
    
    public List getLinks() {
        if (this.linkSource == null) {
            return List.of();
        }
        // Each link template becomes an IssueLinkAdapter, in the settings' order.
        return this.linkSource.getLinkTemplates().stream().map(link -> new IssueLinkAdapter(this, (ProjectTemplate) link)).toList();
    }
    
    @Nullable
    Settings getLinkSource() {
        return this.linkSource;
    }
    
    // Derives links from the origin remotes first, falling back to all remotes
    @Nullable
    private static Settings findLink(@NotNull final RemoteConfig config) {
        // If no origin remote yields a template, the second pass tries every remote, origin ones
        // included.
        final Settings fromOrigin = findLinkMatching(config, r -> r.isOrigin());
        if (fromOrigin != null) {
            return fromOrigin;
        }
        return findLinkMatching(config, r -> true);
    }
    
    @Nullable
    private static Settings findLinkMatching(@NotNull final RemoteConfig origins, final Predicate<Remote> filter) {
        // Each remote gives at most one template from its fetch URL and push URL override, and
        // remotes that give none are dropped. An empty result becomes null rather than empty
        // settings.
        final List links = origins.getRemotes().stream().filter(filter).map(remote -> linkFromRemotes(remote.getFetchUrl(), remote.getPushUrlOverride())).filter(link -> link != null).collect(Collectors.toList());
        if (links.isEmpty()) {
            return null;
        }
        return new Settings(links);
    }
    
    @NotNull
    private static IssueLinkResult wrap(@Nullable final Settings result, @NotNull final RemoteConfig config) {
        if (result != null) {
            return new IssueLinkResult(result, true);
        }
        return new IssueLinkResult(findLink(config), false);
    }
    
    @Nullable
    private static ProjectTemplate linkFromRemotes(@Nullable final ResourceUri remote, @Nullable final ResourceUri forkPrefix) {
        if (remote == null || forkPrefix == null) {
            return null;
        }
        // An empty push override means the fetch URL is used; any other override replaces it.
        final ResourceUri uri = (forkPrefix.toString().isEmpty()) ? remote : forkPrefix;
        final String host = StringUtils.toLowerOrNull(uri.getHost(false));
        final FsPath path = uri.getRelativePath();
        // Both a host and a relative path are required before either service is tried.
        if (host == null || path == null) {
            return null;
        }
        // GitHub is tried before GitLab; the first service whose host matches wins.
        final ProjectTemplate link = buildLink(uri, GitHubOAuthConfig.githubBaseUrl, "issues/%BUGID%", "\\d+", "#\\d+");
        if (link != null) {
            return link;
        }
        final ProjectTemplate gitLabLink = buildLink(uri, GitLabConfig.DEFAULT_URL, "-/issues/%BUGID%", "\\d+", "#\\d+");
        if (gitLabLink != null) {
            return gitLabLink;
        }
        return null;
    }
    
    // Builds an issue URL template if the repository lives on the base URL's host under an "owner/name" path
    @Nullable
    private static ProjectTemplate buildLink(@NotNull final ResourceUri repoUrl, @NotNull final ResourceUri baseUrl, @NotNull final String issueSegment, @NotNull final String bugIdRegex, @Nullable final String filter) {
        // The segment is appended after a "/" below, so a leading slash would give a double slash.
        Assertions.assertTrue(!issueSegment.startsWith("/"));
        final String hostName = repoUrl.getHost(false);
        // Hosts are compared case-insensitively, so a mixed-case remote host still matches.
        if (hostName == null || !hostName.equalsIgnoreCase(baseUrl.getHost(true))) {
            return null;
        }
        final FsPath repoPath = repoUrl.getRelativePath();
        if (repoPath == null) {
            return null;
        }
        // Only two-segment "owner/name" paths qualify; deeper paths such as group/subgroup/name
        // return null.
        if (repoUrl.getRelativePath().getSegments().length != 2) {
            return null;
        }
        String repoPathString = repoPath.toRelativeString();
        // For example, "owner/tool.git" becomes "owner/tool", giving the base URL plus
        // "owner/tool/issues/%BUGID%" for the GitHub segment.
        if (repoPathString.endsWith(".git")) {
            repoPathString = repoPathString.substring(0, repoPathString.length() - ".git".length());
        }
        if (repoPathString.endsWith("/")) {
            repoPathString = repoPathString.substring(0, repoPathString.length() - 1);
        }
        final ResourceUri projectUri = ResourceUri.append(baseUrl, FsPath.fromPath(repoPathString + "/" + issueSegment));
        try {
            // For both services, digits are the bug id pattern and "#" followed by digits is the
            // filter pattern.
            return new ProjectTemplate(projectUri.toEncodedString(false), bugIdRegex, filter, null, null, null);
        }
        catch (WrappedIOException e) {
            // Encoding failures are rethrown wrapped in BugException rather than ending in a null
            // template.
            throw new BugException(e);
        }
    }
}
