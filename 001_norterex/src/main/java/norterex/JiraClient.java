/*
 * Wraps the JIRA REST API version 2 for listing project versions, reading and searching issues,
 * and posting workflow transitions. Every GET and POST goes through getJson or postJson. These
 * join the server URL with rest/api/2/ and turn a not-found reply into an exception checked by
 * diagnoseNotFound. parseIssue maps issue JSON to JiraIssue objects and sorts each offered
 * transition by its target state name. The three state name sets it uses are loaded once from
 * properties by the static initializer. searchIssues pages through results with processIssuePages
 * and hands each parsed page to the caller's handler until it declines or the total is reached.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Talks to the JIRA REST API version 2 under the host's server URL, building a fresh BaseHttpRequest
 * for each public call.
 */
public class JiraClient {
    private static final Logger2 log = Log.getLogger("sc.jira.client");

    /**
     * Target state names that parseIssue uses to classify transitions, filled once in the static
     * initializer; entries keep their property spelling after trimming, while the state checks
     * lower-case only the queried name, so an entry matches only when written in lower case, like
     * the defaults.
     */
    private static final Set inProgressStates;
    private static final Set resolvedStates;
    private static final Set closedStates;

    /**
     * Charsets passed to every JiraRequest for reading replies, writing request bodies and
     * encoding credentials, parsed once from the three encoding properties.
     */
    private static final Charset readCharset;
    private static final Charset writeCharset;
    private static final Charset authCharset;

    static {
        JiraReadEncodingProp readProp = new JiraReadEncodingProp();
        String readEncoding = readProp.getNonNullValue();
        JiraWriteEncodingProp writeProp = new JiraWriteEncodingProp();
        String writeEncoding = writeProp.getNonNullValue();
        JiraAuthEncodingProp authProp = new JiraAuthEncodingProp();
        String authEncoding = authProp.getNonNullValue();
        readCharset = JsonHttpClient.parseCharset(readEncoding);
        writeCharset = JsonHttpClient.parseCharset(writeEncoding);
        authCharset = JsonHttpClient.parseCharset(authEncoding);

        inProgressStates = new HashSet();
        JiraInProgressStatesProp inProgressStatesProp = new JiraInProgressStatesProp();
        // The property text is split on commas or semicolons and each piece is trimmed, so
        // resolved,done yields the two entries resolved and done.
        Iterator stateIterator = StringUtils.split(inProgressStatesProp.getValue(), ",;", false).iterator();

        String s;
        while(stateIterator.hasNext()) {
            String v = (String)stateIterator.next();
            s = StringUtils.trimToNull(v);
            inProgressStates.add(s);
        }

        resolvedStates = new HashSet();
        JiraResolvedStatesProp resolvedStatesProp = new JiraResolvedStatesProp();
        stateIterator = StringUtils.split(resolvedStatesProp.getValue(), ",;", false).iterator();

        while(stateIterator.hasNext()) {
            s = (String)stateIterator.next();
            s = StringUtils.trimToNull(s);
            resolvedStates.add(s);
        }

        closedStates = new HashSet();
        JiraClosedStatesProp closedStatesProp = new JiraClosedStatesProp();
        stateIterator = StringUtils.split(closedStatesProp.getValue(), ",;", false).iterator();

        while(stateIterator.hasNext()) {
            s = (String)stateIterator.next();
            s = StringUtils.trimToNull(s);
            closedStates.add(s);
        }

    }

    /**
     * Maps a Pair of each version's getId() and getName() to its getPosition(); a later version
     * with an equal pair overwrites the earlier one, and an empty list gives an empty map.
     */
    public static Map buildPriorityMap(List versions) {
        Map map = new HashMap();
        Iterator iterator = versions.iterator();

        while(iterator.hasNext()) {
            JiraVersion version = (JiraVersion)iterator.next();
            map.put(new Pair(version.getId(), version.getName()), version.getPosition());
        }

        return map;
    }

    /**
     * Its server URL is joined to rest/api/2/ with no separator, so it is expected to end with a
     * slash.
     */
    private final DevOpsHost server;
    private final UrlOpener context;

