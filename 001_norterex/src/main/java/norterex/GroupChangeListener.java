/*
 * Callback that receives a TextPane; CompositeTextPane registers one such listener on each of its
 * panes.
 */
package norterex;

public interface GroupChangeListener {
   void notifyGroupChanged(TextPane pane);
}
