/*
 * Blocking loader for the stash-on-demand dialog that may update a global setting. After the
 * dialog closes, it turns on automatic stashing when three conditions hold: the checkbox was
 * offered, the dialog ended with state 8, and the checkbox was ticked. State 8 is the code of the
 * Save Stash button.
 */
package norterex;

import java.util.function.Supplier;

class StashDialogHandler extends BlockingLoader {
	final boolean autoStash;
	final StashOptions stashSettings;

	StashDialogHandler(final StashOnDemand stashOnDemand, final Supplier supplier, final boolean autoStash, final StashOptions stashSettings) {
		super(supplier);
		this.autoStash = autoStash;
		this.stashSettings = stashSettings;
	}

	@Override
	protected void onResult(final int state, final BaseDialog dialog) {
		// Any other result, such as Cancel (-1), leaves the settings unchanged even if the box was
		// ticked.
		if (autoStash && state == 8) {
			if (((StashOnDemandDialog) dialog).isAutoStashSelected()) {
				stashSettings.setStashAutomatically(true);
			}
		}
	}
}
