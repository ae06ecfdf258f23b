/*
 * Parameterless action that may fail with a checked GitException.
 */
package norterex;

public interface ThrowingRunnable2 {
  void run() throws GitException;
}
