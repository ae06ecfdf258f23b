/*
 * Exposes graph width and height, a non-null list for a given node, and a possibly null styled
 * text item per node.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphModel extends DrawerFactory {
    int getWidth();

    int getHeight();

    @NotNull
    List getEdges(@NotNull GraphNode3 graphNode3);

    @Nullable
    StyledTextItem getEdgeLabel(@NotNull GraphNode3 graphNode3);
}
