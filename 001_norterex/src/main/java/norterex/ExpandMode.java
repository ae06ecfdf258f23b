/*
 * Offers a fixed set of four named constants; the private constructor blocks further instances, so
 * comparing them with == is enough.
 */
package norterex;

public final class ExpandMode {

  public static final ExpandMode NEVER = new ExpandMode("never");
  public static final ExpandMode FIRST_LEVEL = new ExpandMode("1st level");
  public static final ExpandMode SINGLE = new ExpandMode("single");
  public static final ExpandMode SECOND_LEVEL = new ExpandMode("2nd level");

  private final String description;

  private ExpandMode(String description) {
    this.description = description;
  }

  @Override
  public String toString() {
    // Yields the label given at construction, such as "2nd level".
    return description;
  }
}
