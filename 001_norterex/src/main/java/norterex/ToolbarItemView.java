/*
 * Receives the label, tooltip, icon, description and state that RepositoryActionBase pushes on
 * every refresh.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ToolbarItemView
{
	void setLabel (@Nullable String label);

	void setToolTip (@Nullable String tooltip);

	void setIcon (@Nullable Image image);

	void setDescription (@Nullable String description);

	void setState (@NotNull ActionState state);
}
