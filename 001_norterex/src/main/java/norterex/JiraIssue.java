/*
 * Immutable value holder for one JIRA issue's key, summary, resolution and type, plus its lists of
 * links and comments.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JiraIssue {
    private final String key;
    private final String summary;
    private final String resolutionName;
    private final IssueType type;
    private final String typeName;
    private final List links;
    private final List comments;

    public JiraIssue(@NotNull String key, @NotNull String summary, @Nullable String resolution, @NotNull IssueType type, @Nullable String typeName, @NotNull List links, @NotNull List comments) {
        this.key = key;
        this.summary = summary;
        this.resolutionName = resolution;
        this.type = type;
        this.typeName = typeName;
        this.links = links;
        this.comments = comments;
    }

    @NotNull public String getKey() {
        return this.key;
    }

    @NotNull public String getSummary() {
        return this.summary;
    }

    /**
     * Null when the issue carries no resolution, which the constructor allows.
     */
    @Nullable public String getResolution() {
        return this.resolutionName;
    }

    @NotNull public List getLinks() {
        // Wraps the constructor's list in a read-only view without copying, so changes made
        // through the caller's original list still show here.
        return Collections.unmodifiableList(this.links);
    }

    @NotNull public List getComments() {
        return Collections.unmodifiableList(this.comments);
    }

    /**
     * Returns the free-text type name given to the constructor, which may be null, not the
     * IssueType value.
     */
    @Nullable public String getType() {
        return this.typeName;
    }
}
