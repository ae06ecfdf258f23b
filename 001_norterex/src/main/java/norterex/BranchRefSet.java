/*
 * Computes, for one commit, which refs to show next to it, split into included tags, the commit's
 * own refs, hidden refs, other refs and related refs. compute reuses a previous result when the
 * comment context is equivalent and the commit is unchanged. Otherwise it gathers start commits
 * from the repository's refs and builds a commit tree from them toward the commit. It walks that
 * tree to collect tags and non-tag refs, then builds and walks a second tree whose refs are
 * subtracted from the related set. Instances do not change after construction, and the getters
 * hand out unmodifiable sets.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchRefSet {

   /**
    * Read once when the class is initialised, so isIncluded keeps that value for the lifetime of
    * the class.
    */
   private static final Logger2 log = Log.getLogger("norterex.log.branches");
   private static final boolean showAllRefs = (new ShowAllRefsOnBranchesOption()).getValueSynchronized();
   @NotNull
   private final Sha1Digest commit;
   @NotNull
   private final Set includedRefs;
   @NotNull
   private final Set ownRefs;
   @NotNull
   private final Set hiddenRefs;
   @NotNull
   private final Set otherRefs;
   @NotNull
   private final Set relatedRefs;
   /**
    * Context the sets were computed against; differs compares a new context with it to decide
    * whether compute can reuse this instance.
    */
   @NotNull
   private final CommentContext refDatabase;


   public static boolean differs(@NotNull CommentContext context, @Nullable BranchRefSet previous) {
      // A null previous always counts as different, so when this returns false the caller may
      // dereference previous.
      return previous == null || !CommentContext.isEquivalent(context, previous.refDatabase);
   }

   public static BranchRefSet compute(@NotNull Sha1Digest commit, @NotNull Repository4 repository, @NotNull CommentContext context, @NotNull NodeCacheDelegate nodeCache, @NotNull RepositoryProvider2 provider, @NotNull Defaults defaults, @Nullable BranchRefSet previous)
      throws GitException {
      // Reuse needs both an equivalent context and the same commit; the short circuit guarantees
      // previous is non-null when previous.commit is read.
      if(!differs(context, previous) && commit.equals(previous.commit)) {
         return previous;
      } else {
         HashSet startCommits = new HashSet();
         Set hiddenRefs = new HashSet(context.getCommentsFor(commit));
         // HEAD is taken out so it never ends up hidden; collectRefs keeps it out of the other
         // sets as well.
         hiddenRefs.remove(CommitRef3.HEAD);
         final TagGroupingConfig filter = context.getFilter();
         // The walker is given the startCommits set itself, which is still empty at this point and
         // filled by the cache task below.
         ObjectSetWalker walker = ObjectSetWalker.create(repository, startCommits, nodeCache, provider);
         TreeSnapshot snapshot = CommentContext.traverse(context, new HashSet(repository.getIds()), Collections.singleton(commit), walker, defaults).finish().configFor(commit);
         nodeCache.submit(cache -> {
            Iterator iterator = repository.getRefNames().iterator();

            while(iterator.hasNext()) {
               CommitRef3 ref = (CommitRef3)iterator.next();
               Sha1Digest refCommit = repository.findId(ref);
               // Refs whose commit has no node in the cache are logged and skipped rather than
               // used as start commits.
               if(cache.findNode(refCommit) == null) {
                  BranchRefSet.log.warn("Commit \'" + refCommit + "\' not present in cache.");
               } else if(TagGroupingConfig.matchesAny(ref, filter)) {
                  startCommits.add(refCommit);
               } else if(BranchRefSet.isIncluded(ref)) {
                  startCommits.add(refCommit);
               }
            }

         });
         CommitTree tree = CommitTree.create(startCommits, commit, false, nodeCache);
         CommitNode3 root = tree.getRoot();
         // If the tree has no root, or its root is not the requested commit, every set in the
         // result is empty.
         if(root != null && Objects.equals(root.getId(), commit)) {
            MultiMap refsByCommit = CommentContext.getStore(context);
            Set relatedRefs = new HashSet();
            Set includedRefs = new HashSet();
            HashSet taggedNodes = new HashSet();
            tree.visit(root, (BiConsumer<CommitNode3, Iteration>) (node, children) -> {
               Set<CommitRef3> refs = BranchRefSet.collectRefs(node.getId(), refsByCommit, true);
               Set tags = (Set)refs.stream().filter(ref -> ref.isTag()).collect(Collectors.toSet());
               Set nonTags = (Set)refs.stream().filter(ref -> !ref.isTag()).collect(Collectors.toSet());
               // Tags are taken only from the first tagged node on a path: once a node is marked,
               // its children are marked too, so their tags are skipped. Example, with A visited
               // before its child B and B before its child C: A has no tags, B has v2, C has v1; B
               // adds v2 and marks C, so v1 is never added.
               if(!tags.isEmpty() && !taggedNodes.contains(node)) {
                  includedRefs.addAll(tags);
                  taggedNodes.add(node);
               }

               if(taggedNodes.contains(node)) {
                  children.iterate((Consumer<CommitNode3>) child -> taggedNodes.add(child));
               }

               relatedRefs.addAll(nonTags);
            });
            // The second tree is built with the flag set to true; the refs on its nodes, tags
            // excluded, form otherRefs.
            tree = CommitTree.create(startCommits, commit, true, nodeCache);
            HashSet otherRefs = new HashSet();
            tree.visit(root, (BiConsumer<CommitNode3, Iteration>) (node, children) -> otherRefs.addAll(BranchRefSet.collectRefs(node.getId(), refsByCommit, false)));
            // A ref found in both walks stays only in otherRefs, and included tags lose any ref
            // that is hidden.
            relatedRefs.removeAll(otherRefs);
            includedRefs.removeAll(hiddenRefs);
            // ownRefs come from the traversal snapshot flattened to a set, not from either tree
            // walk.
            return new BranchRefSet(commit, includedRefs, TreeSnapshot.flattenToSet(snapshot), hiddenRefs, otherRefs, relatedRefs, context);
         } else {
            return new BranchRefSet(commit, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), context);
         }
      }
   }

   private BranchRefSet(@NotNull Sha1Digest commit, @NotNull Set includedRefs, @NotNull Set ownRefs, @NotNull Set hiddenRefs, @NotNull Set otherRefs, @NotNull Set relatedRefs, @NotNull CommentContext refDatabase) {
      this.commit = commit;
      // Set.copyOf makes immutable copies and throws on null elements; otherRefs and relatedRefs
      // are kept as passed and only wrapped when read.
      this.includedRefs = Set.copyOf(includedRefs);
      this.ownRefs = Set.copyOf(ownRefs);
      this.hiddenRefs = Set.copyOf(hiddenRefs);
      this.otherRefs = otherRefs;
      this.relatedRefs = relatedRefs;
      this.refDatabase = refDatabase;
   }

   @NotNull
   public Set getIncludedRefs() {
      return this.includedRefs;
   }

   @NotNull
   public Set getOwnRefs() {
      return this.ownRefs;
   }

   @NotNull
   public Set getHiddenRefs() {
      return this.hiddenRefs;
   }

   @NotNull
   public Set getOtherRefs() {
      // Hidden refs are subtracted on every call, so the stored set still contains them and each
      // caller gets a fresh copy.
      Set refs = new HashSet(this.otherRefs);
      refs.removeAll(this.hiddenRefs);
      return Collections.unmodifiableSet(refs);
   }

   @NotNull
   public Set getRelatedRefs() {
      return Collections.unmodifiableSet(this.relatedRefs);
   }

   @NotNull
   private static Set collectRefs(@NotNull Sha1Digest commit, MultiMap refsByCommit, boolean includeTags) {
      // When the store has no refs for the commit, the store's own empty set is returned instead
      // of a new one.
      Set refs = refsByCommit.get(commit);
      if(refs.isEmpty()) {
         return refs;
      } else {
         HashSet result = new HashSet();
         Iterator iterator = refs.iterator();

         while(iterator.hasNext()) {
            CommitRef3 ref = (CommitRef3)iterator.next();
            // HEAD is never kept; a ref is kept when isIncluded accepts it, or when includeTags is
            // true and it is a tag. Example with the show-all option off: for HEAD, a local branch
            // and a tag, true yields the branch and the tag, false yields only the branch.
            if(!CommitRef3.HEAD.equals(ref) && (isIncluded(ref) || includeTags && ref.isTag())) {
               result.add(ref);
            }
         }

         result.remove(CommitRef3.HEAD);
         return result;
      }
   }

   private static boolean isIncluded(CommitRef3 ref) {
      // With the show-all option on, every ref passes, so tags count as included even when
      // includeTags is false.
      return ref.isBranch() || ref.hasRemote() || showAllRefs;
   }
}
