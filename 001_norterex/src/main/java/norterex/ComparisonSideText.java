/*
 * One side's text, plus a stamp compared to detect changes to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ComparisonSideText {
	@NotNull
	TextLines getText();

	long getStamp();
}
