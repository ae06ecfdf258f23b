package norterex;

/**
 * Reacts to changes in an {@link ListChangeSource observable list}.
 */
public interface ListObserver {

    /**
     * Is invoked when the list changes.
     * @param list the list now containing the changes
     */
    void onListChanged(ListChangeSource list);
}
