/*
 * Value passed from a DragHandler to TableDragSource: the items to drag plus an optional drag
 * image and its offsets.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DragPayload {

    /**
     * Has no items, so TableDragSource vetoes any drag that receives it.
     */
    public static final DragPayload EMPTY = new DragPayload(Collections.emptyList(), null, 0, 0);

    private final List items;
    private final Image image;
    /**
     * The offsets are copied to the drag event only when an image is present.
     */
    private final int offsetX;
    private final int offsetY;

    /**
     * Creates a payload without a drag image.
     */
    public static DragPayload of(@NotNull List items) {
        return new DragPayload(items, null, 0, 0);
    }

    public DragPayload(@NotNull List items, @Nullable Image image, int offsetX, int offsetY) {
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Copies the list, so later changes to the caller's list do not reach the payload.
        this.items = new ArrayList(items);
    }

    @Nullable
    public Image getImage() {
        return image;
    }

    @NotNull
    public List getItems() {
        return this.items;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
