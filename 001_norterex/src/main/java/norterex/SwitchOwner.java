package norterex;

/**
 * An on/off setting that a toggle action shows and flips.
 */
public interface SwitchOwner {
	boolean isEnabled();

	/**
	 * Receives the flipped value, the negation of what isEnabled returned.
	 */
	void setEnabled( boolean enabled );
}