    public JiraClient(DevOpsHost serverInfo, UrlOpener context) {
        this.server = serverInfo;
        this.context = context;
    }

    /**
     * Logs id and name of each resolution and status on the server, then id, name and the released
     * and archived flags of each project version; all three GETs share one request object.
     */
    public void logMetadata(String projectKey) throws IOException, JsonCancelledException {
        BaseHttpRequest client = this.newRestClient();
        log.info("Querying resolutions for " + projectKey + "...");
        JSONArray resolutions = (JSONArray)this.getJson("resolution", JSONArray.class, client);
        Iterator resolutionIterator = resolutions.iterator();

        JSONObject resolution;
        while(resolutionIterator.hasNext()) {
            resolution = (JSONObject)resolutionIterator.next();
            log.info(" ... " + resolution.get("id") + ": " + resolution.get("name"));
        }

        log.info("Querying statuses for " + projectKey + "...");
        JSONArray statuses = (JSONArray)this.getJson("status", JSONArray.class, client);
        Iterator statusIterator = statuses.iterator();

        JSONObject status;
        while(statusIterator.hasNext()) {
            status = (JSONObject)statusIterator.next();
            log.info(" ... " + status.get("id") + ": " + status.get("name"));
        }

        log.info("Querying versions for " + projectKey + "...");
        JSONArray versions = (JSONArray)this.getJson("project/" + projectKey + "/versions", JSONArray.class, client);
        Iterator versionIterator = versions.iterator();

        while(versionIterator.hasNext()) {
            resolution = (JSONObject)versionIterator.next();
            log.info(" ... " + resolution.get("id") + ": " + resolution.get("name") + ";released=" + resolution.get("released") + ";archived=" + resolution.get("archived"));
        }

    }

    /**
     * Collects the project's unreleased versions in server order, dropping archived ones unless
     * includeArchived is set, and numbers them as priorities for later ranking.
     */
    public List getUnreleasedVersions(String project, boolean includeArchived) throws IOException, JsonCancelledException {
        BaseHttpRequest client = this.newRestClient();
        JSONArray jsonVersions = (JSONArray)this.getJson("project/" + project + "/versions", JSONArray.class, client);
        List versions = new ArrayList();
        // Counts only versions that are actually added; for example unreleased A, archived B with
        // includeArchived, and unreleased C receive 0, 1001 and 2.
        int priority = 0;
        Iterator versionIterator = jsonVersions.iterator();

        while(versionIterator.hasNext()) {
            JSONObject jsonVersion = (JSONObject)versionIterator.next();
            Boolean released = JsonHttpClient.getValueAt(jsonVersion, "released", Boolean.class);
            // A missing released flag skips the version just as true does, so only an explicit
            // false passes; a missing archived flag counts as not archived.
            if (released != null && !released) {
                boolean archived = Boolean.TRUE.equals(JsonHttpClient.getValueAt(jsonVersion, "archived", Boolean.class));
                if (!archived || includeArchived) {
                    String versionId = JsonHttpClient.getValueAt(jsonVersion, "id", String.class);
                    String versionName = JsonHttpClient.getValueAt(jsonVersion, "name", String.class);
                    if (versionId != null && versionName != null) {
                        // archived versions are ranked behind all others
                        versions.add(new JiraVersion(project, versionId, versionName, priority++ + (archived ? 1000 : 0)));
                    }
                }
            }
        }

        return versions;
    }

    @Nullable
    public JiraIssue getIssue(String jiraId) throws IOException, JsonCancelledException {
        BaseHttpRequest client = this.newRestClient();
        // Expanding transitions lets parseIssue list the lifecycle actions; with the empty
        // priority map every fix version gets priority 0.
        JSONObject json = (JSONObject)this.getJson("issue/" + jiraId + "?expand=transitions,operations", JSONObject.class, client);
        return this.parseIssue(json, Collections.emptyMap());
    }

