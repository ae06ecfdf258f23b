/*
 * Supplies sets of commit refs. fromRefs snapshots a list, and each call of createCommitRefs
 * collects the getRef() values of its ReferenceItem elements, skipping other items and null refs.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public interface CommitRefsProvider {
	static CommitRefsProvider fromRefs(List refs) {
		List copy = List.copyOf(refs);
		return () -> (Set) copy.stream().map((item) -> {
			return item instanceof ReferenceItem ref ? ref.getRef() : null;
		}).filter(Objects::nonNull).collect(Collectors.toSet());
	}

	Set createCommitRefs();
}
