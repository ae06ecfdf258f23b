/*
 * Status value stored in each WorkflowRun and printed by its toString.
 */
package norterex;

public enum RunStatus {
  success,
  failure,
  pending
}
