/*
 * A tree entry that shows a fixed path string and offers no image or detail text. getLabel,
 * toString and getPath all return that path.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LiteralBranchEntry implements ColumnRendererFactory
{
	private final String path;

	public LiteralBranchEntry(@NotNull String path) {
		this.path = path;
	}

	@Override
	@Nullable
	public PaintableImage createRenderer(@NotNull CompositeGraphLayer pane) {
		return null;
	}

	@Override
	public void render(@NotNull RendererRegistry manager, @NotNull StyledTextSink writer, @NotNull DateFormatFactory formatter) {
		// A trailing slash is split off and drawn in the INFO style. For example, "origin/"
		// renders as "origin" followed by a styled "/". Any other path is written unchanged.
		if (this.path.endsWith("/")) {
			final String replaced = this.path.substring(0, this.path.length() - 1);

			writer.getLogger(replaced);
			writer.setValue("/", com.miratra.norterex.R.INFO);
		} else {
			writer.getLogger(this.path);
		}
	}

	@Override
	public void renderWith(@NotNull RendererRegistry manager, @NotNull ValueSink writer, @NotNull DateFormatFactory formatter, @NotNull BiConsumer scriptBuilder) {
	}

	@Override
	public String getLabel() {
		return this.path;
	}

	@Override
	public String toString() {
		return this.path;
	}

	public String getPath() {
		return this.path;
	}
}
