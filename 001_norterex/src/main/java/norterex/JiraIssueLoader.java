/*
 * Background thread that loads JIRA issues on demand. Callers post a connection and query through
 * update. run waits on lock until both are set and skips a request that matches the previous load.
 * Otherwise it runs each query line through a JiraClient and streams the batches into the owning
 * manager via IssueCollector. The owner is stopped before each load and restarted afterwards, and
 * stopLoading ends the thread at its next wakeup or batch.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JiraIssueLoader extends Thread {
    private static final Logger2 LOG = Log.getLogger("sc.jira.issueloader");

    /**
     * IssueCollector reads this each time one is built, so a changed limit applies to the next
     * load.
     */
    static final IntegerProperty issueLimit = new IssueLimitProperty();
    /**
     * Guards the pending request fields, the two refresh flags and disposed; wait and notifyAll on
     * it pass requests between update, stopLoading and run.
     */
    final Object lock = new Object();
    final JiraIssueManager owner;
    private final List projects;
    private final UrlOpener requestFactory;

    @Nullable private String pendingQuery;
    @Nullable private DevOpsHost pendingConnection;
    private boolean refreshForced;
    private boolean forced;
    /**
     * IssueCollector reads this under lock to abort a search that is running.
     */
    boolean disposed;

    public JiraIssueLoader(@NotNull JiraIssueManager owner, @NotNull List projects, @NotNull UrlOpener requestFactory) {
        this.owner = owner;
        this.projects = projects;
        this.requestFactory = requestFactory;
    }

    @Override
    public void run() {
        // These track the last loaded request so that identical repeat requests can be dropped.
        String lastQuery = null;
        DevOpsHost lastConnection = null;
        boolean lastRefreshForced = false;
        while (true) {
            try {
                while (true) {
                    synchronized (this.lock) {
                        // Sleeps until a complete request or disposal arrives; an interrupt only
                        // makes it check the condition again.
                        while ((this.pendingConnection == null || this.pendingQuery == null) && !this.disposed) {
                            LOG.trace("waiting to load issues");
                            try {
                                this.lock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                        if (this.disposed) {
                            LOG.trace("disposed");
                            return;
                        }
                        // A request is skipped only when the query, server URL and forced flag all
                        // match the last load and no refresh was asked for.
                        if (Objects.equals(lastQuery, this.pendingQuery) && isSameConnection(lastConnection, this.pendingConnection) && !this.refreshForced
                                && Objects.equals(Boolean.valueOf(this.forced), Boolean.valueOf(lastRefreshForced))) {
                            LOG.trace("queries are equal, refresh not forced");
                            this.pendingQuery = null;
                            this.pendingConnection = null;
                            continue;
                        }
                        lastQuery = this.pendingQuery;
                        lastConnection = this.pendingConnection;
                        this.refreshForced = false;
                        lastRefreshForced = this.forced;
                    }
                    // Without a certificate nothing is loaded; the pending request stays set, so
                    // the next pass finds it equal to the last one and clears it.
                    if (lastConnection == null || !lastConnection.isCertificateAvailable()) {
                        continue;
                    }
                    JiraClient client = new JiraClient(lastConnection, this.requestFactory);
                    LOG.trace("start loading: " + this.projects);
                    // Marks the manager as stopped for the whole load; the finally block restarts
                    // it even after an error.
                    this.owner.stop();
                    boolean hasAdded = false;
                    try {
                        ArrayList issues = new ArrayList();
                        List unreleasedVersions = new ArrayList();
                        StringBuilder projectsString = new StringBuilder();
                        // Builds the project list as quoted, comma-joined names such as 'A','B'
                        // while collecting unreleased versions; a project whose lookup fails is
                        // logged and skipped.
                        for (Object projectObj : this.projects) {
                            String project = (String) projectObj;
                            if (projectsString.length() > 0) {
                                projectsString.append(",");
                            }
                            projectsString.append("'").append(project).append("'");
                            try {
                                if (LOG.isDebugEnabled()) {
                                    client.logMetadata(project);
                                }
                                unreleasedVersions.addAll(client.getUnreleasedVersions(project, true));
                            } catch (IOException e) {
                                LOG.warn(e.getMessage());
                            }
                        }
                        // Each line of the stored query runs as its own search, and all searches
                        // feed the same issues list.
                        List queries = StringUtils.splitLines(lastQuery, false);
                        for (Object queryObj : queries) {
                            String oneQuery = (String) queryObj;
                            // Example: with projects A and B, project in (${projects}) becomes
                            // project+in+('A','B'). hasAdded becomes true when any search returns
                            // false.
                            hasAdded |= !client.searchIssues(oneQuery.replace("${projects}", projectsString).replace(" ", "+").replace("\"", "%22"), new IssueCollector(this, issues, lastRefreshForced), JiraClient.buildPriorityMap(unreleasedVersions));
                        }
                    } catch (JsonCancelledException e) {
                        // IssueCollector raises this once stopLoading has run.
                        LOG.warn(e.getMessage());
                    } catch (IOException e) {
                        LOG.error(e.getMessage(), e);
                        lastConnection.logError("scJiraIssueLoaderConnectionFailed", "Connection failed.", e);
                    } finally {
                        this.owner.start(hasAdded);
                    }
                    // Clearing the request lets the wait loop sleep again until the next update.
                    synchronized (this.lock) {
                        this.pendingConnection = null;
                        this.pendingQuery = null;
                    }
                }
            } catch (Throwable e) {
                // Any unexpected failure is logged and the loop resumes, which keeps the thread
                // alive.
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Replaces any request not yet processed; forceLoad is OR-ed in, so a later call with false
     * does not clear an earlier true.
     */
    public void update(DevOpsHost connection, String query, boolean refresh, boolean forceLoad) {
        synchronized (this.lock) {
            this.pendingQuery = query;
            this.pendingConnection = connection;
            this.refreshForced = refresh;
            this.forced |= forceLoad;
            this.lock.notifyAll();
        }
    }

    public void stopLoading() {
        synchronized (this.lock) {
            this.disposed = true;
            this.lock.notifyAll();
        }
    }

    /**
     * Two nulls count as equal; otherwise connections match when their server URLs are equal.
     */
    private static boolean isSameConnection(@Nullable DevOpsHost connection1, DevOpsHost connection2) {
        if (connection1 == null) {
            return connection2 == null;
        }
        if (connection2 == null) {
            return false;
        }
        Object obj1 = connection1.getServerUrl();
        Object obj2 = connection2.getServerUrl();
        if (obj1.equals(obj2)) {
            return true;
        }
        return false;
    }
}
