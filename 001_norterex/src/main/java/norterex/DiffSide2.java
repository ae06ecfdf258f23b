package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a comparison. The stamp changes whenever its text changes.
 */
public interface DiffSide2 {
	@NotNull
	TextLines getText();

	long getStamp();
}
