/*
 * Entry kinds that a manifest line's type letter maps to.
 */
package norterex;

public enum FileType {
    FILE,
    EXECUTABLE,
    ARCHIVE,
    ARCHIVE_FILE,
    ARCHIVE_LINK,
    ARCHIVE_EXECUTABLE
}
