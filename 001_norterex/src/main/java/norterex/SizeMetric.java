package norterex;

import org.eclipse.swt.graphics.Point;

/**
 * Picks one extent of a size, e.g. the width of a horizontal layout; see {@link Sizes#WIDTH} and {@link Sizes#HEIGHT}.
 */
public interface SizeMetric {
    /**
     * Returns one component of the size, x or y.
     */
    int measure(Point size);
}
