/*
 * A line model for the unified changes view that maps display lines to data indexes, comparison
 * sides, segments and optional stripe info.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangesLineModel extends StyledLineSource {
	public abstract int toDataIndex(int lineIndex);

	public abstract int getNextLineIndex(int lineIndex);

	public abstract SideChoice getSide(int lineIndex);

	public abstract int indexOfFilter(LineKey key);

	@NotNull
	public abstract List getSegments();

	@Nullable
	public abstract LineChange getStripeInfo(int lineIndex);
}
