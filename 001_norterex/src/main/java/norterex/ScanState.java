package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What one status scan covered: each directory it recorded, with the depth to which its content
 * was scanned, and each file whose status it sent. Later refreshes compare against it to tell
 * which known entries the scan did not report again.
 */
public final class ScanState {

	/**
	 * Used only as a map from directory to depth; it starts with no refs and is filled through
	 * record().
	 */
	private final ScanResult directories = ScanResult.of(Collections.<SubmoduleRef>emptyList());
	/**
	 * Insertion order is kept, so getFiles lists files in the order they were marked.
	 */
	private final Set<FsPath> files = new LinkedHashSet<>();

	/**
	 * Records the directory as scanned to the given depth; a directory recorded twice keeps its
	 * deepest depth.
	 */
	public void record(@NotNull FsPath directory, @NotNull ChangeType depth) {
		directories.setDepth(directory, depth);
	}

	public void markScanned(@NotNull FsPath file) {
		files.add(file);
	}

	/**
	 * True when the path itself was recorded or marked scanned.
	 */
	public boolean isScanned(@NotNull FsPath path) {
		return files.contains(path) || directories.getDepth(path) != null;
	}

	public boolean containsDir(@NotNull FsPath directory) {
		return directories.getDepth(directory) != null;
	}

	/**
	 * True when the path was scanned itself, or lies in a directory whose recorded depth covers it:
	 * the parent scanned with its immediate entries, or any ancestor scanned to infinite depth.
	 */
	public boolean containsPath(@NotNull FsPath path) {
		if (isScanned(path)) {
			return true;
		}
		FsPath parent = path.getParent();
		ChangeType parentDepth = parent != null ? directories.getDepth(parent) : null;
		// A parent scanned to IMMEDIATES or deeper covers its direct children. For a/b/c, a at
		// IMMEDIATES does not cover it, but a/b at IMMEDIATES does.
		if (parentDepth != null && ChangeType.isAtLeast(parentDepth, ChangeType.IMMEDIATES)) {
			return true;
		}
		// The walk starts at the parent itself, so a parent at INFINITY also counts; an ancestor
		// further up covers the path only at INFINITY.
		for (FsPath ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
			if (directories.getDepth(ancestor) == ChangeType.INFINITY) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		return directories.isEmpty() && files.isEmpty();
	}

	/**
	 * The recorded directories with their depths.
	 */
	@NotNull
	public ScanResult snapshot() {
		return ScanResult.of(directories.getRefs());
	}

	/**
	 * The files marked scanned, each without depth.
	 */
	@NotNull
	public ScanResult getFiles() {
		return ScanResult.ofPaths(files);
	}

	/**
	 * After a scan of the given ranges, records the ranges themselves, so that a range whose
	 * directory is gone counts as scanned, and marks the paths known as modified that the ranges
	 * cover, so that those which are no longer modified are compared too; a modified path outside
	 * them was not reported and keeps its entry. Does nothing without a state.
	 */
	public static void update(@Nullable ScanState state, @NotNull ScanResult ranges, @NotNull Set modifiedPaths) {
		if (state == null) {
			return;
		}
		// Ranges are recorded before the modified paths are checked, so containsPath already sees
		// this scan's ranges.
		for (SubmoduleRef range : ranges.getRefs()) {
			state.record(range.getPath(), range.getDepth());
		}
		// The raw set must hold only FsPath values; any other element throws ClassCastException.
		for (FsPath path : (Set<FsPath>) modifiedPaths) {
			if (state.containsPath(path)) {
				state.markScanned(path);
			}
		}
	}
}
