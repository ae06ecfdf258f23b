/*
 * Immutable value holding an issue's title, number, URL and GraphQL IssueState, all set once in
 * the constructor.
 */
package norterex;

import com.miratra.norterex.graphql.github.type.IssueState;

import org.jetbrains.annotations.NotNull;

/**
 * Simplified version of GitHub Issue
 */
public class IssueSummary {

    @NotNull
    private final String title;
    /**
     * The issue number is stored as passed in, with no range check.
     */
    private final int number;
    @NotNull
    private final String url;
    @NotNull
    private final IssueState state;

    public IssueSummary(@NotNull String title,
                        int number,
                        @NotNull String url,
                        @NotNull IssueState state) {
        this.title = title;
        this.number = number;
        this.url = url;
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public int getNumber() {
        return number;
    }

    public String getUrl() {
        return url;
    }
}
