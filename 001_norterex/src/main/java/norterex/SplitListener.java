package norterex;

/**
 * Notified around an animated visibility change of a split.
 */
public interface SplitListener {
  void onBeforeChange(Side2 side);
  void onAfterChange(Side2 side);
}
