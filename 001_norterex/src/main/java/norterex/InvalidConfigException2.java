package norterex;

/**
 * Thrown by ParsedConfigFile when a section, subsection or key would not parse back.
 */
public class InvalidConfigException2 extends BugException {
  public InvalidConfigException2(String message) {
    super(message);
  }
}
