/*
 * Describes one work-tree entry: its kind, executable flag, times, size, name and path.
 */
package norterex;

interface EntryMetadata {

    FileKind getData();

    boolean isExecutable();

    long getModifiedTime();

    long getChangedTime();

    long getSize();

    String getName();

    String getPath();

    BlobHashSource getType();
}
