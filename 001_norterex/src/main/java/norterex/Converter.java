/*
 * Callback that maps an object id to a converted value whose type is left to the implementation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Converter {
	Object convert(@NotNull Sha1Digest objectId);
}
