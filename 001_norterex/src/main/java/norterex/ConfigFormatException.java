/*
 * Checked exception that carries either a message or a wrapped cause; NodeFinder throws it for
 * wrong element counts.
 */
package norterex;

public class ConfigFormatException extends Exception {
  public ConfigFormatException(String string) {
    super(string);
  }

  public ConfigFormatException(Exception e) {
    super(e);
  }
}
