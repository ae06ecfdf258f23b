package norterex;

/**
 * Anything that can report whether it is currently enabled.
 */
public interface Switchable2 {
    public boolean isEnabled();
}
