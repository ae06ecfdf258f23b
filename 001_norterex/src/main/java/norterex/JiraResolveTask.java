/*
 * Moves one JIRA issue through a transition. It reports progress to a text sink, builds a
 * connection from the context's credentials, and calls the client with the issue key, the projects
 * and the transition.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JiraResolveTask {
    private static final Logger2 LOG = Log.getLogger("smartserver.process.bug.jira");
    private final BugtraqUrlParser server;
    private final String summary;
    private final List projects;
    private final Transition options;

    public JiraResolveTask(BugtraqUrlParser server, String summary, @Nullable List projects, Transition options) {
        this.server = server;
        this.summary = summary;
        this.projects = projects;
        this.options = options;
    }

    /**
     * The summary field holds the key that is passed to transitionIssue.
     */
    @NotNull public String getKey() {
        return this.summary;
    }

    public boolean resolve(@NotNull JiraIssueContext jiraContext, TextSink resultSink, @NotNull ShellScope scope) {
        LOG.info("Resolving " + this.server + ", " + this.summary + " in " + this.projects);
        resultSink.setText(UiStrings.ellipsize("Resolving issue " + this.summary));
        DevOpsHost connection = JiraIssueManager.createConnection(this.server.getBaseUrl(), jiraContext.getCredentialStore(), scope);
        // The method returns false only here, when no certificate is available, and then never
        // contacts the server.
        if (!connection.isCertificateAvailable()) {
            return false;
        }
        DefaultUrlOpener factory = new DefaultUrlOpener(jiraContext.getProxySettings(), scope);
        JiraClient client = new JiraClient(connection, factory);
        try {
            // The FIXED resolution is sent only for a transition named "5"; any other transition
            // passes no resolution.
            boolean setResolution = "5".equals(this.options.getName());
            client.transitionIssue(this.summary, setResolution ? FixResolution.FIXED : null, this.projects, this.options);
        } catch (IOException | JsonCancelledException e) {
            LOG.error(e.getMessage(), e);
            MessageDialogs.showErrorLater("scJiraResolveTaskFailure", "JIRA", e.getMessage(), null, false, scope, new ComponentKind[0]);
        }
        return true;
    }
}
