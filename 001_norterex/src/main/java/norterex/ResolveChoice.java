/*
 * Resolution choices; ConflictResolveAction maps each to a checkout side or none.
 */
package norterex;

public enum ResolveChoice {
    ASIS,
    OURS,
    THEIRS,
    CONFLICT_SOLVER;
}
