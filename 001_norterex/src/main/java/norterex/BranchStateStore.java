/*
 * A single query for whether some branch state is ready.
 */
package norterex;

public interface BranchStateStore {
	boolean isReady();
}
