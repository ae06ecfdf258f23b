/*
 * Describes a request to reveal commits in the log: a set of selections, a selection mode, and
 * merged, direct and transitive flags fixed at construction. Progress is tracked by marking
 * entries as revealed until isFullyRevealed holds; the active flag and the ref state can change
 * afterwards. discardIfOutdated compares the stored state with the panel model and drops the
 * request when it is stale. collectKeys and the getters derive key and ref sets from the entries.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Revelation {
    private static final Logger2 LOG = Log.getLogger("norterex.log.revelation");
    private final Set entries;
    private final RefSelectionMode kind;
    /**
     * Entries already handled; starts empty.
     */
    private final Set revealed;
    private final boolean merged;
    private final boolean direct;
    private final boolean transitive;
    /**
     * Ref state the request was made against; null until setState is called.
     */
    private RefNameSet state;
    private boolean active;
    
    @Nullable
    public static Revelation discardIfOutdated(@Nullable final Revelation item, final RefLogPanelModel logModel) {
        if (item == null) {
            return null;
        }
        final Pair pair = CommitGraphController.checkOutdated(item.state, logModel);
        if ((Boolean) pair.first) {
            Revelation.LOG.warn("Ignoring outdated revelation " + item + ";oldState=" + item.state + ";newState=" + pair.second);
            return null;
        }
        return item;
    }
    
    public Revelation(@NotNull final Sha1Digest item, @Nullable final Titled cell, @NotNull final RefSelectionMode item2) {
        // A single commit: not merged, direct, not transitive.
        this(Collections.singleton(new CommitIdSelection(item, cell)), item2, false, true, false);
    }
    
    public Revelation(@NotNull final Sha1Digest item, @Nullable final Titled second, @NotNull final RefSelectionMode diff, final boolean x, final boolean external) {
        // x becomes merged and external becomes direct; transitive is false.
        this(Collections.singleton(new CommitIdSelection(item, second)), diff, x, external, false);
    }
    
    public Revelation(@NotNull final List value, final boolean z) {
        // Each digest becomes a selection without a key, and the selections are collected into a
        // set with mode SET; z becomes direct.
        this((Set) value.stream().map(item -> new CommitIdSelection((Sha1Digest)item, (Titled)null)).collect(Collectors.toSet()), RefSelectionMode.SET, false, z, false);
    }
    
    public Revelation(@NotNull final Set entries, @NotNull final RefSelectionMode kind, final boolean merged, final boolean direct, final boolean transitive) {
        this.revealed = new HashSet();
        this.active = true;
        this.entries = entries;
        this.kind = kind;
        this.merged = merged;
        this.direct = direct;
        this.transitive = transitive;
    }
    
    @Override
    public String toString() {
		return this.entries + "(" + this.kind + ")";
	}
    
    @NotNull
    public Set getEntries() {
        // Returns a view, not a copy.
        final Set unmodifiableSet = Collections.unmodifiableSet(this.entries);
        return unmodifiableSet;
    }
    
    @NotNull
    public Set getCommits() {
        // Only entries with a non-null key contribute, so the result can be smaller than the
        // number of entries.
        final Set result = new HashSet();
        for (final RefSelectionBase entry : (Set<RefSelectionBase>) this.entries) {
            final Titled cell = entry.refFilter;
            if (cell != null) {
                result.add(cell);
            }
        }
        return result;
    }
    
    @NotNull
    public Set getPaths() {
        final Set result = new HashSet();
        for (final RefSelectionBase entry : (Set<RefSelectionBase>) this.entries) {
			// Builds the union of refs over all entries.
			result.addAll(entry.refs);
        }
        return result;
    }
    
    @NotNull
    public RefSelectionMode getKind() {
        return this.kind;
    }
    
    public boolean isDirect() {
		return this.direct;
	}
    
    public boolean isTransitive() {
		return this.transitive;
	}
    
    public boolean isFullyRevealed() {
		// Holds once every entry has been marked; an empty entry set counts as fully revealed.
		return this.revealed.containsAll(this.entries);
	}
    
    public void markRevealed(final RefSelectionBase entry) {
		this.revealed.add(entry);
	}
    
    public void collectKeys(final Set keys, final Set node) {
        for (final RefSelectionBase entry : (Set<RefSelectionBase>) this.entries) {
            Titled cell = entry.refFilter;
            // Entries without a key take it from their first ref, which is then recorded.
            for (final Sha1Digest id : entry.refs) {
                // Only the first ref sets the key; later refs neither change it nor get recorded.
                // An entry with neither a key nor refs adds null to keys.
                if (cell == null) {
                    cell = CommitRef.of(id);
                    node.add(id);
                }
            }
            keys.add(cell);
        }
    }
    
    public boolean isMerged() {
		return this.merged;
	}
    
    @Nullable
    public RefNameSet getState() {
		return this.state;
	}
    
    public void setState(@NotNull final RefNameSet state) {
        this.state = state;
    }
    
    public boolean isActive() {
		return this.active;
	}
    
    public void setActive(final boolean active) {
		this.active = active;
	}
}
