/*
 * Indexes comments by commit, then file, then anchor line, so a diff pass can take out the
 * comments at each changed line and the caller can then collect whatever remains. Lookups never
 * create entries; only addComment does, by calling findEntry with create set.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommentMap {
  /**
   * Maps commit to file to line. Inner maps are created on the first addComment for that commit
   * and file, and they are not removed when all their lines have been taken.
   */
  private final Map<Sha1Digest, Map<FsPath, MultiMap<Integer, GitHubCommentItem>>> commentsByCommit = new HashMap();

  // returns the comments at the given line and removes them from this map
  @NotNull
  protected Set<GitHubCommentItem> getCommentsAt(Sha1Digest commit, FsPath file, int line) {
    MultiMap<Integer, GitHubCommentItem> lines = this.findEntry(commit, file, false);
    // An unknown commit or file yields an empty set and creates nothing in the map.
    if (lines == null) {
      Set<GitHubCommentItem> empty = Collections.emptySet();
      return empty;
    } else {
      Set<GitHubCommentItem> result = lines.get(line);
      // Removing the line is what stops a comment from being positioned twice, and it is why
      // getAllComments later returns only the unmatched comments.
      lines.removeAll(line);
      Set unmodifiable = Collections.unmodifiableSet(result);
      return unmodifiable;
    }
  }

  protected void addComment(Sha1Digest commit, FsPath file, GitHubCommentItem comment) {
    // With create set, findEntry builds any missing levels, so lines is not null here; the key is
    // the comment's anchor line.
    MultiMap<Integer, GitHubCommentItem> lines = this.findEntry(commit, file, true);
    ((MultiMap)Assertions.requireNotNull(lines)).put(comment.getAnchor().getLine(), comment);
  }

  protected Set<Sha1Digest> getCommits() {
    // A read-only view of the commit keys, not a copy.
    return Collections.unmodifiableSet(this.commentsByCommit.keySet());
  }

  protected Set<FsPath> getRefs(Sha1Digest commit) {
    Map<FsPath, MultiMap<Integer, GitHubCommentItem>> refs = this.findMap(commit, false);
    // Returns the live key set of the file map. A file stays listed even after all its lines have
    // been removed, in which case getAllComments gives an empty set for it.
    return refs == null ? Collections.emptySet() : refs.keySet();
  }

  protected Set<GitHubCommentItem> getAllComments(Sha1Digest commit, FsPath file) {
    MultiMap<Integer, GitHubCommentItem> comments = this.findEntry(commit, file, false);
    if (comments == null) {
      return Collections.emptySet();
    } else {
      Set<GitHubCommentItem> result = new HashSet();
      // Merges the comments of every remaining line into one new set, so later changes to the map
      // do not affect the returned set.
      Iterator iterator = comments.keys().iterator();

      while(iterator.hasNext()) {
        Integer key = (Integer)iterator.next();
        result.addAll(comments.get(key));
      }

      return result;
    }
  }

  @Nullable
  private Map<FsPath, MultiMap<Integer, GitHubCommentItem>> findMap(Sha1Digest commit, boolean create) {
    // With create unset a missing commit gives null; with it set, an empty file map is stored for
    // the commit first.
    Map<FsPath, MultiMap<Integer, GitHubCommentItem>> refs = (Map)this.commentsByCommit.get(commit);
    if (refs == null) {
      if (!create) {
        return null;
      }

      refs = new HashMap();
      this.commentsByCommit.put(commit, refs);
    }

    return refs;
  }

  @Nullable
  private MultiMap<Integer, GitHubCommentItem> findEntry(Sha1Digest commit, FsPath file, boolean create) {
    Map<FsPath, MultiMap<Integer, GitHubCommentItem>> refs = this.findMap(commit, create);
    if (refs == null) {
      return null;
    } else {
      MultiMap<Integer, GitHubCommentItem> entry = (MultiMap)refs.get(file);
      if (entry == null) {
        if (!create) {
          return null;
        }

        // The new multimap is stored before it is returned, so later calls for the same commit and
        // file share it.
        entry = MultiMap.newSetMultimap();
        refs.put(file, entry);
      }

      return entry;
    }
  }
}
