/*
 * Read-only view of a node's enabled and visible flags, passed to renderers.
 */
package norterex;

public interface NodeStateQuery {
    boolean isEnabled();

    boolean isVisible();
}
