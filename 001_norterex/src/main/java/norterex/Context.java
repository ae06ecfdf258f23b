package norterex;

/**
 * Counts what building a merged index view created: entries, and directory nodes made mutable
 * from existing ones or made new.
 */
public final class Context {
    int createdEntries;
    // existing directory nodes copied into mutable form
    int converted;
    // directory nodes created for new directories
    int created;

    public int getCreatedEntries() {
        return createdEntries;
    }

    public int getExistingDirNodes() {
        return converted;
    }

    public int getNewDirNodes() {
        return created;
    }
}
