/*
 * On execution, asks the ShellScope for a Shell through resetCache, requires it to be non-null,
 * creates a 123 by 123 image on that shell's display and logs it to "norterex.debug"; the action
 * starts in the off state.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ImageDebugTask extends Action {
	@NotNull
	private final ShellScope context;

	public ImageDebugTask(@NotNull ShellScope context) {
		this.context = context;
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		Shell s = Assertions.requireNotNull(context.resetCache());
		Display display = s.getDisplay();
		Image img = new Image(display, 123, 123);
		Log.getLogger("norterex.debug").info(img);
	}
}
