/*
 * Names three reachability modes as plain constants: ALL, INCOMING and NONE.
 */
package norterex;

public enum ReachabilityMode {
  ALL,
  INCOMING,
  NONE
}
