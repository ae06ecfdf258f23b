/*
 * Receives FileCompareModel's save-enabled state whenever the model refreshes its title.
 */
package norterex;

public interface TitleListener {
	void updateTitle(boolean saveEnabled);
}
