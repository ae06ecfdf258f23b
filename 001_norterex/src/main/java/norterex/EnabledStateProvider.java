/*
 * Reports whether something is enabled through one boolean query.
 */
package norterex;

public interface EnabledStateProvider {
    public boolean isEnabled();
}
