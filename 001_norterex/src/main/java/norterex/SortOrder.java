/*
 * Ref sort orders, kept in preferences as two booleans.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum SortOrder {
  AS_IS,
  BY_NAME,
  BY_NAME_NUMBERS_REVERSED,
  BY_DATE;
  private SortOrder() {
  }
  @NotNull
  public static SortOrder load(@NotNull Preferences prefs) {
    boolean byDate = prefs.getBoolean("branches.sortRefs.byDate", false);
    boolean numbersReversed = prefs.getBoolean("branches.sortRefs.numbersReversed", false);
    // byDate wins when both flags are true. AS_IS saves both flags as false, so it loads back as
    // BY_NAME.
    SortOrder order = byDate ? BY_DATE : (numbersReversed ? BY_NAME_NUMBERS_REVERSED : BY_NAME);
    return order;
  }
  public void save(Preferences prefs) {
    prefs.putBoolean("branches.sortRefs.byDate", this == BY_DATE);
    prefs.putBoolean("branches.sortRefs.numbersReversed", this == BY_NAME_NUMBERS_REVERSED);
  }
}
