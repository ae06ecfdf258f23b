package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks that change spans follow one another without gaps or overlaps on both sides, starting at
 * line 0.
 */
final class ContinuityChecker {
    private ContinuityChecker() {
    }

    public static void checkContinuous(@NotNull List<ChangeSpan> spans) {
        int left = 0;
        int right = 0;
        for (ChangeSpan span : spans) {
            Assertions.assertTrue(span.startFor(ComparisonSide.LEFT) == left, () -> "left gap before " + span);
            Assertions.assertTrue(span.startFor(ComparisonSide.RIGHT) == right, () -> "right gap before " + span);
            left = span.endFor(ComparisonSide.LEFT);
            right = span.endFor(ComparisonSide.RIGHT);
        }
    }
}
