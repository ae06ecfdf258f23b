package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Source data for a CompareBlockBuilder run.
 */
public interface ComparisonInput {
	DiffSide2 getSideA();

	DiffSide2 getSideB();

	boolean isDisposed();

	List getBlockList();

	@NotNull
	Language getPolicy();
}
