package norterex;

/**
 * Runs when a check menu item is chosen, with the item's new checked state.
 */
@FunctionalInterface
interface ItemRunner {
  /**
   * Gets the state after the change, e.g. true when the item was just checked.
   */
  void run(boolean checked);
}
