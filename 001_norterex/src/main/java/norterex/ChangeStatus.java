/*
 * Change states that an Index/worktree status entry can report.
 */
package norterex;

public enum ChangeStatus { unchanged, added, intentToAdd, removed, modified; }
