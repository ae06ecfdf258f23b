/*
 * Extends the diff colour scheme with colours for conflicted and unresolved blocks.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface ConflictColors extends DiffColorScheme {
	@NotNull
	Color conflictColor(boolean hasChildren);

	@NotNull
	Color unresolvedColor();
}
