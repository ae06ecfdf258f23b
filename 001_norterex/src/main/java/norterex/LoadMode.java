package norterex;

/**
 * How the working tree and Index nodes of the log are loaded.
 */
public enum LoadMode
{
    permanent,
    temporary,
    /**
     * The temporary mode is never persisted; it is stored as on-demand.
     */
    ondemand
}
