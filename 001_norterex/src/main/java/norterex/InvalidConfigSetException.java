package norterex;

/**
 * Thrown by ParsedConfigFile when a section, subsection or key would not parse back.
 */
public class InvalidConfigSetException extends BugException {
  public InvalidConfigSetException(String message) {
    super(message);
  }
}
