package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies the color that the user gave a repository to the text rendered for it.
 */
final class ColorHelper {
	/**
	 * A null color keeps the sink's current foreground.
	 */
	static void applyColor(@NotNull StyledTextSink sink, @Nullable ColorValue color) {
		if (color != null) {
			sink.setForeground(color);
		}
	}

	/**
	 * Only static methods; no instances are created.
	 */
	private ColorHelper() {
	}
}
