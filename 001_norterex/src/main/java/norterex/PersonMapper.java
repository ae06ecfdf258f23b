/*
 * Transforms a person identity; IDENTITY returns its argument unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PersonMapper {
	PersonMapper IDENTITY = p -> p;

	@NotNull
	PersonIdent2 map(@NotNull PersonIdent2 ident);
}
