/*
 * Reads GitHub Actions data for one repository over the REST API. listWorkflows turns the
 * workflows listing into id and name keys, and listRuns turns one branch's runs into WorkflowRun
 * values. Both make a single GET through the client's GitHubApi and read fields with
 * JsonHttpClient.requireValue. listRuns leaves out three kinds of run: those whose status is
 * unknown, those whose head branch differs, and those from a fork outside a pull request.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GitHubWorkflows {

    private static final Logger2 log = Log.getLogger("norterex.github.actions");

    /**
     * The pattern has no zone field, so the UTC zone set below decides how timestamps are read.
     */
    private static final DateFormat dateFormat = DateUtils.wrapDateFormat(createUtcDateFormat());

    private static SimpleDateFormat createUtcDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private final GitHubRepository repository;
    private final GitHubApiClient client;

    public GitHubWorkflows(@NotNull GitHubRepository repository, @NotNull GitHubApiClient client) {
        this.repository = repository;
        this.client = client;
    }

    public List<GitHubNamedKey> listWorkflows() throws IOException, JsonCancelledException {
        List<GitHubNamedKey> workflows = new ArrayList<>();

        JSONObject response2 = (JSONObject) client.getClient().get("repos/" + repository.getName() + "/actions/workflows", JSONObject.class);
        JSONArray workflowArray = JsonHttpClient.requireValue(response2, "workflows", JSONArray.class);

        for (Object workflowObject : workflowArray) {
            JSONObject workflow2 = (JSONObject) workflowObject;
            long id = JsonHttpClient.requireValue(workflow2, "id", Long.class);
            String fileName = JsonHttpClient.requireValue(workflow2, "name", String.class);
            GitHubNamedKey workflow = new GitHubNamedKey(id, fileName);
            workflows.add(workflow);
        }

        return workflows;
    }

    public List<WorkflowRun> listRuns(@NotNull GitHubNamedKey workflow, @NotNull CommitRef3 branch, int limit) throws IOException, JsonCancelledException {
        List<WorkflowRun> branchRuns = new ArrayList<>();

        String branchName = branch.getNameWithoutRemote();
        // The limit becomes per_page, so a single page of at most that size is fetched; for
        // example, a limit of 5 asks for up to 5 runs on the branch, with pull request runs
        // excluded by the query.
        JSONObject response = (JSONObject) client.getClient().get("repos/" + repository.getName() + "/actions/workflows/" + workflow.getKey() + "/runs?branch=" + branchName + "&exclude_pull_requests=true&per_page=" + limit, JSONObject.class);
        JSONArray runArray = JsonHttpClient.requireValue(response, "workflow_runs", JSONArray.class);
        for (Object runObject : runArray) {
            JSONObject run2 = (JSONObject) runObject;
            String status = JsonHttpClient.requireValue(run2, "status", String.class);

            RunStatus runStatus;
            // Completed runs count as success only when the conclusion is success in any letter
            // case; every other conclusion, such as cancelled or skipped, maps to failure.
            if (status.equals("completed")) {
                String conclusion = JsonHttpClient.requireValue(run2, "conclusion", String.class);
                if ("success".equals(conclusion.toLowerCase())) {
                    runStatus = RunStatus.success;
                } else {
                    runStatus = RunStatus.failure;
                }
            } else if (status.equals("queued") || status.equals("in_progress")) {
                runStatus = RunStatus.pending;
            } else {
                // Any status other than completed, queued or in_progress is logged and the run
                // left out.
                log.warn("Unknown actions status '" + status + "'");
                continue;
            }

            long id = JsonHttpClient.requireValue(run2, "id", Long.class);
            String key = String.valueOf(JsonHttpClient.requireValue(run2, "run_number", Long.class));
            String label = JsonHttpClient.requireValue(run2, "name", String.class);

            Date time;
            // Pending runs carry no time, so updated_at is parsed only for finished ones.
            if (runStatus == RunStatus.pending) {
                time = null;
            } else {
                time = parseDate(JsonHttpClient.requireValue(run2, "updated_at", String.class));
            }

            Sha1Digest commit = ObjectIds.parseId(JsonHttpClient.requireValue(run2, "head_sha", String.class));
            String headOwner = JsonHttpClient.requireValue(run2, "head_repository/owner/login", String.class);
            String headRepository = JsonHttpClient.requireValue(run2, "head_repository/name", String.class);
            boolean pullRequest = "pull_request".equals(JsonHttpClient.requireValue(run2, "event", String.class));
            // A run counts as from a fork when either the head repository name or its owner
            // differs, ignoring case, from this repository's display name and owner.
            boolean fork = !Objects.equals(headRepository.toLowerCase(), repository.getDisplayName().toLowerCase()) || !Objects.equals(headOwner.toLowerCase(), repository.getOwnerLower().toLowerCase());

            // Fork runs stay only when their event is pull_request; for instance, a push run from
            // another owner's copy is dropped without a log entry.
            if (!pullRequest && fork) {
                // skip fork
                continue;
            }

            String headBranch = JsonHttpClient.requireValue(run2, "head_branch", String.class);
            // Branch names must match exactly, case included; a mismatch is logged and the run
            // skipped, so the result never holds another branch's run.
            if (!Objects.equals(headBranch, branchName)) {
                log.warn("Unexpected run received with headBranch='" + headBranch + "' for ref '" + branch.getFullName() + "'");
                continue;
            }

            String detailsUrl = JsonHttpClient.requireValue(run2, "html_url", String.class);

            WorkflowRun run = new WorkflowRun(id, key, label, branch, commit, runStatus, time, detailsUrl, pullRequest);
            branchRuns.add(run);
        }

        return branchRuns;
    }

    /**
     * SneakyThrows lets the IOException escape without a throws clause; a ParseException or
     * NumberFormatException from the format becomes that IOException, with the bad text in its
     * message.
     */
    @SneakyThrows
    private static Date parseDate(String date) {
        try {
            return dateFormat.parse(date);
        } catch (ParseException | NumberFormatException e) {
            throw new IOException("Could not parse date '" + date + "'.", e);
        }
    }
}
