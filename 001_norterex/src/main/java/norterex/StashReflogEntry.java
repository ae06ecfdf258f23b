package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a single stash entry in the local Git reflog.
 */
public final class StashReflogEntry {
    
    private final String name;
    private final String message;
    private final Commit2 ref;
    
    public StashReflogEntry(@NotNull String name, @NotNull String message, @NotNull Commit2 ref)
    {
        // The message is kept on a single line, so a multi-line message fails the assertion here
        // rather than being stored.
        Assertions.assertTrue(!message.contains("\n"));
        this.message = message;
        this.ref = ref;
        this.name = name;
    }
    
    @Override
    public String toString()
    {
        return name + "(" + ref + ")";
    }
    
    @Override
    public boolean equals(Object o)
    {
        // All three fields take part in equality, so two entries with the same commit but
        // different reflog names (for example after a new push shifts the indexes) are not equal.
        return o != null && o.getClass() == getClass() && name.equals(((StashReflogEntry) o).getName())
                && ref.equals(((StashReflogEntry) o).getRef())
                && message.equals(((StashReflogEntry) o).getMessage());
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same three fields as equals, which keeps equal entries hashing alike.
        return name.hashCode() ^ ref.hashCode() ^ message.hashCode();
    }
    
    /**
     * Returns the name of the reference in the reflog.
     *
     * @return reflog name
     */
    @NotNull
    public String getName()
    {
        return name;
    }
    
    /**
     * Returns the stash message.
     *
     * @return stash message
     */
    @NotNull
    public String getMessage()
    {
        return message;
    }
    
    /**
     * Returns the stash's object ID.
     *
     * @return object ID of the stash commit
     */
    @NotNull
    public Sha1Digest getCommitId()
    {
        return ref.getId();
    }
    
    /**
     * Returns the referencing commit.
     *
     * @return referencing commit
     */
    @NotNull
    public Commit2 getRef()
    {
        return ref;
    }
    
}
