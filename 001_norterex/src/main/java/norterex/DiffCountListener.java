/*
 * Receives the insertion, deletion and modification block counts after each applied result.
 */
package norterex;

public interface DiffCountListener {
	void onChange(int insertions, int deletions, int modifications);
}
