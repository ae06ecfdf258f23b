/*
 * Decides whether one graph row leads to another by following single primary-child chains, and
 * remembers each answer per ordered row pair.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class AncestorChecker {
	private final Map cache = new HashMap();

	AncestorChecker() {
	}

	public boolean isAncestor(int row1, int row2, @NotNull CommitLanes layoutIndex) {
		if (row1 == row2) {
			return true;
		} else {
			int row = row1;
			Pair key = new Pair(row1, row2);
			Boolean result = (Boolean)this.cache.get(key);
			if (result != null) {
				return result;
			} else {
				List children = new ArrayList();
				children.add(row1);

				List nextChildren;
				// Walks from row1 to its first primary child while the row number is at most row2;
				// the answer is true once row2 appears among the children, and false after a leaf,
				// a fork of two or more children, or passing row2.
				for(; row <= row2; row = (Integer)nextChildren.getFirst()) {
					nextChildren = layoutIndex.primaryChildren(row);
					if (nextChildren.isEmpty()) {
						break;
					}

					if (nextChildren.contains(row2)) {
						result = true;
						break;
					}

					if (nextChildren.size() >= 2) {
						break;
					}
				}

				if (result == null) {
					result = false;
				}

				this.cache.put(key, result);
				return result;
			}
		}
	}
}
