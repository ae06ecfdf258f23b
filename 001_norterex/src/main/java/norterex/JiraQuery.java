/*
 * Named query on one bug-tracker server, with its URL and project set, that also stores an issue
 * chosen through select together with the list it came from.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JiraQuery {
    private final BugtraqUrlParser server;
    private final String name;
    private final String url;
    private final Set projects;
    private JiraIssue selectedIssue;
    private List issues;

    public JiraQuery(@NotNull String name, @NotNull String url, @NotNull BugtraqUrlParser server, @NotNull Set projects) {
        this.url = url;
        this.server = server;
        this.name = name;
        // Set.copyOf makes an unmodifiable copy and rejects null elements, so the set that
        // getProjects returns cannot be changed.
        this.projects = Set.copyOf(projects);
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int hashCode() {
        // Hashes only the name; equal queries share both server and name, so they still hash
        // alike.
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        JiraQuery query = (JiraQuery) o;
        return this.server.equals(query.server) && this.name.equals(query.name);
    }

    @NotNull public BugtraqUrlParser getServer() {
        return this.server;
    }

    @NotNull public String getName() {
        return this.name;
    }

    @NotNull public String getUrl() {
        return this.url;
    }

    /**
     * Stores a copy of the list, so later changes to the argument do not affect getIssues.
     */
    public void select(@NotNull JiraIssue issue, @NotNull List issues) {
        this.selectedIssue = issue;
        this.issues = new ArrayList(issues);
    }

    @Nullable public JiraIssue getSelectedIssue() {
        return this.selectedIssue;
    }

    /**
     * Null until select has been called.
     */
    @Nullable public List getIssues() {
        return this.issues;
    }

    public Set getProjects() {
        return this.projects;
    }
}
