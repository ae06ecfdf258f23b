/*
 * Choice field whose items are RemoteRefs, each shown by its label.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RemoteLabelCombo extends ChoiceField {
	RemoteLabelCombo (String label, Composite parent) {
		super(label, parent);
	}

	@Override
	protected @NotNull String formatItem (@NotNull Object item) {
		// Every item must be a RemoteRefs, or the cast throws ClassCastException.
		return toLabel((RemoteRefs)item);
	}

	protected @NotNull String toLabel (@NotNull RemoteRefs remoteRefs) {
		return remoteRefs.getLabel();
	}
}
