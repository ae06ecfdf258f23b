/*
 * Callback a settings tree invokes when one of its stored values changes.
 */
package norterex;

public interface SettingsDirtyListener {

	void setChanged();
}
