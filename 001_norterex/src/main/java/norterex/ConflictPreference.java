/*
 * Chooses how SubmoduleConflictHandler picks a side; NONE always yields the current side.
 */
package norterex;

public enum ConflictPreference
{
	NONE,
	PREFER_DEFINED,
	PREFER_CURRENT
}
