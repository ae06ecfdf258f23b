/*
 * Run mode passed to StashOperationRunner: yes when proceeding to discard, noButIgnoreUntracked
 * for retries that ignore untracked files.
 */
package norterex;

public enum StashOperation {
	no, noButIgnoreUntracked, yes
}
