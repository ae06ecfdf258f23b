package norterex;

/**
 * The form in which {@link FileSet#selectMatching} hands out the matching selected entries: LOCAL
 * gives the entries themselves, STAGED their repository paths, as the commit takes them.
 */
public enum EntryKinds {
    LOCAL,
    STAGED
}
