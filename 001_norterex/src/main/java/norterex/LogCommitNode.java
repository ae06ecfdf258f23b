/*
 * Graph node for one commit whose title and node type stay null until update copies in a truncated
 * message and the author from a Commit2; a CheckoutParams object can be attached separately
 * through the setter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LogCommitNode extends CommitGraphNode
{
    private PersonIdent2 labelSource;
    private String label;
    private CheckoutParams details;

    public LogCommitNode(@NotNull final Sha1Digest cid, @NotNull final WorkflowPath path)
    {
        super(cid, path);
    }

    @Override
    public String getTitle()
    {
        return this.label;
    }

    @Override
    public PersonIdent2 getNodeType()
    {
        return this.labelSource;
    }

    /**
     * Overwrites both fields on each call, so the node reflects the most recently supplied commit
     * data.
     */
    public void update(@NotNull final Commit2 data)
    {
        this.label = LogCommitEntry.truncateMessage(data.getMessage());
        this.labelSource = data.getAuthor();
    }

    public CheckoutParams getDetails()
    {
        return this.details;
    }

    public void setDetails(final CheckoutParams details)
    {
        this.details = details;
    }
}
