/*
 * Holds a fixed pair of left and right text sources and serves them to callers. On each request it
 * builds a fresh NormalizedLineComparison of the two, using the whitespace normalizer the caller
 * passes in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DiffSourcePair implements TwoSidedLinesFactory {
    private final TextLines leftSource;
    private final TextLines rightSource;

    public DiffSourcePair(@NotNull TextLines leftSource, @NotNull TextLines rightSource) {
        this.leftSource = leftSource;
        this.rightSource = rightSource;
    }

    @Override
    @NotNull
    public NormalizedLineComparison createComparison(@NotNull WhitespaceNormalizer normalizer) {
        // No comparison is cached, so each call rebuilds one for the given normalizer.
        NormalizedLineComparison comparison = NormalizedLineComparison.create(this.leftSource, this.rightSource, normalizer);
        return comparison;
    }

    @Override
    @NotNull
    public TextLines getLeftLines() {
        return this.leftSource;
    }

    @Override
    @NotNull
    public TextLines getRightLines() {
        return this.rightSource;
    }
}
