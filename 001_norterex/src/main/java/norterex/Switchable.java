/*
 * Declares a readable and settable enabled flag; setEnabled also returns a boolean.
 */
package norterex;

public interface Switchable
{
	boolean isEnabled();

	boolean setEnabled(boolean enabled);
}
