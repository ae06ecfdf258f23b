/*
 * Holds a debug switch read once from a system property, default false.
 */
package norterex;

public class CommitGraphIcons {
  static final boolean debug = SystemProperties.getBoolean("commitGraphIcons.debug", false);
}
