package norterex;

/**
 * Reacts to changes in an {@link ObservableList2 observable list}.
 */
public interface ListObserver {

    /**
     * Is invoked when the list changes.
     * @param list the list now containing the changes
     */
    void onListChanged(ObservableList2 list);
}
