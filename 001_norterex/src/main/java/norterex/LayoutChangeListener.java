package norterex;

/**
 * Told after a dock manager has shown a new or changed layout.
 */
public interface LayoutChangeListener {
  /**
   * No details are passed; the call only signals that the new layout is now visible.
   */
  void layoutChanged();
}
