/*
 * Reports whether panels are horizontal, which makes PanelLayoutGroup give them equal heights.
 */
package norterex;

public interface LayoutOrientation
{
    boolean isHorizontalLayout();
}
