/*
 * Finds issue keys of configured projects in a commit message and drives their resolution in three
 * phases. findIssues turns the message into JiraQuery objects, and create wraps a non-empty set of
 * them, sorted by name, into a resolver. resolve runs off the SWT thread: it queries each pending
 * issue's server, keeps the resolvable ones and signals stateFlag once nothing is pending.
 * runResolve then runs on the SWT thread and walks the resolvable issues one dialog at a time
 * through chooseTasks and ResolveSelectionTask to build resolveTasks. executeTasks finally runs
 * those tasks.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves issues through JIRA.
 */
public class IssueResolver {

    /**
     * Semicolon-separated work-in-progress markers, read again on every hasWipMarker call.
     */
    private static final StringProperty markersProp = new WipMarkersProp();
    /**
     * Package-visible so that ResolveSelectionTask logs to the same category.
     */
    static final Logger2 LOG = Log.getLogger("sc.jira.resolver");

    private final JiraIssueContext context;
    /**
     * Queries still to be looked up, sorted by name. resolve removes each one it settles, so a
     * later call retries only the rest.
     */
    private final List pendingIssues;
    /**
     * Queries whose issue can still be resolved, each with its issue and unreleased versions
     * selected. The list grows across resolve calls.
     */
    private final List resolvedIssues;
    /**
     * Tasks picked in the dialogs. The list is cleared at the start of each runResolve and read by
     * executeTasks.
     */
    private final List resolveTasks;

    /**
     * Signaled once resolve finishes with nothing pending; runResolve asserts it.
     */
    private final BooleanLatch stateFlag;
    /**
     * Guards resolve, so concurrent callers take turns walking pendingIssues.
     */
    private final Object lock;

    /**
     * Returns null for an empty set. Otherwise the queries are sorted by issue name so that
     * servers are queried in a stable order.
     */
    @Nullable
    public static IssueResolver create(@NotNull JiraIssueContext context, Set set) {
        if (!set.isEmpty()) {
            List list = CollectionUtils.sortedCopy(set, Comparator.comparing(JiraQuery::getName));
            return new IssueResolver(context, list);
        }
        return null;
    }

    /**
     * Each project key is searched for case-sensitively at every position, and a hit becomes a
     * query only if extractIssueId accepts it. Example: for 'Fixes ABC-12 and ABC-3' and key ABC,
     * the hits at 6 and 17 yield ABC-12 and ABC-3. A message containing any WIP marker yields an
     * empty list before any key is searched.
     */
    public static Collection findIssues(@NotNull String message, @NotNull BugtraqUrlParser parser, Set projects) {
        LOG.debug(" ... URL is " + parser);

        List list = parser.getProjectKeys();
        LOG.debug(" ... projectKeys are " + list);

        List issueQueries = new ArrayList<>();

        LOG.debug(" .... message is '" + message + '\'');

        if (hasWipMarker(message)) {
            LOG.debug(" ... is marked as 'work-in-progress'");
            return Collections.emptyList();
        }

        for (String key : (List<String>)list) {
            LOG.debug(" ... checking " + key);
            int idx = message.indexOf(key);
            while (idx != -1) {
                String issueKey = extractIssueId(message, key, idx);
                if (issueKey != null) {
                    LOG.debug(" ... found issue " + issueKey);
                    JiraQuery query = new JiraQuery(issueKey, key, parser, projects);
                    issueQueries.add(query);
                    // Skips past the matched issue key. With ABC-12 at 6, idx becomes 12 and the
                    // next search starts at 13.
                    idx += issueKey.length();
                } else {
                    idx += 1;
                }
                idx = message.indexOf(key, idx + 1);
            }
        }
        return issueQueries;
    }

    private IssueResolver(@NotNull JiraIssueContext context, @NotNull List pendingIssues) {
        this.resolvedIssues = new ArrayList();
        this.resolveTasks = new ArrayList();
        this.stateFlag = new BooleanLatch(false);
        this.lock = new Object();
        this.context = context;
        this.pendingIssues = pendingIssues;
    }

    public boolean isResolved() {
        return stateFlag.isSignaled();
    }

