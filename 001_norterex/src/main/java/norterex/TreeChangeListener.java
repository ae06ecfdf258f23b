/*
 * Notification hook; TreeUpdateVisitor fires it for each reported directory status.
 */
package norterex;

public interface TreeChangeListener {

    void fireTreeChanged();
}
