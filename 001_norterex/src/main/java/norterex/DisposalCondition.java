/*
 * Lets a scheduled task check whether its target is gone before it runs.
 */
package norterex;

public interface DisposalCondition {
  boolean isDisposed();
}
