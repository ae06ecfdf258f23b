/*
 * Dialog handler that runs the action's onClose callback when its resetCache hook fires.
 */
package norterex;

class ConfigureToolbarCallback extends OptionHandler2 {
	final ConfigureToolbarAction outer;

	ConfigureToolbarCallback(ConfigureToolbarAction outer) {
		this.outer = outer;
	}
	@Override
	protected void resetCache() {
		outer.onClose.run();
	}
}
