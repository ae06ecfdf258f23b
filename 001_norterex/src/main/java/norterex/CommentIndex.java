/*
 * Indexes comment lists in two levels, first by a Sha1Digest key and then by file location. Inner
 * maps and lists are created lazily, and only when asked for. Readers use the non-creating paths,
 * which answer a missing entry with an empty set or list. Writers call listFor with create set to
 * get a stored, mutable list they can add to.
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

class CommentIndex {
    private final Map byComment = new HashMap();
    final Map cache = new HashMap();

    protected Set allKeys() {
        return Collections.unmodifiableSet(this.byComment.keySet());
    }

    protected Set keysFor(Sha1Digest key) {
        Map commentIndex = this.mapFor(key, false);
        if (commentIndex == null) {
            return Collections.emptySet();
        }
        // Returns the live key set of the inner map rather than a copy, so locations added later
        // for this key show up in it.
        return commentIndex.keySet();
    }

    @NotNull
    protected List copyListFor(Sha1Digest key, FsPath location) {
        List comments = this.listFor(key, location, false);
        if (comments == null) {
            return Collections.emptyList();
        }
        // The copy lets callers iterate or change the result without touching the stored list.
        return new ArrayList(comments);
    }

    // Returns the per-key map, creating it only when requested.
    @Nullable
    private Map mapFor(Sha1Digest key, boolean create) {
        Map commentIndex = (Map)this.byComment.get(key);
        if (commentIndex == null) {
            if (!create) {
                return null;
            }
            commentIndex = new HashMap();
            this.byComment.put(key, commentIndex);
        }
        return commentIndex;
    }

    @Nullable
    final List listFor(Sha1Digest key, FsPath location, boolean create) {
        Map commentIndex = this.mapFor(key, create);
        if (commentIndex == null) {
            // A null inner map can only come from a non-creating call, because mapFor with create
            // true always returns a map.
            Assertions.assertTrue(!create);
            return null;
        }
        List comments = (List)commentIndex.get(location);
        if (comments == null) {
            if (!create) {
                return null;
            }
            comments = new ArrayList();
            commentIndex.put(location, comments);
        }
        return comments;
    }
}
