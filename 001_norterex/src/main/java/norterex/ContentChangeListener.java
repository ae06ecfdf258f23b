/*
 * Argument-free callback that RefLogPanelModel calls when its view content changes.
 */
package norterex;

public interface ContentChangeListener {
	void contentChanged ();
}
