/*
 * Graph node for the log view, built from one subtree graph row. It keeps the commit message
 * shortened to a length limit, the author, the checkout parameters from the row's commit and its
 * first connector's primary ref, and optional scope information.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogCommitEntry extends CommitGraphNode {
    private final CheckoutParams refs;
    private final PersonIdent2 author;
    /**
     * Read once in the static block, so later changes to the system property do not affect new
     * entries.
     */
    private static final int maxMessageLength;
    private final String message;
    @Nullable
    private final CommitScope graphInfo;

    @NotNull
    public static String truncateMessage(String message) {
        String truncated = CommitMessageUtils.shortenToLimit(message, maxMessageLength);

        return truncated;
    }

    @NotNull
    public static CheckoutParams getCheckoutParams(SubtreeGraphRow row) {
        // The row must have at least one connector; an empty connector array throws an index error
        // here.
        Connector connector = row.getConnectors()[0];
        return new CheckoutParams(row.getCommit(), connector.getPrimaryRef());
    }

    public LogCommitEntry(@NotNull SubtreeGraphRow row, @NotNull WorkflowPath path, @Nullable CommitScope graphInfo) {
        super(row.getCommit(), path);

        // The message and the author come from the row's layout, while the node itself is built
        // from row.getCommit().
        Commit2 commit = row.getLayout();
        this.message = truncateMessage(commit.getMessage());
        this.author = commit.getAuthor();

        this.refs = getCheckoutParams(row);
        this.graphInfo = graphInfo;
    }

    @Override
    public String getTitle() {
        return this.message;
    }

    @Override
    public PersonIdent2 getNodeType() {
        return this.author;
    }

    @NotNull
    public CheckoutParams getRefs() {
        CheckoutParams refs1 = this.refs;

        return refs1;
    }

    @Nullable
    public CommitScope getGraphInfo() {
        return this.graphInfo;
    }

    static {
        maxMessageLength = SystemProperties.getInt("log.graph.commitMessage.length", 10, 100000, 512);
    }
}
