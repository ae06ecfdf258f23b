/*
 * Turns a commit's repository into one "Select from GitHub" action per GitHub repository it can
 * reach, and opens the issue dialog for one of them. showIssueSelector finds repositories either
 * from the repository's issue links, matched against every known GitHub site, or from
 * configuration entries that have sites. It then deduplicates them, sorts them by name and builds
 * an action for each. An IssueSelector instance owns one IssueLoader. Its show opens a
 * GitHubCommitMessageSelect whose confirmed selection reaches the caller's consumer through
 * SelectDialogHandler.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IssueSelector {
    private final CommitEnvironment context;
    private final ShellScope window;
    private final IssueLoader loader;

    @NotNull
    public static List showIssueSelector(@NotNull String dialogId,
                                         @NotNull Consumer<String> consumer,
                                         @Nullable RepositoryInfo repository,
                                         @NotNull CommitEnvironment environment,
                                         @NotNull UsageStats usage,
                                         @NotNull Executor executor,
                                         @NotNull ShellScope scope) {
        if (dialogId == null) {
            failNotNull(0);
        }
        if (consumer == null) {
            failNotNull(1);
        }
        if (environment == null) {
            failNotNull(2);
        }
        if (usage == null) {
            failNotNull(3);
        }
        if (executor == null) {
            failNotNull(4);
        }
        if (scope == null) {
            failNotNull(5);
        }

        // A missing repository, or one without GitHub configuration, yields an empty list, so
        // callers receive no actions rather than an exception.
        if (repository == null) {
            return Collections.emptyList();
        }
        // Both the provider settings and the GitHub site list come from this locator.
        ServiceLocator locator = environment.getCommitHistory();
        HostingProviders providers = locator.getSettingsStore();
        // The configuration is looked up with the union of provider UUIDs registered under
        // github.com and github.enterprise, so either kind can match.
        GitHubConfiguration configuration = GitHubConfiguration.create(repository.getGitRepo(), githubUuids(providers), false);
        if (configuration == null) {
            return Collections.emptyList();
        }
        // Duplicates collapse by the set's equality, so a repository reached through several links
        // or entries yields one action.
        Set<GitHubRepository> repositories = new HashSet<>();
        IssueLinkResult issueLinks = repository.getStatus();
        // When issue links are found, every GitHub site's root URL is tried against every link.
        // Otherwise the configuration entries alone decide.
        if (issueLinks.isFound()) {
            Set sites = ReviewUpdater.collectGitHubSet(locator);
            Iterator iterator = sites.iterator();

            while (iterator.hasNext()) {
                Object next = iterator.next();
                GitHubSite site = (GitHubSite) next;
                collectLinkedIssues(GitHubSite.getRootUrl(site), issueLinks, repositories);
            }
        } else {
            collectIssues(configuration, repositories);
        }

        // With two or more repositories each action title carries the repository name, and with
        // one it stays plain. For repositories "api" and "web", the titles are "Select from GitHub
        // (api)" then "Select from GitHub (web)", each passed through UiStrings.ellipsize.
        boolean multiple = repositories.size() >= 2;
        List actions = repositories.stream()
                .sorted(Comparator.comparing(GitHubRepository::getName))
                .map((gitHubRepository) -> createSelectDialog(gitHubRepository, multiple, consumer, repository, locator, environment, dialogId, usage, executor, scope))
                .toList();

        if (actions == null) {
            failNotNull(8);
        }

        return actions;
    }

    /**
     * Keeps only the environment and window for show. The other arguments go into the IssueLoader
     * built here, which lives as long as this selector.
     */
    IssueSelector(@NotNull GitHubRepository repo, @NotNull RepositoryInfo repository, @NotNull ServiceLocator locator, @NotNull CommitEnvironment environment, @NotNull UsageStats usage, @NotNull Executor executor, @NotNull ShellScope scope) {
        if (repo == null) {
            failNotNull(9);
        }

        if (repository == null) {
            failNotNull(10);
        }

        if (locator == null) {
            failNotNull(11);
        }

        if (environment == null) {
            failNotNull(12);
        }

        if (usage == null) {
            failNotNull(13);
        }

        if (executor == null) {
            failNotNull(14);
        }

        if (scope == null) {
            failNotNull(15);
        }

        this.context = environment;
        this.window = scope;
        this.loader = new IssueLoader(repo, repository, locator, usage, executor, scope);
    }

    /**
     * Each call builds a new dialog, but all dialogs from one selector share its IssueLoader. A
     * dialog's constructor fetches, so opening a second dialog cancels the first one's task if it
     * is still the current one.
     */
    void show(Consumer consumer) {
        GitHubCommitMessageSelect dialog = new GitHubCommitMessageSelect(this.loader, this.context.getDialogLayouts(), this.window);
        dialog.show(new SelectDialogHandler(this, dialog, consumer));
    }

    private static void collectLinkedIssues(ResourceUri rootUrl, IssueLinkResult issueLinks, Set repositories) {
        // Each link name is parsed as a URI and made relative to the site root. A null path means
        // the link is not under that site, and a path that repositoryFromPath cannot read is
        // skipped as well. With no links the set is left unchanged.
        List links = issueLinks.getLinks();
        Iterator iterator = links.iterator();

        while (true) {
            while (iterator.hasNext()) {
                Object next = iterator.next();
                IssueLinkView link = (IssueLinkView) next;
                FsPath path = ResourceUri.relativeSubPath(rootUrl, ResourceUri.parse(link.getName()));
                if (path != null) {
                    GitHubRepository gitHubRepository = GitHubConfiguration.repositoryFromPath(path);
                    if (gitHubRepository != null) {
                        repositories.add(gitHubRepository);
                    }
                }
            }

            return;
        }
    }

    /**
     * Only entries with at least one site contribute their repository id, which is cast to
     * GitHubRepository.
     */
    private static void collectIssues(GitHubConfiguration configuration, Set repositories) {
        List entries = configuration.getEntries();
        Iterator iterator = entries.iterator();

        while (true) {
            while (iterator.hasNext()) {
                Object next = iterator.next();
                SiteEntry entry = (SiteEntry) next;
                if (!entry.getSites().isEmpty()) {
                    repositories.add((GitHubRepository) entry.getRepositoryId());
                }
            }

            return;
        }
    }

    /**
     * The title suffix depends on multiple, and every other argument is passed through to
     * SelectFromGitHubAction.
     */
    @NotNull
    private static Action createSelectDialog(@NotNull GitHubRepository repo, boolean multiple, @NotNull Consumer consumer, @NotNull RepositoryInfo repository, @NotNull ServiceLocator locator, @NotNull CommitEnvironment environment, @NotNull String dialogId, @NotNull UsageStats usage, @NotNull Executor executor, @NotNull ShellScope scope) {
        if (repo == null) {
            failNotNull(16);
        }

        if (consumer == null) {
            failNotNull(17);
        }

        if (repository == null) {
            failNotNull(18);
        }

        if (environment == null) {
            failNotNull(19);
        }

        if (dialogId == null) {
            failNotNull(20);
        }

        if (usage == null) {
            failNotNull(21);
        }

        if (executor == null) {
            failNotNull(22);
        }

        if (scope == null) {
            failNotNull(23);
        }

        String title = "Select from GitHub";
        if (multiple) {
            title = title + " (" + repo.getName() + ")";
        }

        Action action = new SelectFromGitHubAction(UiStrings.ellipsize(title),repository, repo, locator, environment, usage, executor, scope, consumer, dialogId);
        return action;
    }

    /**
     * Produces one "[#number] url" line per issue, with a newline only between lines. For example,
     * issues 7 and 12 give "[#7] " plus the first URL, a newline, then "[#12] " plus the second
     * URL.
     */
    private static String formatIssues(List issues) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = issues.iterator();

        while (true) {
            while (iterator.hasNext()) {
                Object next = iterator.next();
                IssueSummary issue = (IssueSummary) next;
                builder.append("[#");
                builder.append(issue.getNumber());
                builder.append("] ");
                builder.append(issue.getUrl());
                if (iterator.hasNext()) {
                    builder.append("\n");
                }
            }

            return builder.toString();
        }
    }

    /**
     * Takes repository before repo, the reverse of the constructor, and passes them on in the
     * constructor's order after its own checks.
     */
    private static IssueSelector create(@NotNull RepositoryInfo repository, @NotNull GitHubRepository repo, @NotNull ServiceLocator locator, @NotNull CommitEnvironment environment, @NotNull UsageStats usage, @NotNull Executor executor, @NotNull ShellScope scope) {
        if (repository == null) {
            failNotNull(24);
        }

        if (repo == null) {
            failNotNull(25);
        }

        if (locator == null) {
            failNotNull(26);
        }

        if (environment == null) {
            failNotNull(27);
        }

        if (usage == null) {
            failNotNull(28);
        }

        if (executor == null) {
            failNotNull(29);
        }

        if (scope == null) {
            failNotNull(30);
        }

        return new IssueSelector(repo, repository, locator, environment, usage, executor, scope);
    }

    private static Set githubUuids(HostingProviders providers) {
        return CollectionUtils.union(new Collection[]{providers.getUuids("github.com"), providers.getUuids("github.enterprise")});
    }

    /**
     * Indices 6 to 8 belong to return-value checks and give an IllegalStateException whose message
     * takes no argument. Every other index gives an IllegalArgumentException whose digit is the
     * zero-based position of the null parameter in the method that checked it. For example, index
     * 21, usage in createSelectDialog, yields "Argument 7 …". Indices 9, 16 and 24, each a first
     * parameter, fall to the default "0".
     */
    private static void failNotNull(int index) {
        String message;
        switch (index) {
            case 6:
            case 7:
            case 8:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
        }

        int argumentCount;
        switch (index) {
            case 6:
            case 7:
            case 8:
                argumentCount = 0;
                break;
            default:
                argumentCount = 1;
        }

        Object[] arguments = new Object[argumentCount];
        switch (index) {
            case 1:
            case 10:
            case 25:
                arguments[0] = "1";
                break;
            case 2:
            case 12:
            case 18:
            case 27:
                arguments[0] = "3";
                break;
            case 3:
            case 13:
            case 28:
                arguments[0] = "4";
                break;
            case 4:
            case 14:
            case 19:
            case 29:
                arguments[0] = "5";
                break;
            case 5:
            case 15:
            case 20:
            case 30:
                arguments[0] = "6";
                break;
            case 6:
            case 7:
            case 8:
                break;
            case 11:
            case 17:
            case 26:
                arguments[0] = "2";
                break;
            case 21:
                arguments[0] = "7";
                break;
            case 22:
                arguments[0] = "8";
                break;
            case 23:
                arguments[0] = "9";
                break;
            default:
                arguments[0] = "0";
        }

        String text = String.format(message, arguments);
        RuntimeException exception;
        switch (index) {
            case 6:
            case 7:
            case 8:
                exception = new IllegalStateException(text);
                break;
            default:
                exception = new IllegalArgumentException(text);
        }

        throw exception;
    }
}