    /**
     * Parses each page of search results into JiraIssue objects and passes the list to handler,
     * whose return decides whether the next page is fetched; the result is true only when pages up
     * to the reported total were read. The query is appended after &jql= exactly as given.
     */
    public boolean searchIssues(String query, IssueListHandler handler, @NotNull Map versionPriorities) throws IOException, JsonCancelledException {
        return this.processIssuePages("search", "&jql=" + query, (issues) -> {
            List result = new ArrayList();
            Iterator issueIterator = issues.iterator();

            while(issueIterator.hasNext()) {
                JSONObject json = (JSONObject)issueIterator.next();
                result.add(this.parseIssue(json, versionPriorities));
            }

            return handler.handle(result);
        });
    }

    /**
     * Moves an issue through the given transition, optionally setting a resolution looked up by id
     * and fix versions matched against the project's versions; fails with an IOException when
     * either lookup finds nothing.
     */
    public void transitionIssue(String jiraId, @Nullable FixResolution resolution, @Nullable List versions, @NotNull Transition transition) throws IOException, JsonCancelledException {
        try {
            // versions may be null, which leaves fixVersions out of the request, but must not be
            // empty.
            Assertions.assertTrue(versions == null || versions.size() > 0);

            BaseHttpRequest client = this.newRestClient();
            // The issue is fetched only for its project key, which selects the version list below.
            JSONObject jiraIssue = (JSONObject)this.getJson("issue/" + jiraId, JSONObject.class, client);
            JSONObject matchingResolution = null;
            if (resolution != null) {
                JSONArray jiraResolutions = (JSONArray)this.getJson("resolution", JSONArray.class, client);
                Iterator resolutionIterator = jiraResolutions.iterator();

                while(resolutionIterator.hasNext()) {
                    JSONObject jiraResolution = (JSONObject)resolutionIterator.next();
                    // The server's full resolution object is kept and later sent back as the
                    // resolution field.
                    if (Objects.equals(JsonHttpClient.requireValue(jiraResolution, "id", String.class), resolution.getId())) {
                        matchingResolution = jiraResolution;
                        break;
                    }
                }

                if (matchingResolution == null) {
                    throw new IOException("Could not find resolution with id=" + resolution.getId());
                }
            }

            String projectKey = JsonHttpClient.getValueAt(jiraIssue, "fields/project/key", String.class);
            // The version list is fetched even when versions is null.
            JSONArray jiraVersions = (JSONArray)this.getJson("project/" + projectKey + "/versions", JSONArray.class, client);
            JSONArray matchingVersions = null;
            Set allowedVersionIds = new HashSet();
            if (versions != null) {
                Iterator bookedVersionIterator = versions.iterator();

                while(bookedVersionIterator.hasNext()) {
                    JiraVersion bookedVersion = (JiraVersion)bookedVersionIterator.next();
                    // The set holds getName() of each booked version and is compared with the id
                    // field of the project versions; matches keep server order, and only a result
                    // with no match at all fails.
                    allowedVersionIds.add(bookedVersion.getName());
                }

                matchingVersions = new JSONArray();
                Iterator jiraVersionIterator = jiraVersions.iterator();

                while(jiraVersionIterator.hasNext()) {
                    JSONObject jiraVersion = (JSONObject)jiraVersionIterator.next();
                    if (allowedVersionIds.contains(JsonHttpClient.requireValue(jiraVersion, "id", String.class))) {
                        matchingVersions.add(jiraVersion);
                    }
                }

                if (matchingVersions.isEmpty()) {
                    throw new IOException("Could not find version with ids=" + allowedVersionIds);
                }
            }

            JSONObject jsonTransition = new JSONObject();
            jsonTransition.put("id", transition.getName());
            JSONObject jsonFields = new JSONObject();
            if (matchingResolution != null) {
                jsonFields.put("resolution", matchingResolution);
            }

            if (matchingVersions != null) {
                jsonFields.put("fixVersions", matchingVersions);
            }

            // The body has the shape transition with id, plus fields holding resolution and
            // fixVersions only when matched; fields is sent even when empty.
            JSONObject json = new JSONObject();
            json.put("transition", jsonTransition);
            json.put("fields", jsonFields);
            log.info("Resolving issue " + jiraId + " in versions " + CollectionUtils.sortedNaturalCopy(allowedVersionIds) + ", resolution=" + resolution + ", transition=" + transition.getDescription() + "(" + transition.getName() + ")");
            this.postJson("issue/" + jiraId + "/transitions", (Class)null, json, client);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @NotNull
    private JiraIssue parseIssue(JSONObject json, @NotNull Map versionPriorities) {
        String jiraId = JsonHttpClient.requireValue(json, "key", String.class);
        JSONObject jsonFields = JsonHttpClient.requireValue(json, "fields", JSONObject.class);
        String projectKey = JsonHttpClient.requireValue(jsonFields, "project/key", String.class);
        String status = JsonHttpClient.getValueAt(jsonFields, "status/name", String.class);
        String summary = JsonHttpClient.requireValue(jsonFields, "summary", String.class);
        String description = JsonHttpClient.getValueAt(jsonFields, "description", String.class);
        IssueType type = IssueType.fromId(JsonHttpClient.requireValue(jsonFields, "issuetype/id", String.class));
        log.debug(() -> {
            return "Parsing issue " + jiraId + " (" + type + ")";
        });
        JSONArray jsonVersions = JsonHttpClient.getValueAt(jsonFields, "fixVersions", JSONArray.class);
        List versions = new ArrayList();
        JSONObject jsonVersion;
        if (jsonVersions != null) {
            Iterator versionIterator = jsonVersions.iterator();

            while(versionIterator.hasNext()) {
                jsonVersion = (JSONObject)versionIterator.next();
                String versionId = JsonHttpClient.requireValue(jsonVersion, "id", String.class);
                String versionName = JsonHttpClient.requireValue(jsonVersion, "name", String.class);
                // Priorities are keyed by Pair(project key, version id); a version missing from
                // the map gets priority 0.
                Integer position = (Integer)versionPriorities.get(new Pair(projectKey, versionId));
                log.debug(() -> {
                    return "  ... fix version '" + versionName + "' (" + versionId + ") with priority " + (position != null ? position : "<null>");
                });
                versions.add(new JiraVersion(projectKey, versionId, versionName, position != null ? position : 0));
            }
        }

        JSONArray jsonTransitions = JsonHttpClient.getValueAt(json, "transitions", JSONArray.class);
        List transitions = new ArrayList();
        if (jsonTransitions != null) {
            Iterator transitionIterator = jsonTransitions.iterator();

            while(transitionIterator.hasNext()) {
                jsonVersion = (JSONObject)transitionIterator.next();
                String transitionName = JsonHttpClient.getValueAt(jsonVersion, "name", String.class);
                String transitionTo = JsonHttpClient.getValueAt(jsonVersion, "to/name", String.class);
                // A transition without a target name cannot be classified and is skipped.
                if (transitionTo == null) {
                    log.debug(() -> {
                        return "  ... transition '" + transitionName + "' to '" + transitionTo + " ignored: no toName";
                    });
                } else {
                    LifecycleAction actionType;
                    // Checks run in-progress, then resolved, then closed, so a name in several
                    // sets takes the first match; with the defaults a target named Done becomes
                    // resolve, In Progress becomes setInProgress, and Reopened is skipped.
                    if (isInProgressState(transitionTo)) {
                        actionType = LifecycleAction.setInProgress;
                    } else if (isResolvedState(transitionTo)) {
                        actionType = LifecycleAction.resolve;
                    } else {
                        if (!isClosedState(transitionTo)) {
                            log.debug(() -> {
                                return "  ... transition '" + transitionName + "' to '" + transitionTo + " ignored: unrecognized type";
                            });
                            continue;
                        }

                        actionType = LifecycleAction.close;
                    }

                    log.debug(() -> {
                        return "  ... transition '" + transitionName + "' to '" + transitionTo + "', type=" + actionType;
                    });
                    // Unlike the name read above, id and name are read with requireValue here.
                    String transitionId = JsonHttpClient.requireValue(jsonVersion, "id", String.class);
                    String transitionLabel = JsonHttpClient.requireValue(jsonVersion, "name", String.class);
                    transitions.add(new Transition(transitionId, transitionLabel, actionType));
                }
            }
        }

        return new JiraIssue(jiraId, summary, description, type, status, versions, transitions);
    }

    /**
     * Fetches pages from startAt 0 and hands each issue array to processor. It stops when the
     * processor returns false or the next offset reaches the total, and returns whether that
     * offset reached the total. For example, with total 120 and maxResults 50 the starts are 0, 50
     * and 100, the last offset is 150 and the result is true; a false on the first page leaves
     * offset 50 and returns false.
     */
    private boolean processIssuePages(String method, String jql, IssueProcessor processor) throws JsonCancelledException {
        BaseHttpRequest client = this.newRestClient();
        long offset = 0L;

        do {
            JSONObject json = (JSONObject)this.getJson(method + "?startAt=" + offset + jql, JSONObject.class, client);
            JSONArray issues = JsonHttpClient.requireValue(json, "issues", JSONArray.class);
            // The page is handed on before the totals are read, so the processor is called once
            // even when total is zero.
            boolean proceed = processor.process(issues);
            long total = JsonHttpClient.requireValue(json, "total", Long.class).intValue();
            // The next offset comes from the reply's own startAt and maxResults, not from the
            // number of issues received.
            offset = (long)(JsonHttpClient.requireValue(json, "startAt", Long.class)).intValue() + JsonHttpClient.requireValue(json, "maxResults", Long.class).intValue();
            if (!proceed || offset >= total) {
                return offset >= total;
            }
        } while(true);
    }

    /**
     * Returns the reply parsed as jsonClass; the outer catch rethrows through sneakyThrow, so
     * IOException and JsonCancelledException reach callers that declare them although this method
     * does not.
     */
    private Object getJson(String methodUrl, Class jsonClass, BaseHttpRequest client) {
        try {
            try {
                return client.get2(this.server.getServerUrl() + "rest/api/2/" + methodUrl, jsonClass);
            } catch (FileNotFoundException e) {
                log.error(e.getMessage());
                // This throw sits inside the outer try, so the diagnosed exception also leaves
                // through sneakyThrow.
                throw this.diagnoseNotFound(client, e);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private Object postJson(String methodUrl, @Nullable Class resultClass, JSONObject json, BaseHttpRequest client) throws IOException, JsonCancelledException {
        try {
            return client.post(this.server.getServerUrl() + "rest/api/2/" + methodUrl, resultClass, json);
        } catch (FileNotFoundException e) {
            log.error(e.getMessage());
            throw this.diagnoseNotFound(client, e);
        }
    }

    /**
     * A new credential provider is created per request and passed twice, as the credential source
     * and as the abort handler that JiraRequest asks on 400, 403 and 404 replies.
     */
    private BaseHttpRequest newRestClient() {
        CredentialProvider credentialProvider = DevOpsHost.createSecurityFactory(this.server);
        return new JiraRequest(this, JiraClient.readCharset, JiraClient.writeCharset, JiraClient.authCharset, credentialProvider, this.context, new String[0], credentialProvider);
    }

    /**
     * Probes rest/auth/1/session. If that succeeds while the API call was not found, it returns an
     * IOException blaming a too-old server, with the original message appended. If the probe fails
     * with an IOException or is cancelled, the original not-found exception is returned as is.
     */
    private IOException diagnoseNotFound(BaseHttpRequest client, FileNotFoundException e) {
        try {
            client.get2(this.server.getServerUrl() + "rest/auth/1/session", JSONObject.class);
            return new IOException("Could not invoke REST API. This might mean that your JIRA version is too old (at least version 5 is required). Details:\n\n" + e.getMessage());
        } catch (IOException e1) {
            return e;
        } catch (JsonCancelledException e1) {
            return e;
        }
    }

    /**
     * Each state check lower-cases the name with the default locale before looking it up in its
     * set.
     */
    private static boolean isInProgressState(@NotNull String state) {
        return inProgressStates.contains(state.toLowerCase());
    }

    private static boolean isResolvedState(@NotNull String state) {
        return resolvedStates.contains(state.toLowerCase());
    }

    public static boolean isClosedState(@NotNull String state) {
        return closedStates.contains(state.toLowerCase());
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the path end, since the method never returns.
        throw (T) thrown;
    }
}
