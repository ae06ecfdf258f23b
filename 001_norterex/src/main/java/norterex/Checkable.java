/*
 * Reports separately whether something is visible and whether it is enabled.
 */
package norterex;

public interface Checkable {
  boolean isVisible();

  boolean isEnabled();
}
