/*
 * Debug action that keeps creating menus on the owner's shell until creation throws, then disposes
 * every menu it created before the exception propagates.
 */
package norterex;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class MenuCreationTest extends Action {
	@NotNull private final ShellScope owner;

	public MenuCreationTest(@NotNull ShellScope owner) {
		this.owner = owner;
		setState(ActionState.off);
	}
	@Override
	protected void execute() {
		var ds = owner.getShell();
		var menus = new ArrayList<Menu>();
		try {
			// The loop ends only by an exception, so the finally block is the only place the menus
			// are freed.
			while (true) {
				menus.add(new Menu(ds));
			}
		} finally {
			for (var menu : menus) {
				menu.dispose();
			}
		}
	}
}
