package norterex;

/**
 * Told whenever a settings tree changes.
 */
public interface ChangeListener4 {

	void setChanged();
}
