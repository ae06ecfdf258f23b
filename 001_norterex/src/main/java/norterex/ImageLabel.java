/*
 * Handle over an image label added by DialogBuilder. setImage returns quietly once the label is
 * disposed, because SWT widgets throw after disposal.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

class ImageLabel implements ImageHandle {
	final Label label;

	ImageLabel(DialogBuilder dialog, Label label) {
		this.label = label;
	}

	@Override
	public void setImage(@NotNull Image image) {
		if (label.isDisposed()) {
			return;
		}
		label.setImage(image);
	}

	@Override
  public Control getControl() {
		return label;
	}
}