    /**
     * Returns true only when every pending query was settled; false means some remain and the call
     * can be repeated. A server without an available certificate ends the call with false when a
     * scope is given. Without a scope that query is skipped and stays pending.
     */
    public boolean resolve(@NotNull ProgressSink sink, @Nullable ShellScope scope, String title, String text) {
        DisplayManager.checkNotSwtThread();
        synchronized (lock) {
            // Iterates over a copy, because the loop removes queries from pendingIssues.
            for (JiraQuery query : (Iterable<JiraQuery>)new ProgressIterable(new ArrayList(pendingIssues), sink)) {
                String url = query.getServer().getBaseUrl();
                sink.setText("Querying " + url);
                DevOpsHost devOpsHost = JiraIssueManager.createConnection(url, context.getCredentialStore(), scope);
                boolean flag = devOpsHost.isCertificateAvailable();
                if (!flag) {
                    if (scope != null) {
                        return false;
                    }
                    continue;
                }
                DefaultUrlOpener urlOpener = new DefaultUrlOpener(context.getProxySettings(), scope);
                JiraClient client = new JiraClient(devOpsHost, urlOpener);
                try {
                    JiraIssue issue;
                    try {
                        issue = client.getIssue(query.getName());
                    } catch (IOException | JsonCancelledException ex) {
                        // A missing issue is not treated as an error: the query is dropped and the
                        // loop moves on. Every other failure falls through to the outer handlers.
                        if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("issue does not exist")) {
                            LOG.warn(ex.getMessage());
                            this.pendingIssues.remove(query);
                            continue;
                        }
                        throw ex;
                    }
                    // Removed before the resolvable check, so issues that were found but are
                    // closed or lack transitions also count as settled.
                    this.pendingIssues.remove(query);
                    if (issue != null) {
                        if (isResolvable(issue)) {
                            query.select(issue, new ArrayList(client.getUnreleasedVersions(query.getUrl(), false)));
                            LOG.debug(" ... " + query + " is resolvable.");
                            this.resolvedIssues.add(query);
                        } else {
                            LOG.debug(" ... " + query + " not resolvable (status=" + issue.getType() + ")");
                        }
                    } else {
                        LOG.warn(" ... " + query + " issue not found.");
                    }
                } catch (JsonCancelledException ex) {
                    LOG.debug(" ... " + query + " cancelled.");
                    this.pendingIssues.remove(query);
                } catch (IOException ex) {
                    LOG.error(ex.getMessage(), ex);
                    if (scope != null) {
                        // A failed query stays pending unless the dialog outcome is true. In that
                        // case both lists are emptied and the loop stops, so resolve returns true
                        // with nothing to resolve. Without a scope the query simply stays pending.
                        boolean errorType = BlockingLoader.succeeds(() -> new OptionDialog(MessageDialog.errorType, "scJiraResolverError", "JIRA", title, "JIRA could not be queried for possible issues to resolve.\n\nDetails: " + ex.getMessage(), text, UiStrings.cancelLabel(), true, scope));
                        if (errorType) {
                            this.pendingIssues.clear();
                            this.resolvedIssues.clear();
                            break;
                        }
                    }
                }
            }
            if (this.pendingIssues.size() > 0) {
                return false;
            }
            this.stateFlag.signal();
            return true;
        }
    }

    /**
     * Must run on the SWT thread after resolve returned true. runnable is called once the dialogs
     * are done. chooseTasks works on a copy, so resolvedIssues stays intact for a later call.
     */
    public void runResolve(@Nullable ConfigValue configValue, Runnable runnable, @NotNull WindowPlacementProvider placer, @NotNull ShellScope scope) {
        DisplayManager.checkSwtThread();
        Assertions.assertTrue(stateFlag.isSignaled());
        resolveTasks.clear();
        chooseTasks(new ArrayList(resolvedIssues), resolveTasks, configValue, runnable, placer, scope);
    }

    /**
     * A null set runs every task; otherwise only tasks whose key it contains are run. The first
     * task whose resolve returns false stops the remaining ones.
     */
    public void executeTasks(@Nullable Set set, @NotNull TextSink sink, @NotNull ShellScope scope) {
        LOG.info("Resolve tasks " + resolveTasks);
        for (JiraResolveTask tasj : (List<JiraResolveTask>)this.resolveTasks) {
            if (set == null || set.contains(tasj.getKey())) {
                if (!tasj.resolve(this.context, sink, scope)) {
                    break;
                }
            } else {
                LOG.info("Skipping task " + tasj + " as it's not contained in restricted commits");
            }
        }
    }

    /**
     * Consumes list from the front with one dialog per query. The dialog's handler calls back here
     * with the rest, so the chain is asynchronous and runnable runs when the list is empty.
     * Queries without a selected issue are skipped without a dialog, as are queries whose allowed
     * transitions are all close actions or are none at all.
     */
    static void chooseTasks(List list, List tasks, @Nullable ConfigValue configValue, Runnable runnable, WindowPlacementProvider placer, ShellScope scope) {
        LOG.debug("Choose resolve tasks: " + list);
        if (list.isEmpty()) {
            runnable.run();
            return;
        }
        JiraQuery query = (JiraQuery)list.removeFirst();
        JiraIssue issue = query.getSelectedIssue();
        if (issue == null) {
            LOG.warn(" ... " + query + " hasn't been initialized");
            chooseTasks(list, tasks, configValue, runnable, placer, scope);
            return;
        }
        List<Transition> comments = new ArrayList<>(issue.getComments());
        // Keeps only transitions whose action is among the query's allowed actions.
        comments.removeIf(obj -> !query.getProjects().contains(obj.getStatus()));
        if (comments.stream().noneMatch(obj -> obj.getStatus() != LifecycleAction.close)) {
            LOG.warn(" ... " + query + " has no possible (non-close) transitions");
            chooseTasks(list, tasks, configValue, runnable, placer, scope);
            return;
        }
        List issues = Assertions.requireNotNull(query.getIssues());
        List links = issue.getLinks();
        JiraTransitionDialog dialog = JiraTransitionDialog.create(issue.getKey(), issue.getSummary(), links, issues, comments, configValue, placer, scope);
        dialog.show(new ResolveSelectionTask(dialog, query, tasks, list, configValue, runnable, placer, scope));
    }

    /**
     * Returns the key plus a hyphen and its digits, or null when the match touches a letter, digit
     * or hyphen on either side. Examples with key ABC: ' ABC-7 ' gives ABC-7, while 'XABC-7' and
     * 'ABC-7b' give null. 'ABCD-7' also gives null, because no hyphen follows the key.
     */
    @Nullable
    private static String extractIssueId(String issueId, String key, int idx) {
        if (idx > 0 && isIssueChar(issueId.charAt(idx - 1))) {
            return null;
        }
        int i2 = idx + key.length();
        if (issueId.length() > i2) {
            char firstChar = issueId.charAt(i2);
            if (firstChar == '-') {
                int i3 = i2 + 1;
                while (i3 < issueId.length() && Character.isDigit(issueId.charAt(i3))) {
                    i3++;
                }
                if (i3 < issueId.length()) {
                    char l2 = issueId.charAt(i3);
                    if (isIssueChar(l2)) {
                        return null;
                    }
                }
                return issueId.substring(idx, i3);
            }
        }
        return null;
    }

    private static boolean isIssueChar(char c) {
        return Character.isLetter(c) || Character.isDigit(c) || c == '-';
    }

    /**
     * An issue needs at least one transition and a non-null type that JiraClient does not treat as
     * closed.
     */
    private static boolean isResolvable(JiraIssue issue) {
        if (issue.getComments().isEmpty()) {
            return false;
        }
        String str = issue.getType();
        return str != null && !JiraClient.isClosedState(str);
    }

    /**
     * Splits the property on semicolons, trims each part and ignores blank ones. Any remaining
     * marker found anywhere in msg counts, and case is respected.
     */
    private static boolean hasWipMarker(String msg) {
        Set set = new HashSet();
        for (String markers : StringUtils.split(markersProp.getNonNullValue(), ";", false)) {
            String trimmedMarkers = StringUtils.trimToNull(markers);
            if (trimmedMarkers != null) {
                set.add(trimmedMarkers);
            }
        }
        for (String trimmedMarkers : (Set<String>)set) {
            if (msg.contains(trimmedMarkers)) {
                return true;
            }
        }
        return false;
    }

}
