/*
 * Parameterless action without checked exceptions; NO_OP does nothing when run.
 */
package norterex;

public interface VoidAction {
  VoidAction NO_OP = () -> {};
  void run();
}
