/*
 * Gives an item access to its LayoutInfo, which Timeline uses to compare item positions.
 */
package norterex;

public interface LayoutAware {

    LayoutInfo getLayoutInfo();

}
