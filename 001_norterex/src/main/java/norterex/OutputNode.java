package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common base class for nodes of the output tree.
 *
 */
abstract class OutputNode extends TreeNode {
	/**
	 * May return <code>null</code> if no image should be shown.
	 * 
	 * @return image
	 */
	@Nullable
	public abstract PaintableImage getImage();
	/**
	 * Writes this node's styled text into the sink.
	 */
	public abstract void render(@NotNull StyledTextSink sink);

	protected OutputNode() {
	}
}
