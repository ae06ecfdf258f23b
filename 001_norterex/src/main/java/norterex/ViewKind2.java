package norterex;

/**
 * Kinds of view.
 */
public enum ViewKind2 {
    blame,
    blameOrigin,
    origins,
    log,
    diff
}
