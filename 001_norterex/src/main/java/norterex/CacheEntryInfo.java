/*
 * Read-only view of an entry's sha1 key and file mode.
 */
package norterex;

public interface CacheEntryInfo {
    Sha1Digest getKey();

    GitFileMode getMode();
}
