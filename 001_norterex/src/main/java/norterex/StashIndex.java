/*
 * Indexes a repository's stashes so that graph code can find a stash, and its base commit, from
 * any commit the stash is made of. load reads each stash reflog entry, checks its parents, and
 * fills two maps in the same step. The first maps a stash id to its base commit and reflog entry.
 * The second maps each read commit's id to its stash id. A gitdir that is not root gets the shared
 * EMPTY index.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashIndex implements StashLookup {
    public static final StashIndex EMPTY = new StashIndex(Collections.emptyMap(), Collections.emptyMap());
    private static final Logger2 LOG = Log.getLogger("norterex.log.stash");
    /**
     * Maps a stash commit id to its first parent and its reflog entry; its key set is what
     * getNodes returns.
     */
    private final Map<Sha1Digest, StashIndexEntry> entries;
    /**
     * Maps the id of every read commit of a stash (the stash commit itself, its index parent and
     * any untracked parent) to that stash's id. Every value here is also a key in entries.
     */
    private final Map<Sha1Digest, Sha1Digest> stashByChild;

    @NotNull
    public static StashIndex load(@NotNull GitRepository repo, @NotNull FsPath gitdir) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
        if (repo == null) {
            StashIndex.$$$reportNull$$$0(0);
        }
        if (gitdir == null) {
            StashIndex.$$$reportNull$$$0(1);
        }
        if (gitdir.isRoot()) {
            HashMap<Sha1Digest, StashIndexEntry> hashMap = new HashMap<Sha1Digest, StashIndexEntry>();
            HashMap<Sha1Digest, Sha1Digest> hashMap2 = new HashMap<Sha1Digest, Sha1Digest>();
            // A later entry with the same commit id overwrites the earlier one in both maps.
            for (StashReflogEntry entry : (List<StashReflogEntry>) RefList.getStashes(repo)) {
                Sha1Digest id2 = entry.getCommitId();
                Commit2 commit = repo.tryReadTree(id2);
                if (commit == null) {
                    LOG.warn("Working tree stash log entry for " + String.valueOf(entry) + " not found.");
                    continue;
                }
                List<Sha1Digest> parents = commit.getParents();
                // A stash commit needs exactly two or three parents; any other count skips the
                // entry with a warning.
                if (parents.size() < 2 || parents.size() > 3) {
                    LOG.warn("Working tree stash log entry for " + String.valueOf(entry) + " has " + parents.size() + " parents.");
                    continue;
                }
                Sha1Digest base = parents.getFirst();
                Commit2 indexCommit = repo.tryReadTree(parents.get(1));
                // A missing index commit drops the whole entry. A missing untracked commit,
                // handled below, only loses that one mapping.
                if (indexCommit == null) {
                    LOG.warn("Index stash log entry for " + String.valueOf(entry) + " not found.");
                    continue;
                }
                ArrayList<Commit2> branchCommits = new ArrayList<Commit2>();
                branchCommits.add(commit);
                branchCommits.add(indexCommit);
                if (parents.size() == 3) {
                    Commit2 untrackedCommit = repo.tryReadTree(parents.get(2));
                    if (untrackedCommit == null) {
                        LOG.warn("Untracked stash log entry for " + String.valueOf(entry) + " not found.");
                    } else {
                        branchCommits.add(untrackedCommit);
                    }
                }
                hashMap.put(id2, new StashIndexEntry(base, entry));
                for (Commit2 branchCommit : branchCommits) {
                    hashMap2.put(branchCommit.getId(), id2);
                }
            }
            return new StashIndex(hashMap, hashMap2);
        }
        StashIndex stashIndex = StashIndex.EMPTY;
        if (stashIndex == null) {
            StashIndex.$$$reportNull$$$0(2);
        }
        return stashIndex;
    }

    private StashIndex(@NotNull Map<Sha1Digest, StashIndexEntry> entries, @NotNull Map<Sha1Digest, Sha1Digest> stashByChild) {
        if (entries == null) {
            StashIndex.$$$reportNull$$$0(3);
        }
        if (stashByChild == null) {
            StashIndex.$$$reportNull$$$0(4);
        }
        this.entries = entries;
        this.stashByChild = stashByChild;
    }

    @Override
    @NotNull
    public Set<Sha1Digest> getNodes() {
        // This is the map's key-set view, not a copy.
        Set<Sha1Digest> set = this.entries.keySet();
        if (set == null) {
            StashIndex.$$$reportNull$$$0(5);
        }
        return set;
    }

    @Override
    @Nullable
    public StashReflogEntry findCommit(Sha1Digest id) {
        StashIndexEntry stashEntry = this.entries.get(id);
        return stashEntry != null ? stashEntry.entry : null;
    }

    @Nullable
    public Sha1Digest getStashForChild(@NotNull Sha1Digest id) {
        if (id == null) {
            StashIndex.$$$reportNull$$$0(6);
        }
        return this.stashByChild.get(id);
    }

    @Nullable
    public Sha1Digest getBaseCommit(@NotNull Sha1Digest id) {
        if (id == null) {
            StashIndex.$$$reportNull$$$0(7);
        }
        Sha1Digest stashId = this.stashByChild.get(id);
        if (stashId == null) {
            return null;
        }
        // The lookup cannot be null, because load adds the stash to entries in the same iteration
        // that maps its commits to it.
        StashIndexEntry entry = Assertions.requireNotNull(this.entries.get(stashId));
        return entry.base;
    }

    private static void $$$reportNull$$$0(int n) {
        String string;
        switch (n) {
            case 2: 
            case 5: {
                string = "@NotNull method must not return null";
                break;
            }
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
        }
        int length;
        switch (n) {
            case 2: 
            case 5: {
                length = 0;
                break;
            }
            default: {
                length = 1;
                break;
            }
        }
        Object[] arrobject = new Object[length];
        switch (n) {
            case 1: 
            case 4: {
                arrobject[0] = "1";
                break;
            }
            case 2: 
            case 5: {
                break;
            }
            default: {
                arrobject[0] = "0";
                break;
            }
        }
        String string2 = String.format(string, arrobject);
        RuntimeException exception;
        switch (n) {
            case 2: 
            case 5: {
                exception = new IllegalStateException(string2);
                break;
            }
            default: {
                exception = new IllegalArgumentException(string2);
            }
        }
        throw exception;
    }
}
