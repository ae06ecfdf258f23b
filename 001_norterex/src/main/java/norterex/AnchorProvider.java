/*
 * Implemented by items that can report the CommentAnchor they are attached to.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AnchorProvider {
	@NotNull
	CommentAnchor getAnchor();
}
