/*
 * Receives the ranges and the per-line applier from a finished CompareBlockBuilder run; extra is
 * null there.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface ResultConsumer {
	void onResult(List blocks, @Nullable Map extra, DiffBlockApplier applier, CompareBlockBuilder bld);
}
