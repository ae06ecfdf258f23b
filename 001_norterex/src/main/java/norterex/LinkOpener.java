package norterex;

/**
 * Opens a URL.
 *
 */
public interface LinkOpener {
    /**
     * Called with the panel's current url.
     */
    void open(String url);
}
