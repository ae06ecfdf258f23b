/*
 * Copy-detection options whose toString returns a display label; for example, IN_PLACE prints as
 * "in-place".
 */
package norterex;

public enum CopyDetection {
  SIMILARITY("similarity"),
  IN_PLACE("in-place"),
  CREATION("creation");

  private final String label;

  CopyDetection(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return this.label;
  }
}
