package norterex;

/**
 * Git option that tells whether repositories are refreshed in the background.
 */
public interface GitOptions {
    /**
     * Decides whether repository refreshes may run in the background.
     */
    boolean isBackgroundRefresh();
}
