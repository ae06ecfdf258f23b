package norterex;

/**
 * Column count of the directories image strip: one column per {@link IconVariant}, in its
 * declaration order.
 */
public final class DirectoryIconIndex {

  private DirectoryIconIndex() {
  }

  /**
   * @return the number of directory icon slots, one per variant
   */
  public static int getNextIndex() {
    // Adding or reordering an IconVariant changes this count and the strip's columns.
    return IconVariant.values().length;
  }
}
