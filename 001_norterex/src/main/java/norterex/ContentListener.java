/*
 * Callback that ObservableList.notifyListener invokes through contentChanged.
 */
package norterex;

public interface ContentListener {
    void contentChanged();
}
