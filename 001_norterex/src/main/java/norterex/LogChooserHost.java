/*
 * Marker interface that adds no members to CommentRow.
 */
package norterex;

public interface LogChooserHost extends CommentRow {}
