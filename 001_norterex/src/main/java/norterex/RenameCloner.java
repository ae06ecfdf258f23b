/*
 * Produces a copy of an entry, carrying rename information taken from target; RenameProcessor
 * passes null for entries that have no rename partner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RenameCloner
{
	@NotNull
	DetailedEntry cloneWithRename(
			@NotNull DetailedEntry entry,
			@Nullable Target target
	);
}
