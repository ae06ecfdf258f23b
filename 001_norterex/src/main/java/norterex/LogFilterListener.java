/*
 * A callback invoked through fireChanged with a single boolean change flag.
 */
package norterex;

public interface LogFilterListener {
  void fireChanged(boolean changed);
}
