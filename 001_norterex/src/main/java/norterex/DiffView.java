/*
 * Describes a diff view over a ChangesLineModel: per-side state and markers, its lines trimmed or
 * untrimmed, appending to a diff StringBuilder, and setting segments or lines by LineKey with
 * option flags and an append choice.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffView {

    ChangeLineSource getSideState(@NotNull ComparisonSide side);

    @NotNull
    ChangesLineModel getModel();

    @NotNull
    List getLines(boolean trimmed);

    void appendTo(StringBuilder diffBuilder);

    void setSegment(@NotNull ComparisonSide side, LineKey key, int options, boolean append);

    void setLine(LineKey key, int options, boolean append);

    @Nullable
    Marker getMarker(@NotNull ComparisonSide target);

    boolean isEmpty();

    boolean isReady();
}
