/*
 * Adds drag support to a GraphView. install builds a PointAwareDragSource on the table's control
 * that offers ListTransfer, and registers a DragSourceHandler that calls back into dragStart.
 * dragStart gathers the dragged items through collectDragData, sets the SWT event's image and
 * offsets, and stores the items in DraggedObjectHolder; it allows the drag only when items were
 * found. A multi-node selection is dragged as nodes wrapped in EmptyImageProvider. A single node
 * gets its draggable objects and row image from the DraggableObjectFactory, using the
 * ColoringSource for rendering.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides a handler that will kick off a drag and drop operation on a {@link GraphView} widget.
 */
public final class GraphViewDragSource {

    static final Logger2 log = Log.getLogger("base.table.dnd");

    private final GraphView table;
    private final DraggableObjectFactory draggableProvider;
    private final ColoringSource coloringProvider;

    boolean dragActive;

    /**
     * Install the drag handler on the given table.
     *
     * @param table A table to be adjusted.
     * @param ops Supported operations.
     * @param draggableProvider A callback to get draggable objects on
     *    the selected nodes.
     * @param coloringProvider A provider for coloring information, needed
     *    to create the row image.
     */
    public static void install(
        @NotNull GraphView table,
        int ops,
        @NotNull DraggableObjectFactory draggableProvider,
        @Nullable DragCallback callback,
        @NotNull ColoringSource coloringProvider) {
        // The new object is not stored here; the DragSourceHandler created in its constructor
        // holds the reference.
        new GraphViewDragSource(table, draggableProvider, ops, callback, coloringProvider);
    }

    private GraphViewDragSource(
        @NotNull GraphView table,
        @NotNull DraggableObjectFactory draggableProvider,
        int ops,
        @Nullable DragCallback callback,
        @NotNull ColoringSource coloringProvider) {
        this.table = table;
        this.draggableProvider = draggableProvider;
        this.coloringProvider = coloringProvider;

        // The same list object is given to the handler, so it sees the transfers that are set on
        // the source.
        List transfers = new ArrayList<>( 2 );
        transfers.add( ListTransfer.getInstance() );

        PointAwareDragSource source = new PointAwareDragSource( table.getTableControl(), ops );
        source.setTransfers( (Transfer[])transfers.toArray( new Transfer[0] ) );
        source.addDragSourceListener( new DragSourceHandler( this, callback, transfers ) );
    }

    /** Called when the swt drag and drop operation starts. */
    @Nullable
    final List dragStart(DragSourceEvent event) {
        // The drag is vetoed by default and re-enabled only at the end, so every early return
        // cancels it.
        event.doit = false;

        DragPayload payload = collectDragData( event );
        if ( payload == null ) {
            return null;
        }
        List items = payload.getItems();
        if ( items.isEmpty() ) {
            return null;
        }

        Image image = payload.getImage();
        if ( image != null ) {
            event.image = image;
            event.offsetX = payload.getOffsetX();
            event.offsetY = payload.getOffsetY();
        }

        // The items are stored before doit is set, so they are in place once the drag proceeds.
        DraggedObjectHolder.setValue( items );

        event.doit = true;
        return items;
    }

    @Nullable
    private DragPayload collectDragData(DragSourceEvent event) {
        // Uses the event's point to find the row under the cursor; a drag outside any row produces
        // no payload.
        CacheKey hit = table.getItemAt( event.x, event.y );
        if ( hit == null ) {
            return null;
        }

        GraphItem item = (GraphItem)hit.first;
        List selection = table.getSelectedItems();
        if ( selection.isEmpty() ) {
            return null;
        }
        // If the grabbed node is outside the selection, the selection is replaced by that node
        // alone, so what is dragged matches what is shown as selected.
        if (!selection.contains( item ) ) {
            log.info( "Dragged node " + item + " not contained in selection " + selection );
            selection = Collections.singletonList( item );
            table.setSelectedItemsList( false, selection );
        }

        // With two or more nodes, each one is cast to GraphNode3 and wrapped in an
        // EmptyImageProvider before DragPayload.of builds the payload.
        if ( selection.size() > 1 ) {
            List wrapped = new ArrayList<>( );
            for ( GraphItem node : (List<GraphItem>)selection ) {
                wrapped.add( new EmptyImageProvider( (GraphNode3)node ) );
            }
            return DragPayload.of( wrapped );
        }

        // The single-node path builds a RefDecoration from the control's enabled state, its
        // background, the coloring and DPI-scaled icons; it is used only to render the drag image.
        Control control = table.getTableControl();
        int dpi = WidgetUtils.getDpiFactorOf( control );
        GraphStyle coloring = coloringProvider.getColoring();
        Display display = control.getDisplay();
        RefDecoration decoration = new RefDecoration( control.isEnabled(), control.getBackground(),
            coloring, new TriangleIcon( true, dpi, display ), new RotatedMarkerIcon( coloring, dpi, display ),
            dpi );
        // The factory receives the node and the event's x coordinate; its result is copied into a
        // new list.
        List draggables = new ArrayList<>( draggableProvider.createDraggableObjects( item, event.x ) );
        if ( draggables.isEmpty() ) {
            return null;
        }

        // The image comes only from the second element of the first pair, while the drag items are
        // the first elements of all pairs.
        ImageProvider provider = (ImageProvider)((NullablePair)draggables.getFirst()).second;
        Image image = provider != null ? provider.createImage( decoration, display ) : null;
        List items = (List)draggables.stream().map( pair -> ((NullablePair)pair).first ).collect( Collectors.toList() );

        if ( image == null ) {
            return DragPayload.of( items );
        }
        // The offsets place the cursor at the image's left edge, halfway down; for example, a
        // 20-pixel-tall image gives offsetY 10.
        int height = image.getBounds().height;
        return new DragPayload( items, image, 0, height / 2 );
    }
}
