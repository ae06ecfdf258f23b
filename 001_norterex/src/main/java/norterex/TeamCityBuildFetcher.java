/*
 * Asks a TeamCity server's REST API for builds of given branch heads and turns them into
 * FreeStyleBuildInfo records. findBuilds puts one locator into a single builds request. For each
 * configured build configuration and each ref, the locator asks for the build at the ref's exact
 * revision and the latest build of the branch. Each query opens a new JSON client with credentials
 * for the server. Unfinished builds come back as pending without a date, finished SUCCESS or
 * FAILURE builds carry their finish time, and other statuses are dropped.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class TeamCityBuildFetcher
{
  /**
   * Parses finishOnAgentDate values: date, a literal T, time to seconds, then a zone offset.
   */
  private static final DateFormat DATE_FORMAT = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyyMMdd'T'HHmmssZZZ"));

  private final DevOpsHost server;

  @NotNull
  private final TeamCityConfig config;

  private final UrlOpener settings;
  private final String baseUrl;

  public TeamCityBuildFetcher(@NotNull DevOpsHost server, @NotNull TeamCityConfig config, @NotNull UrlOpener settings)
  {
    this.server = server;
    this.config = config;
    this.settings = settings;
    // REST root derived from the server URL with a trailing slash ensured, so request paths such
    // as "builds?..." are appended directly.
    baseUrl = DevOpsHost.ensureTrailingSlash(server.getServerUrl()) + "app/rest/";
  }

  @SneakyThrows
  public List<FreeStyleBuildInfo> findBuilds(List<HeadInfoImpl> refs) throws IOException, JsonCancelledException
  {
    String project = config.getProject();
    List<String> eligibleBuildConfigurations = config.getBuildConfigurations();

    StringBuilder filters = new StringBuilder();
    // Every configuration is paired with every ref, with two items per pair. For example, 2
    // configurations and 3 refs give 12 items in one locator.
    for (String buildType: eligibleBuildConfigurations)
    {
      for (HeadInfoImpl ref: refs)
      {
        // A comma separates this pair's items from the previous pair's; there is none before the
        // first item.
        if (filters.length() > 0)
          filters.append(",");

        CommitRef3 branch = ref.getRef();

        // Builds of the branch for the given revision.
        filters.append("item(");
        filters.append("project:(name:").append(project).append(")");
        filters.append(",branch:(name:").append(branch.getFullName()).append(")");
        filters.append(",revision:(").append(ref.getHead().toHexString()).append(")");
        filters.append(",buildType:(name:").append(buildType).append(")");
        filters.append(")");

        // Separates the exact-revision item from the latest-build item of the same pair.
        filters.append(",");

        // The latest build of the branch, running or not.
        filters.append("item(");
        filters.append("project:(name:").append(project).append(")");
        filters.append(",branch:(name:").append(branch.getFullName()).append(")");
        filters.append(",buildType:(name:").append(buildType).append(")");
        filters.append(",running:any");
        filters.append(",count:1");
        filters.append(")");
      }
    }

    // Limits the response to the fields read below, including revisions and buildType, which
    // supply the commit and configuration name.
    String fields = "build:(id,number,branchName,status,state,finishOnAgentDate,revisions,buildType,webUrl)";
    JSONObject json = (JSONObject) getJson("builds?locator=" + encode(filters.toString()) + "&fields=" + encode(fields), JSONObject.class);

    List<FreeStyleBuildInfo> result = new ArrayList<>();
    JSONArray builds = JsonHttpClient.requireValue(json, "build", JSONArray.class);
    for (Object buildObj: builds)
    {
      JSONObject build = (JSONObject) buildObj;
      Long id = JsonHttpClient.requireValue(build, "id", Long.class);
      String number = JsonHttpClient.requireValue(build, "number", String.class);
      String branchName = JsonHttpClient.requireValue(build, "branchName", String.class);
      String state = JsonHttpClient.requireValue(build, "state", String.class);
      String configName = JsonHttpClient.requireValue(build, "buildType/name", String.class);
      String buildResultUrl = JsonHttpClient.requireValue(build, "webUrl", String.class);

      JSONObject revisions = JsonHttpClient.requireValue(build, "revisions", JSONObject.class);
      JSONArray revision = JsonHttpClient.requireValue(revisions, "revision", JSONArray.class);

      Sha1Digest sha1 = null;
      // The commit id is set only when the build lists exactly one revision, and stays null for
      // zero or several.
      if (revision.size() == 1)
      {
        String version = JsonHttpClient.requireValue((JSONObject) revision.getFirst(), "version", String.class);
        sha1 = ObjectIds.parseId(version);
      }

      // Any state other than "finished" is recorded as pending without status or date, because the
      // status field is only read for finished builds.
      if (!"finished".equals(state))
      {
        result.add(new FreeStyleBuildInfo(id, number, configName, CommitRef3.fromName(branchName), sha1, BuildOutcome.pending, null, buildResultUrl));
        continue;
      }

      String status = JsonHttpClient.requireValue(build, "status", String.class);
      BuildOutcome outcome = parseStatus(status);
      // Statuses other than SUCCESS and FAILURE skip the build entirely.
      if (outcome == null)
        continue;

      Date date;
      try
      {
        date = DATE_FORMAT.parse(JsonHttpClient.requireValue(build, "finishOnAgentDate", String.class));
      }
      catch (ParseException e)
      {
        // A badly formatted finish date fails the whole call as an IOException.
        throw new IOException(e);
      }

      result.add(new FreeStyleBuildInfo(id, number, configName, CommitRef3.fromName(branchName), sha1, outcome, date, buildResultUrl));
    }
    return result;
  }

  private Object getJson(@NotNull String path, @Nullable Class type) throws IOException, JsonCancelledException
  {
    // A new client is built for each request, so credentials come from createSecurityFactory on
    // every call.
    return createRestClient().get2(baseUrl + path, type);
  }

  @NotNull
  private BaseHttpRequest createRestClient()
  {
    CredentialProvider c = DevOpsHost.createSecurityFactory(server);
    return new JsonRestClient(this, StandardCharsets.UTF_8, StandardCharsets.UTF_8, StandardCharsets.UTF_8, c, settings);
  }

  @Nullable
  private BuildOutcome parseStatus(String status)
  {
    BuildOutcome outcome;
    // The match is case-sensitive, so "success" in lower case maps to null and the build is
    // skipped.
    switch (status)
    {
      case "SUCCESS":
        outcome = BuildOutcome.success;
        break;

      case "FAILURE":
        outcome = BuildOutcome.failure;
        break;

      default:
        outcome = null;
        break;
    }
    return outcome;
  }

  // The locator is URL-encoded as UTF-8 for use in a query string.
  private static String encode(String s)
  {
    // URLEncoder writes spaces as "+", which the replace turns into "%20". For example, "a b"
    // becomes "a%20b". A literal "+" is already encoded as "%2B", so the replace never touches it.
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
  }
}
