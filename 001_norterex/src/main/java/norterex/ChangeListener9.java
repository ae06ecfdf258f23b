package norterex;

public interface ChangeListener9 {
  /**
   * Notifies a listener, passing whether anything changed.
   */
  void fireChanged(boolean changed);
}
