/*
 * Holds the left and right lines. Each createComparison call builds new normalized copies of both
 * sides, while the getters return the originals unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextLinesPair implements TwoSidedLinesFactory {

	private final TextLines left;
	private final TextLines right;

	public TextLinesPair(@NotNull TextLines left, @NotNull TextLines right) {
		this.left = left;
		this.right = right;
	}

	@Override
	@NotNull
	public NormalizedLineComparison createComparison(@NotNull WhitespaceNormalizer normalizer) {
		TextLines mappedLeft = mapLines(left, normalizer);
		TextLines mappedRight = mapLines(right, normalizer);
		return NormalizedLineComparison.create(mappedLeft, mappedRight, normalizer);
	}

	@Override
	@NotNull
	public TextLines getLeftLines() {
		return left;
	}

	@Override
	@NotNull
	public TextLines getRightLines() {
		return right;
	}

	private static @NotNull TextLines mapLines(@NotNull TextLines lines, @NotNull WhitespaceNormalizer normalizer) {
		// Each line i is replaced by its normalized form at the same index, so line numbers match
		// the original.
		String[] mapped = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			mapped[i] = normalizer.normalize(lines.getLine(i));
		}
		return TextLines.fromArray(mapped);
	}
}
