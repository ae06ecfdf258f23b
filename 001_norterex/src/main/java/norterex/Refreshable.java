/*
 * Single-method callback, passed to HostingProvider.createBrowser, that asks its target to
 * refresh.
 */
package norterex;

public interface Refreshable {
    void refresh();
}
