/*
 * Exposes one non-null Sha1Digest; KeyedObjectId and ObjectIdHolder implement it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HasObjectId {
	@NotNull
	Sha1Digest getObjectId();
}
