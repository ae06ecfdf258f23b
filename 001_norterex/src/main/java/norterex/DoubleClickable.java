/*
 * Callback that DoubleClickAction invokes when executed; its boolean result is not read there.
 */
package norterex;

public interface DoubleClickable {
    boolean doubleClick();
}
