/*
 * A single query telling whether something is currently active.
 */
package norterex;

public interface Enablement {

    boolean isActive();
}
