/*
 * Fills styled tooltip text for navigation rows. Rows that are not commit nodes are treated as
 * ValueWrapper headers: the state name of the wrapped path is written in bold, then either an
 * in-progress note or a Reset Filter link. Commit rows are handed to a dispatcher from the host's
 * session registry, created for the task of the current blame anchor.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class CommitTooltipProvider implements TextItemHost {

    final NavigationPane host;

    CommitTooltipProvider (final NavigationPane host) {
        this.host = host;
    }

    @Override
    public void collectText (@NotNull final Object item,
                             final boolean selected,
                             @NotNull final StyledTextSink builder) {
        fillTooltip ((GraphItem) item, selected, builder);
    }

    public void fillTooltip (@NotNull final GraphItem item, final boolean selected 
             , @NotNull final StyledTextSink builder) {
        // The anchor of the current blame target decides both the in-progress note for headers and
        // the dispatcher location for commit rows; with no target, both see null.
        final AnchoredRef blameTarget = host.model.getBlameTarget();
        final WorkflowPath in = blameTarget != null ? blameTarget.getAnchor() : null;
        if (!(item instanceof CommitGraphNode)) {
            final WorkflowPath next = ((ValueWrapper) item).getNonNullValue();
            final String state = next.getState().getName();

            builder.setBold (true);
            builder.getLogger (state);
            builder.setBold (false);

            // The note appears only while the host is active and this header's path equals the
            // anchor. Otherwise, if a branch is selected in the log model, a link with the id
            // reset-filter is offered instead.
            if (host.active && Objects.equals (next, in)) {
                builder.getLogger (" (" + UiStrings.ellipsize ("in progress") + ")");
            } else if (host.log.getSelected() != null) {
                builder.getLogger (" (");
                builder.setPair ("Reset Filter", "reset-filter");
                builder.getLogger (")");
            }
        } else {
            final CommitGraphNode node = (CommitGraphNode) item;
            // A null anchor passes a null location to createDispatcher.
            final FilePath location = in != null ? in.getTask() : null;
            host.graphModel.createDispatcher (location).dispatch (node.getTitle(), builder);
        }
    }

    @Override
    public boolean isMirrored() {
        return false;
    }

}
