/*
 * Finish style; GitFlowCli adds -r for REBASE, -S for SQUASH, nothing for MERGE.
 */
package norterex;

public enum FinishMode {
  MERGE, SQUASH, REBASE
}
