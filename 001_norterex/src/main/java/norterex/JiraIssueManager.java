/*
 * Owns one loader thread and caches what it delivers: the issues, whether loading is stopped, and
 * the forced flag. The loader calls stop, setIssues and start from its own thread. Each call
 * routes through DisplayManager, and pushUpdate then forwards the cached state to the current
 * view, if there is one. load builds a view from the cache and asks the loader to refresh, and
 * dispose ends the loader.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the {@link JiraCommitMessageSelect} UI.
 * - Keeps the JIRA connection alive beyond UI lifecycle.
 * - Caches the connection and issue list in future calls.
 *
 * Methods in this class take care of thread safety and redirect parameters if the UI is active.
 */
public final class JiraIssueManager implements DisposalCondition {
    private final JiraIssueLoader loader;
    private final DevOpsHost connection;
    private final JiraIssueContext context;
    private final ShellScope executionScope;

    private List issues;
    private boolean stopped;
    private boolean forced;

    @Nullable
    JiraCommitMessageSelect issueView;

    /**
     * Cloud detection is a substring check on the URL, and only cloud URLs get the token help
     * text; the dialog creator captures url, isCloud and helpText for later use.
     */
    public static DevOpsHost createConnection(@NotNull String url, @NotNull CredentialStore credentialStore, @Nullable ShellScope scope) {
        boolean isCloud = url.contains("atlassian.net");
        String helpText = url.contains("atlassian.net") ? "You can create an API token in your [https://id.atlassian.com/manage-profile/security/api-tokens Atlassian account]." : null;
        DialogCreator certificateDialogCreator;
        certificateDialogCreator = (advancedMode, credentialsHint, dialogScope, dialogFactory) -> dialogFactory.createFullDialog("JIRA", url,
                isCloud,
                "Token",
                "Token/Password",
                "JIRA cloud works best when authenticating with your username plus personal access token.",
                helpText,
                advancedMode, credentialsHint, dialogScope);
        return new CertificateAuthenticator(url, "jira", "JIRA", certificateDialogCreator, credentialStore, scope);
    }

    /**
     * Joins key and summary for each issue, with a line break between entries and none at the end;
     * two issues give two lines, and an empty list gives an empty string.
     */
    public static String describeIssues(List issues) {
        StringBuilder buffer = new StringBuilder();
        Iterator it = issues.iterator();
        while (it.hasNext()) {
            JiraIssue issue = (JiraIssue) it.next();
            buffer.append(issue.getKey()).append(": ").append(issue.getSummary());
            if (it.hasNext()) {
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    public static JiraIssueManager create(@NotNull String serverUrl, @NotNull List projects, @NotNull JiraIssueContext context, @NotNull ShellScope scope) {
        return new JiraIssueManager(serverUrl, projects, context, scope);
    }

    private JiraIssueManager(@NotNull String serverUrl, @NotNull List projects, @NotNull JiraIssueContext context, @NotNull ShellScope scope) {
        this.context = context;
        this.executionScope = scope;
        DefaultUrlOpener factory = new DefaultUrlOpener(context.getProxySettings(), scope);
        loader = new JiraIssueLoader(this, projects, factory);
        // The thread starts before any request exists, so it waits until the update at the end of
        // this constructor.
        loader.start();
        CredentialStore credentialStore = context.getCredentialStore();
        connection = createConnection(serverUrl, credentialStore, scope);
        // The first load uses a separate connection built without a scope, while the stored
        // connection keeps the scope for later loads and views.
        DevOpsHost mixedConnection = createConnection(serverUrl, credentialStore, null);
        loader.update(mixedConnection, JiraCommitMessageSelect.resolveQuery(context.getJqlProperty()), true, false);
    }

    @Override
    public boolean isDisposed() {
        // False before any view has been opened and after IssueCallback clears issueView.
        return issueView != null && issueView.isDisposed();
    }

    public void stop() {
        // These calls pass the manager itself as the disposal condition, while setIssues passes
        // null.
        DisplayManager.syncExec(() -> {
            stopped = true;
            pushUpdate();
        }, this);
    }

    public void setIssues(@NotNull List issues) {
        DisplayManager.syncCall(() -> {
            // Copies the loader's list, because IssueCollector keeps adding to it for the rest of
            // the load.
            JiraIssueManager.this.issues = new ArrayList(issues);
            pushUpdate();
            return true;
        }, null);
    }

    public void start(final boolean addedAny) {
        DisplayManager.syncExec(() -> {
            stopped = false;
            // forced takes the loader's hasAdded result for the view to show.
            forced = addedAny;
            pushUpdate();
        }, this);
    }

    // Opens the issue view seeded with the currently cached state.
    public void load(final Consumer callback) {
        JiraCommitMessageSelect newSelect = new JiraCommitMessageSelect(
                issues != null ? issues : Collections.emptyList(),
                forced,
                stopped,
                loader,
                connection,
                context.getJqlProperty(),
                context.getDialogLayouts(),
                executionScope
        );
        issueView = newSelect;
        // A null cache means nothing was ever delivered, so the loader is told to refresh even if
        // it has already run the same query.
        boolean refreshForced = issues == null;
        loader.update(connection, JiraCommitMessageSelect.resolveQuery(context.getJqlProperty()), refreshForced, false);
        newSelect.setCallback(new IssueCallback(this, callback, newSelect));
    }

    public void dispose() {
        // Only signals the loader; the open view is left untouched.
        loader.stopLoading();
    }

    /**
     * Runs inside the DisplayManager calls above; with no view open, the state is only cached.
     */
    private void pushUpdate() {
        if (issueView == null) {
            return;
        }
        issueView.updateIssues(issues != null ? issues : Collections.emptyList(), stopped, forced);
    }
}
