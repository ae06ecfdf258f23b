package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when an apply arrow in the gutter of the unified view is clicked; left tells whether the
 * left lines of the change are taken over.
 */
public interface GutterSource {
    /**
     * The change is applied from the side that the clicked arrow points to.
     */
    void applyChange(@NotNull LineChange change, boolean left);
}
