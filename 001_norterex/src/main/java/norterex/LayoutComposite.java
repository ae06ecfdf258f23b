/*
 * Container composite of an AbstractSliderPanel; its toString reports the owner's offsets as
 * "x+y", e.g. "0+12".
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class LayoutComposite extends Composite {
	final AbstractSliderPanel owner;

	LayoutComposite(AbstractSliderPanel owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}

	@Override
	public String toString() {
		return owner.offsetX + "+" + owner.offsetY;
	}
}
