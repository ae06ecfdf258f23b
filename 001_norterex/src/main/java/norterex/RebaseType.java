/*
 * Names each rebase kind that HeadReader reports, with a label equal to the constant's name.
 */
package norterex;

public enum RebaseType {
  split("split"),
  modify("modify"),
  interactive("interactive"),
  apply("apply"),
  merge("merge"),
  unknown("unknown");

  public final String label;

  private RebaseType(String label) {
    this.label = label;
  }
}
