/*
 * Entry with an FsPath key and a URL; EntryList looks entries up by this key.
 */
package norterex;

public interface KeyedEntry {
    FsPath getKey();

    String getUrl();
}
