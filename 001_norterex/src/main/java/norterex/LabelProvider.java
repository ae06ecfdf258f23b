/*
 * Supplies a display name and a hook that formats a given title.
 */
package norterex;

public interface LabelProvider {
  String getName();

  String formatName(String name);
}
