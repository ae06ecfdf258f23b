/*
 * Turns a bug-tracker URL template into a JIRA base URL plus a list of project keys.
 * parseBugtraqUrl runs two extractions over the same URL, and each one finds its marker through
 * findMarker: extractBaseUrl keeps the text before the marker, and extractProjectKey keeps the
 * text between the marker and the first dash after it. Results come back as a Pair2 whose first
 * element is the parser on success and whose second element is a message for the user on failure.
 * Both elements are null when the URL has no recognised marker. A %PROJECT% key is replaced by the
 * configured project names.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BugtraqUrlParser {
    private static final Logger2 LOG = Log.getLogger("sc.jira");

    private final String baseUrl;
    private final List projectKeys;

    /**
     * Success needs a marker, a dash after the key and, for %PROJECT%, non-null projectNames. An
     * empty projectNames list still succeeds, with no keys.
     */
    public static @NotNull Pair2 parseBugtraqUrl(final @Nullable String url, final @Nullable List projectNames) {

        LOG.debug(() -> {
            return "parseFromBugtraqUrl " + url + " (projects=" + projectNames + ")";
        });
        if (url == null) {
            LOG.debug("parseFromBugtraqUrl: url == null");

            return new Pair2(null, null);
        }
        else {

            Pair2 baseUrlResult = extractBaseUrl(url);
            // Without a marker the second element is null as well, so such a URL is dropped
            // without any message.
            if (baseUrlResult.first == null) {
                LOG.debug("parseFromBugtraqUrl: baseUrl.getHead() == null");
                return new Pair2(null, (String) baseUrlResult.second);
            }
            else {

                Pair2 projectKeyResult = extractProjectKey(url);
                String projectKey = (String) projectKeyResult.first;
                if (projectKey == null) {
                    LOG.debug("parseFromBugtraqUrl: projectKey == null");
                    return new Pair2(null, (String) projectKeyResult.second);
                }
                else {

                    // The keys are copied into a new list that the instance owns, so
                    // getProjectKeys can hand out a read-only view of it.
                    List projectKeys = new ArrayList();
                    if (projectKey.equals("%PROJECT%")) {

                        LOG.debug("parseFromBugtraqUrl: %PROJECT%");
                        if (projectNames == null) {

                            LOG.debug("parseFromBugtraqUrl: projects == null");
                            return new Pair2(null, "When using %PROJECT% variable, bugtraq 'projects' configuration has to be set.");
                        }

                        projectKeys.addAll(projectNames);
                    }
                    else {
                        projectKeys.add(projectKey);
                    }

                    LOG.debug("parseFromBugtraqUrl: projectKeys=" + projectKeys);
                    return new Pair2(new BugtraqUrlParser((String) baseUrlResult.first, projectKeys), null);
                }
            }
        }
    }

    /**
     * Dropping one trailing slash lets bases with and without it compare equal; for example, the
     * base "x/" taken from "x/browse/ABC-%BUGID%" is stored as "x".
     */
    private BugtraqUrlParser(@NotNull String baseUrl, final @NotNull List projectKeys) {
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        this.baseUrl = baseUrl;
        this.projectKeys = projectKeys;
    }

    @Override
    public String toString() {
        return this.baseUrl + "/" + this.projectKeys;
    }

    @Override
    public boolean equals(final Object other) {
        if (other != null && this.getClass() == other.getClass()) {
            BugtraqUrlParser that = (BugtraqUrlParser) other;
            return Objects.equals(this.baseUrl, that.baseUrl) && Objects.equals(this.projectKeys, that.projectKeys);
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps hashCode consistent with equals.
        return this.baseUrl.hashCode() ^ this.projectKeys.hashCode();
    }

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public List getProjectKeys() {
        return Collections.unmodifiableList(this.projectKeys);
    }

    private static @NotNull Pair2 extractBaseUrl(final String url) {

        String marker = findMarker(url);
        if (marker == null) {
            return new Pair2(null, null);
        }
        else {

            // indexOf returns the first occurrence, the same position extractProjectKey cuts at,
            // so the two halves always meet at one marker.
            String baseUrl = url.substring(0, url.indexOf(marker));
            // For example, "x/secure/ViewIssue.jspa?key=ABC-%BUGID%" first gives "x/secure/", and
            // removing the 8-character suffix leaves "x".
            if (baseUrl.endsWith("/secure/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - "/secure/".length());
            }

            return new Pair2(baseUrl, null);
        }
    }

    private static @NotNull Pair2 extractProjectKey(final String url) {

        String marker = findMarker(url);
        if (marker == null) {
            return new Pair2(null, null);
        }
        else {

            String projectKey = url.substring(url.indexOf(marker) + marker.length());
            // Only the first dash ends the key, so "ABC-%BUGID%" yields "ABC" and
            // "%PROJECT%-%BUGID%" yields "%PROJECT%".
            int idx = projectKey.indexOf("-");
            if (idx == -1) {

                // A key part with no dash gets a message only if it contains "bugid" in any case,
                // as in "browse/%BUGID%". Any other dashless text returns (null, null).
                String errorShortUrl = projectKey.toLowerCase().contains("bugid") ? "JIRA integration won't be enabled due to unsupported bugtraq url format. Use PRJ-%BUGID% instead of just %BUGID% ('PRJ' should be replaced by your project's JIRA key)" : null;

                return new Pair2(null, errorShortUrl);
            }
            else {

                projectKey = projectKey.substring(0, idx);
                return new Pair2(projectKey, null);
            }
        }
    }

    private static @Nullable String findMarker(final String url) {

        // The ViewIssue form is checked first, so a URL that contains both markers is split at
        // "ViewIssue.jspa?key=".
        if (url.contains("ViewIssue.jspa?key=")) {

            return "ViewIssue.jspa?key=";
        }
        else {
            return url.contains("browse/") ? "browse/" : null;
        }
    }
}
