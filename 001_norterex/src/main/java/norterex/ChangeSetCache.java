/*
 * Records timestamped changes per repository and answers which of them happened after a given
 * time. Below the size limit it keeps each change exactly. Once the set grows past the limit, the
 * set is dropped and only a cutoff timestamp is kept. After that, queries report a single root
 * entry of type INFINITY. clear returns the cache to exact mode.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class ChangeSetCache {
	private static final int MAX_CACHE_SIZE = SystemProperties.getInt("background.scan.changeSetCacheSize", 100, 2147483647, 100000);
	@Nullable
	private Set changeSets = new HashSet();
	@Nullable
	private Long cutoffTime;

	public void add(FsPath repository, ChangeType ref, long timestamp) {
		if (cutoffTime != null) {
			Assertions.assertTrue(changeSets == null);
			cutoffTime = timestamp;
		} else {
			Assertions.requireNotNull(changeSets).add(new CachedChange(repository, ref, timestamp));
			// With a limit of 100, the 101st distinct change switches to cutoff mode, which keeps
			// the largest of all 101 timestamps.
			if (changeSets.size() > MAX_CACHE_SIZE) {
				cutoffTime = 0L;
				Iterator iterator = changeSets.iterator();

				while(iterator.hasNext()) {
					CachedChange change = (CachedChange)iterator.next();
					cutoffTime = Math.max(change.timestamp, cutoffTime);
				}

				changeSets = null;
			}
		}

	}

	public void clear() {
		changeSets = new HashSet();
		cutoffTime = null;
	}

	public boolean isEmpty() {
		return cutoffTime == null && Assertions.requireNotNull(changeSets).isEmpty();
	}

	public boolean hasNewerThan(long timestamp) {
		if (cutoffTime != null) {
			Assertions.assertTrue(changeSets == null);
			return timestamp < cutoffTime;
		} else {
			Iterator iterator = Assertions.requireNotNull(changeSets).iterator();

			CachedChange change;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				change = (CachedChange)iterator.next();
			} while(timestamp >= change.timestamp);

			return true;
		}
	}

	public Set getChangedSince(long timestamp) {
		if (cutoffTime != null) {
			Assertions.assertTrue(changeSets == null);
			// Once individual repositories are no longer tracked, a cutoff later than the given
			// time yields one entry that covers the whole root.
			return cutoffTime > timestamp ? Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY)) : Collections.emptySet();
		} else {
			Set changes = new HashSet();
			Iterator iterator = Assertions.requireNotNull(changeSets).iterator();

			while(iterator.hasNext()) {
				CachedChange change = (CachedChange)iterator.next();
				if (change.timestamp > timestamp) {
					changes.add(new SubmoduleRef(change.repository, change.ref));
				}
			}

			return changes;
		}
	}
}
