/*
 * Computes a horizontal layout for a row of StripItem entries, followed by a plus position and a
 * popup position. Callers set the spacings and add items, then call layoutAt and read the results
 * from the items, getPlusX and getPopupX. layoutAt resets each item to its minimum size and places
 * the items from leadingSpace. If they overflow the space before popupX less trailingSpace,
 * layoutAt caps their sizes and applies a scroll shift that is kept between calls. The shift keeps
 * the focused item inside the visible span.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class ResizableStrip {
    private final List<StripItem> items;
    private int leadingSpace;
    private int minGap;
    private int padding;
    private int trailingSpace;
    private int endSpace;
    private int plusX;
    private int popupX;
    /**
     * Scroll offset kept across layoutAt calls: 0 when everything fits, otherwise clamped between
     * 0 and maxShift.
     */
    private int shift;

    @Nullable
    private StripItem focusedItem;

    /**
     * Summary of plusX, popupX and each item's start-to-end range.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("plus.x = ").append(plusX).append(", ");
        buffer.append("popup.x= ").append(popupX);
        for (StripItem item : items) {
            buffer.append(", [");
            buffer.append(item.start + " - " + (item.start + item.size));
            buffer.append("]");
        }
        return buffer.toString();
    }

    public void setLeadingSpace(int value) {
        this.leadingSpace = value;
    }

    public void setMinGap(int value) {
        this.minGap = value;
    }

    public void setPadding(int value) {
        this.padding = value;
    }

    public int getPopupX() {
        return popupX;
    }

    public int getEndSpace() {
        return endSpace;
    }

    public void setEndSpace(int endSpace) {
        this.endSpace = endSpace;
    }

    public int getPlusX() {
        return plusX;
    }

    public int getTrailingSpace() {
        return trailingSpace;
    }

    public void setTrailingSpace(int trailingSpace) {
        this.trailingSpace = trailingSpace;
    }

    /**
     * Minimum strip width. Example: leadingSpace 4, minGap 2, padding 6, trailingSpace 3 and
     * endSpace 5 give 4+6+2+3+5 = 20.
     */
    public int totalLength() {
        return Math.max(leadingSpace, minGap)
                + padding
                + minGap
                + trailingSpace
                + endSpace;
    }

    public ResizableStrip() {
        this.items = new ArrayList();
    }

    // Lays the items out for the given width; if they don't fit, they are shrunk
    // and shifted so that the focused item stays visible.
    public void layoutAt(int position) {
        // Precondition: padding must be at least minGap.
        Assertions.assertTrue(padding >= minGap);

        // A position below totalLength is raised to it first. Example: position 100 with endSpace
        // 5 gives popupX 95.
        popupX = Math.max(position, totalLength()) - endSpace;

        for (StripItem item : items) {
            item.size = item.minSize;
        }

        // Where the plus would sit if every item kept its minimum size.
        int tentativePlusX = leadingSpace + totalItemSize();
        int availablePopupWidth = popupX - trailingSpace;
        if (tentativePlusX <= availablePopupWidth) {
            plusX = tentativePlusX;
            assignPositions(leadingSpace);
            shift = 0;
        } else {
            plusX = availablePopupWidth;

            // The overflow branch needs at least one item, because it looks up the first and last
            // items.
            Assertions.assertTrue(items.size() > 0);

            clampSizes(plusX);

            assignPositions(leadingSpace);

            // How far items can scroll left before the last item's end meets plusX. Example:
            // leadingSpace 4, total size 120 and plusX 90 give 34.
            int maxShift = leadingSpace + totalItemSize() - plusX;
            Assertions.assertTrue(maxShift >= 0);

            shift = Math.min(shift, maxShift);
            if (focusedItem == null) {
                return;
            }

            StripItem first = CollectionUtils.getFirst(items);
            StripItem last = CollectionUtils.getLast(items);

            int minLeft = (focusedItem == first ? leadingSpace : minGap);
            int minRight = (focusedItem == last ? 0 : minGap);
            // The focused item's left edge would fall inside its left margin, so the shift is
            // reduced until the edge sits exactly at minLeft.
            if (focusedItem.start - shift < minLeft) {
                shift = focusedItem.start - minLeft;
            }
            // The right edge passes plusX less its margin, so the shift grows just enough, never
            // beyond maxShift.
            if (focusedItem.start + focusedItem.size - shift
                    > plusX - minRight) {
                shift = Math.min(maxShift,
                        focusedItem.start + focusedItem.size - plusX
                                + minRight);
            }
            // Never shift right of the unshifted layout.
            shift = Math.max(0, shift);
            assignPositions(leadingSpace - shift);
        }
    }

    public StripItem addItem() {
        StripItem item = new StripItem();
        items.add(item);
        return item;
    }

    public List getItems() {
        return Collections.unmodifiableList(items);
    }

    public void setFocusedItem(@Nullable StripItem item) {
        Assertions.assertTrue(item == null || items.contains(item));
        focusedItem = item;
    }

    private int totalItemSize() {
        int result = 0;
        for (StripItem item : items) {
            result += item.size;
        }
        return result;
    }

    private void assignPositions(int start) {
        int position = start;
        for (StripItem item : items) {
            item.start = position;
            position += item.size;
        }
    }

    /**
     * Caps each item so that it fits within plusX together with its margins. Example: plusX 90,
     * leadingSpace 4 and minGap 2 cap the first item at 84, middle items at 86 and the last at 88.
     * A lone item is capped at 86.
     */
    private void clampSizes(int plusX) {
        StripItem first = CollectionUtils.getFirst(items);
        StripItem last = CollectionUtils.getLast(items);
        for (StripItem item : items) {
            int minLeft = (item == first ? leadingSpace : minGap);
            int minRight = (item == last ? 0 : minGap);
            item.size = Math.min(item.size, plusX - minLeft - minRight);
        }
    }
}
