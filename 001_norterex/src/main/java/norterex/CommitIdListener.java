package norterex;

/**
 * Told the id of a commit that should become the selected one.
 */
public interface CommitIdListener {
    void commitSelected(Sha1Digest id);
}
