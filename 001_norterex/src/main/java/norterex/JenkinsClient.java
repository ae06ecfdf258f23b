/*
 * Thin client for the Jenkins JSON API of one server. Each public method builds a path below the
 * server URL with a tree filter, sends a GET through a freshly authenticated request, and maps the
 * JSON to job names, JobBuildRef entries or a MultiBranchBuildInfo. Required JSON fields are read
 * with requireValue. request is marked with SneakyThrows, so checked exceptions from the HTTP
 * layer reach callers without being declared.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class JenkinsClient {

  private final DevOpsHost server;
  private final UrlOpener context;
  private final String baseUrl;

  public JenkinsClient(@NotNull final DevOpsHost server, @NotNull final UrlOpener context) {
    this.server = server;
    this.context = context;
    // A trailing slash is ensured so that relative paths such as job/x can be appended directly.
    this.baseUrl = DevOpsHost.ensureTrailingSlash(server.getServerUrl());
  }

  @NotNull
  public List listJobs(final String multiBranchPipeline) throws IOException {
    // The tree filter is URL-encoded, so its brackets and commas are sent as escaped characters.
    final JSONObject jobsResponse = (JSONObject)request("job/" + multiBranchPipeline + "/api/json?tree=" + urlEncode("_class,jobs[name]"), JSONObject.class);
    final String actualType = JsonHttpClient.requireValue(jobsResponse, "_class", String.class);
    final String expectedType = "org.jenkinsci.plugins.workflow.multibranch.WorkflowMultiBranchProject";
    // Rejects any job whose _class is not the multibranch project class and names the actual class
    // in the message.
    if (!actualType.equals(expectedType)) {
      throw new IOException("Job '" + multiBranchPipeline + "' is no multibranch pipeline, but '" + actualType + "'");
    }
    final List names = new ArrayList();
    for (final Object node : JsonHttpClient.requireValue(jobsResponse, "jobs", JSONArray.class)) {
      final String name = JsonHttpClient.requireValue((JSONObject)node, "name", String.class);
      names.add(name);
    }
    return names;
  }
  
  @NotNull
  public List listBuilds(final String job) {
    // Reads the git data of the job's last build, whose buildsByBranchName object is keyed by
    // branch name.
    final JSONObject branchesResponse = JsonHttpClient.requireValue((JSONObject)request("job/" + job + "/lastBuild/git/api/json?tree=" + urlEncode("buildsByBranchName[*,revision[SHA1]]"), JSONObject.class), 
        "buildsByBranchName", JSONObject.class);
    final List result = new ArrayList();
    for (final String branchName : (Set<String>)branchesResponse.keySet()) {
      final JSONObject branchEntry = (JSONObject)branchesResponse.get(branchName);
      final long buildNumber = JsonHttpClient.requireValue(branchEntry, "buildNumber", Long.class);
      final String sha = JsonHttpClient.requireValue(branchEntry, "revision/SHA1", String.class);
      final CommitRef3 refName = toBranchRef(branchName);
      // Each branch entry becomes one reference to the build number and revision recorded for that
      // branch.
      result.add(new JobBuildRef(job, buildNumber, refName, ObjectIds.parseId(sha)));
    }
    return result;
  }

  @NotNull
  public MultiBranchBuildInfo fetchBuild(final JobBuildRef buildRef) {
    final JSONObject buildResponse = (JSONObject)request("job/" + buildRef.jobName + "/" + buildRef.buildNumber + "/api/json?tree=" + urlEncode("id,number,timestamp,result,url"), JSONObject.class);

    final long buildId = JsonHttpClient.requireValue(buildResponse, "number", Long.class);
    final long buildNumber = JsonHttpClient.requireValue(buildResponse, "number", Long.class);
    final BuildStatus status = parseStatus(JsonHttpClient.getValueAt(buildResponse, "result", String.class));
    // Pending builds get no date; for any other status the timestamp is read as milliseconds since
    // the epoch.
    final Date finished = status == BuildStatus.pending ? null : new Date(JsonHttpClient.requireValue(buildResponse, "timestamp", Long.class));
    final String webUrl = JsonHttpClient.requireValue(buildResponse, "url", String.class);

    return new MultiBranchBuildInfo(buildId, buildNumber, buildRef.jobName, buildRef.ref, buildRef.commit, status, finished, webUrl);
  }

  // === Private

  @SneakyThrows
  private Object request(@NotNull final String urlPart, @Nullable final Class valueType) {
    // A new request with fresh credentials is created for every call.
    final BaseHttpRequest client = createClient();
    return client.get2(baseUrl + urlPart, valueType);
  }

  @NotNull
  private BaseHttpRequest createClient() {
    final CredentialProvider credentials = DevOpsHost.createSecurityFactory(server);
    return new AuthenticatingRequest(StandardCharsets.UTF_8, StandardCharsets.UTF_8, StandardCharsets.UTF_8, credentials, context);
  }

  private static BuildStatus parseStatus(@Nullable final String status) {
    if ("SUCCESS".equals(status)) {
      return BuildStatus.success;
    }
    if ("FAILURE".equals(status)) {
      return BuildStatus.failure;
    }
    // SUCCESS maps to success, a missing result to pending, and any other text, such as ABORTED,
    // to other.
    return status == null ? BuildStatus.pending : BuildStatus.other;
  }

  @NotNull
  static CommitRef3 toBranchRef(@NotNull final String baseBranchRef) {
    final String branchName;
    if (baseBranchRef.startsWith("refs/remotes/") || baseBranchRef.startsWith("refs/heads/")) {
      // Full ref names are reduced with getNameWithoutRemote, origin/main becomes main, and names
      // without these prefixes, such as feature/x, are kept as they are.
      branchName = CommitRef3.fromName(baseBranchRef).getNameWithoutRemote();
    } else if (baseBranchRef.startsWith("origin/")) {
      branchName = baseBranchRef.substring("origin/".length());
    } else {
      branchName = baseBranchRef;
    }
    return CommitRef3.branchRef(branchName);
  }

  // === Utils

  private static String urlEncode(final String value) {
    // Uses form encoding, so a space would become a plus sign.
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

}
