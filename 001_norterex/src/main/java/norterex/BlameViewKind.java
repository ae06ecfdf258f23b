/*
 * Five view kinds, declared in the order blame, blameOrigin, origins, log, diff.
 */
package norterex;

public enum BlameViewKind {
    blame,
    blameOrigin,
    origins,
    log,
    diff
}
