/*
 * An output tree node with no image that renders three dots.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EllipsisNode extends OutputNode {
	@Override
	@Nullable
	public PaintableImage getImage() {
		return null;
	}
	
	@Override
	public void render(@NotNull StyledTextSink sink) {
		sink.getLogger("...");
	}
}
