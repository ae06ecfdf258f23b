/*
 * One slot in a ResizableStrip: callers set minSize, and layoutAt writes start and size.
 */
package norterex;

public class StripItem {
    int start;
    int minSize;
    int size;

    public void setMinSize(int value) {
        this.minSize = value;
    }

    StripItem() {
    }

    public int getStart() {
        return start;
    }

    public int getSize() {
        return size;
    }
}
