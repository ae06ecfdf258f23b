/*
 * Named wrapper whose toString returns the same name it was built with.
 */
package norterex;

public class NamedValue implements Named {
  private final String name;
  private final String displayName;

  public NamedValue(final String name) {
    this.name = name;
    this.displayName = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return displayName;
  }
}
