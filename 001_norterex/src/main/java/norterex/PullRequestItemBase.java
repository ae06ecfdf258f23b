/*
 * Renders one change link as a table cell and tooltip. render writes a '#number: ' prefix, marked
 * when the link's edge is unbound, and then defers to describe. describeWith writes a
 * direction-dependent sentence naming branches and repositories, followed by the author, the date,
 * an inaccessibility note, and the title and description through the link callback. The link style
 * can be swapped after construction for later calls.
 */
package norterex;

import java.util.function.BiConsumer;

import com.miratra.norterex.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PullRequestItemBase implements ColumnRendererFactory, ChangeLinkDescriber {
    private final DirectedRelation anchor;
    private final ChangeGroup refType;
    /**
     * Not final: setStyle changes which style the title and description links receive.
     */
    private LinkCreator style;

    protected PullRequestItemBase(@NotNull DirectedRelation anchor, @NotNull LinkCreator style, @NotNull ChangeGroup refType) {
        this.anchor = anchor;
        this.style = style;
        this.refType = refType;
    }

    @Override
    public @Nullable PaintableImage createRenderer(@NotNull CompositeGraphLayer rowStyle) {
        return null;
    }

    @Override
    public void render(@NotNull RendererRegistry itemInfo, @NotNull StyledTextSink cellSink, @NotNull DateFormatFactory displayContext) {
        StringBuilder label = new StringBuilder();
        label.append("#");
        // For example, timestamp 17 on an unbound edge gives '#17 (inaccessible): '.
        label.append(anchor.getEdge().getTimestamp());
        if(ScanSnapshot.isUnbound(anchor.getEdge())) {
            label.append(" (inaccessible)");
        }
        label.append(": ");

        cellSink.setValue(label.toString(), R.INFO);

        describe(cellSink, displayContext);
    }

    @Override
    public void describeWith(@NotNull ValueSink cellWriter, @NotNull DateFormatFactory displayContext, @NotNull BiConsumer linkCreator) {
        ScanSnapshot pr = anchor.getEdge();
        HostedRepositoryLocation repository = pr.getRepository();
        TargetRepositoryLocation branch = pr.getBranchRef();

        Direction direction = anchor.getDirection();
        // Self-transfers are tested before direction, so they read 'Repository-internal' whatever
        // the direction is.
        if(ChangeLinkDescriber.isSelfTransfer(anchor)) {
            cellWriter.setPath("Repository-internal");
            cellWriter.getLogger(" from branch ");
            cellWriter.setPath(repository.getRef().getNameWithoutRemote());
            cellWriter.getLogger(" to branch ");
            cellWriter.setPath(branch.getRef().getNameWithoutRemote());
        }
        else if(direction != Direction.in && direction != Direction.inout) {
            if(direction != Direction.out) {
                throw new BugException();
            }
            cellWriter.setPath("Outgoing");
            cellWriter.getLogger(" from branch ");
            cellWriter.setPath(repository.getRef().getNameWithoutRemote());
            cellWriter.getLogger(" to repository ");
            // Only the owner of the target repository is shown, not its full id.
            cellWriter.setPath(branch.getRepositoryId().getOwner());
            cellWriter.getLogger(" branch ");
            cellWriter.setPath(branch.getRef().getNameWithoutRemote());
        }
        else {
            cellWriter.setPath("Incoming");
            RepositoryId sourceProvider = repository.getRepositoryId();
            // When the source id is unknown, an incoming link shows just 'Incoming'.
            if(sourceProvider != null) {
                cellWriter.getLogger(" from repository ");
                cellWriter.setPath(sourceProvider.getOwner());
                cellWriter.getLogger(" branch ");
                cellWriter.setPath(repository.getRef().getNameWithoutRemote());
                cellWriter.getLogger(" to branch ");
                cellWriter.setPath(branch.getRef().getNameWithoutRemote());
            }
        }
        cellWriter.setIndex(2);

        AuthorName filter = pr.getAuthorName();
        // The author block is skipped when no author is known; the date is always written.
        if(filter != null) {
            Tooltip.writeLabel("Author", cellWriter);
            cellWriter.getLogger(filter.getDisplayName());
            cellWriter.setIndex(1);
        }

        Tooltip.writeLabel("Date", cellWriter);
        cellWriter.getLogger(displayContext.getDefaultFileName().getDateFormat().format(pr.getLastModified()));

        if(ScanSnapshot.isUnbound(anchor.getEdge())) {
            cellWriter.setIndex(2);
            cellWriter.getLogger("Contents of this " + refType.getNoun() + " are inaccessible, probably due to permission problems.");
        }

        // A title that is empty after truncation is not passed to the link callback.
        final String prLabel = TextTruncator.truncate(anchor.getEdge().getLabel(), 100, 120);
        if(prLabel.length() > 0) {
            linkCreator.accept(prLabel, style);
        }

        final String prDescription = anchor.getEdge().getDescription();
        // The description is passed untruncated, and only when it is non-null and non-empty.
        if(prDescription != null && prDescription.length() > 0) {
            linkCreator.accept(anchor.getEdge().getDescription(), style);
        }
    }

    @Override
    public void renderWith(@NotNull RendererRegistry itemInfo, @NotNull ValueSink cellWriter, @NotNull DateFormatFactory displayContext, @NotNull BiConsumer linkCreator) {
        // Both entry points share one description, so they show the same text.
        describeWith(cellWriter, displayContext, linkCreator);
    }

    @Override
    @Nullable
    public String getLabel() {
        return anchor.getEdge().getLabel();
    }

    @Override
    @NotNull
    public DirectedRelation getLink() {
        return anchor;
    }

    public void setStyle(LinkCreator style) {
        this.style = style;
    }
}
