package norterex;

/**
 * Told whenever the layout of a compare or merge view changes.
 */
public interface MergerLayoutListener {
    void onMergerChanged();
}
