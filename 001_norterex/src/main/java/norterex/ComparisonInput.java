/*
 * What a comparison reads: both sides, whether they are disposed, earlier block ranges, and the
 * tokenizing language.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ComparisonInput {
	ComparisonSideText getSideA();

	ComparisonSideText getSideB();

	boolean isDisposed();

	List getBlockList();

	@NotNull
	Language getPolicy();
}
