/*
 * Comment node that takes its position from its source's anchor. length gives the anchor's line,
 * getRef the anchor's file, and isActive whether the anchor is old. Every call reads the anchor
 * afresh, so the values follow any change the source makes to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Comment node whose source must also be an AnchorProvider; the casts below throw
 * ClassCastException otherwise.
 */
public class HostingBranchNode extends AbstractComment implements JumpTarget
{
    private final AbstractPullRequestActivity source;

    public HostingBranchNode(
            @NotNull AbstractPullRequestActivity source,
            @NotNull String id,
            @NotNull LinkCreator formatter)
    {
        super(source, id, formatter);

        this.source = source;
    }

    @Override
    public boolean isEmpty()
    {
        return isStageSelected();
    }

    @Override
    public int length()
    {
        return ((AnchorProvider) source).getAnchor().getLine();
    }

    @Override
    @Nullable
    public FsPath getRef()
    {
        return ((AnchorProvider) source).getAnchor().getFile();
    }

    @Override
    public void appendTo(@NotNull StringBuilder out)
    {
        // The text form is exactly the source's toString, with nothing added.
        out.append(source.toString());
    }

    public boolean isActive()
    {
        return ((AnchorProvider) source).getAnchor().isOld();
    }
}
