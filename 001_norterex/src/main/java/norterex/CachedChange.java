/*
 * Immutable record of one change, with its repository path, change type and timestamp.
 */
package norterex;

final class CachedChange {
	final FsPath repository;
	final ChangeType ref;
	final long timestamp;

	CachedChange(FsPath repository, ChangeType ref, long timestamp) {
		this.repository = repository;
		this.ref = ref;
		this.timestamp = timestamp;
	}
}
