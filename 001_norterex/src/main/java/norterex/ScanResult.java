package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ranges of a status scan: repository-relative paths, each with the depth to which it is
 * scanned. A path given twice keeps its deepest depth.
 */
public final class ScanResult {
	/**
	 * Insertion order is kept for getRefs, getPaths and toString.
	 */
	private final Map<FsPath, ChangeType> depths = new LinkedHashMap<>();

	@NotNull
	public static ScanResult of(@NotNull Collection<SubmoduleRef> ranges) {
		final ScanResult result = new ScanResult();
		for (SubmoduleRef range : ranges) {
			result.setDepth(range.getPath(), range.getDepth());
		}
		return result;
	}

	@NotNull
	public static ScanResult of(@NotNull SubmoduleRef range) {
		return of(Collections.singleton(range));
	}

	@NotNull
	public static ScanResult of(@NotNull FsPath path, @NotNull ChangeType depth) {
		return of(new SubmoduleRef(path, depth));
	}

	/**
	 * Each path alone, without anything below it.
	 */
	@NotNull
	public static ScanResult ofPaths(@NotNull Collection<FsPath> paths) {
		final ScanResult result = new ScanResult();
		for (FsPath path : paths) {
			// EMPTY scans the path alone, without anything below it.
			result.setDepth(path, ChangeType.EMPTY);
		}
		return result;
	}

	/**
	 * The ranges below location, relative to it; a range at location itself becomes the root.
	 * Ranges outside location are dropped.
	 */
	@NotNull
	public static ScanResult relativeTo(@NotNull FsPath location, @NotNull ScanResult ranges) {
		final ScanResult result = new ScanResult();
		for (Map.Entry<FsPath, ChangeType> entry : ranges.depths.entrySet()) {
			final FsPath path = entry.getKey();
			if (path.equals(location)) {
				result.setDepth(FsPath.ROOT, entry.getValue());
			}
			else if (location.isRoot()) {
				result.setDepth(path, entry.getValue());
			}
			else {
				// A null result is skipped, so ranges outside location are dropped.
				final FsPath relative = FsPath.relativize(path, location);
				if (relative != null) {
					result.setDepth(relative, entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * True when the root is scanned at infinite depth, so every path is included.
	 */
	public static boolean coversEverything(@NotNull ScanResult ranges) {
		// Only an explicit INFINITY range on the root counts; ranges on child paths never do,
		// however deep.
		return ranges.getDepth(FsPath.ROOT) == ChangeType.INFINITY;
	}

	/**
	 * The number of segments of the deepest path; 0 for the root alone or no ranges.
	 */
	public static int maxDepth(@NotNull ScanResult ranges) {
		int max = 0;
		for (FsPath path : ranges.depths.keySet()) {
			// For example, the paths a/b and a/b/c give 3.
			max = Math.max(max, path.getSegments().length);
		}
		return max;
	}

	/**
	 * Replaces each range of the deepest paths by its parent, scanned to infinite depth, which
	 * covers it; the other ranges stay.
	 */
	@NotNull
	public static ScanResult toParentRanges(@NotNull ScanResult ranges) {
		final int max = maxDepth(ranges);
		final ScanResult result = new ScanResult();
		for (Map.Entry<FsPath, ChangeType> entry : ranges.depths.entrySet()) {
			final FsPath path = entry.getKey();
			// The max > 0 check leaves a lone root range as it is, since the root has no parent.
			if (max > 0 && path.getSegments().length == max) {
				// Sibling paths merge into one parent range: {a/b EMPTY, c EMPTY} becomes {a
				// INFINITY, c EMPTY}.
				result.setDepth(path.requireParent(), ChangeType.INFINITY);
			}
			else {
				result.setDepth(path, entry.getValue());
			}
		}
		return result;
	}

	private ScanResult() {
	}

	/**
	 * Adds the range, or deepens the path's existing range.
	 */
	public void setDepth(@NotNull FsPath path, @NotNull ChangeType depth) {
		// For a new path, depths.get gives null, and that null is what max receives.
		depths.put(path, ChangeType.max(depths.get(path), depth));
	}

	/**
	 * Null when the path has no range of its own.
	 */
	@Nullable
	public ChangeType getDepth(@NotNull FsPath path) {
		return depths.get(path);
	}

	@NotNull
	public List<SubmoduleRef> getRefs() {
		final List<SubmoduleRef> refs = new ArrayList<>(depths.size());
		for (Map.Entry<FsPath, ChangeType> entry : depths.entrySet()) {
			refs.add(new SubmoduleRef(entry.getKey(), entry.getValue()));
		}
		return refs;
	}

	/**
	 * The paths of the ranges, without their depths.
	 */
	@NotNull
	public Set<FsPath> getPaths() {
		// A copy; changing it leaves the ranges as they are.
		return new LinkedHashSet<>(depths.keySet());
	}

	public boolean isEmpty() {
		return depths.isEmpty();
	}

	public int size() {
		return depths.size();
	}

	@Override
	public String toString() {
		return depths.toString();
	}
}
