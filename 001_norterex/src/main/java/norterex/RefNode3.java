package norterex;

import org.jetbrains.annotations.NotNull;

public class RefNode3 extends CommitNode2
{
    private PersonIdent2 labelSource;
    private String label;
    private CheckoutParams details;

    public RefNode3(@NotNull final Sha1Digest cid, @NotNull final WorkflowPath path)
    {
        super(cid, path);
    }

    @Override
    public String getLabel()
    {
        return this.label;
    }

    @Override
    public PersonIdent2 getLabelSource()
    {
        return this.labelSource;
    }

    /**
     * The label and label source come from the commit message and author. They stay null until
     * this runs.
     */
    public void update(@NotNull final CommitData data)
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
