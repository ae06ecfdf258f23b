/*
 * A tab that can be retitled, gives its content page, and can be disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public interface NavigationTab {
	void setTitle(@NotNull String title);

	Composite getPage();

	void dispose();
}
