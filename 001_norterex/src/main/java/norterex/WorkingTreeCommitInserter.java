/*
 * Inserts a synthetic working tree node into a commit list before layout. prependWorkingTree
 * gathers nodes reached as parents from outside the list and asks the RebaseTodoListener for a
 * rebase label. It derives the node's label and ResetMode from LogUpdateDetails and its
 * RefSelector, then inserts the node at the anchor's index, or at the front during a rebase. The
 * previous node is held in workingTreeItem and reused when an equivalent one is built. Outside
 * nodes that are not kept have their children links removed.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkingTreeCommitInserter {
   /**
    * When set but absent from a non-empty list, no node is inserted and null is returned.
    */
   private final Sha1Digest anchorCommit;
   private final RebaseTodoListener listener;
   private final @NotNull CommitFactory itemFactory;
   /**
    * Node kept from the previous call; it replaces an equivalent freshly built node.
    */
   private CommitNode workingTreeItem;

   protected WorkingTreeCommitInserter(@Nullable Sha1Digest anchorCommit, RebaseTodoListener listener, @NotNull CommitFactory itemFactory) {
      this.anchorCommit = anchorCommit;
      this.listener = listener;
      this.itemFactory = itemFactory;
   }

   protected @Nullable RefSelector prependWorkingTree(List<CommitNode> nodeList, LogUpdateDetails details) {
      Set<CommitNode> nodeSet = new HashSet<>(nodeList);
      CommitNode anchorItem = null;
      int anchorPos = 0;
      List<CommitNode> parentList = new ArrayList<>();

      // Seeds the walk with all parents of any node that has a parent outside the list, and
      // remembers the anchor's index as the insertion point.
      for(int i = 0; i < nodeList.size(); ++i) {
         CommitNode item = nodeList.get(i);
         if (!nodeSet.containsAll(item.getParents())) {
            parentList.addAll(item.getParents());
         }

         if (Objects.equals(item.getCommitId(), this.anchorCommit)) {
            anchorItem = item;
            anchorPos = i;
         }
      }

      Set<CommitNode> itemSet = new HashSet<>();
      List<CommitNode> workingItemList = new ArrayList<>();

      // Walks parents transitively, deduplicated by itemSet, and keeps only nodes outside the
      // list. Each kept node is asserted to have a label source.
      while(parentList.size() > 0) {
         CommitNode item = parentList.removeFirst();
         if (itemSet.add(item)) {
            if (!nodeSet.contains(item)) {
               Assertions.assertTrue(item.getLabelSource() != null);
               Assertions.assertTrue(!workingItemList.contains(item));
               workingItemList.add(item);
            }

            parentList.addAll(item.getParents());
         }
      }

      // Anchor expected but missing: clear the outside nodes' children and return null instead of
      // the selector.
      if (nodeList.size() > 0 && this.anchorCommit != null && anchorItem == null) {
         detachChildren(workingItemList);
         return null;
      } else {
         Pair<String, Boolean> commitData = this.listener.describeRebase(nodeList);
         String rebaseData = commitData != null ? commitData.first : null;
         boolean rebaseFlag = commitData != null && commitData.second;
         RefSelector selector = details.getReference();
         LogGraphBuilder.graphLog.debug(() -> "Prepend working tree for " + RefSelector.describe(selector));
         CommitNode workingTreeItem = null;
         boolean indexChanged = details.getReset();
         boolean untracked = details.getChanged();
         // A node is built only when indexChanged, untracked or rebaseFlag is set. With only
         // rebaseFlag set, the base label is "Index".
         if (indexChanged || untracked || rebaseFlag) {
            StringBuilder nameBuilder = new StringBuilder();
            if (indexChanged && untracked) {
               nameBuilder.append("Working Tree/Index");
            } else if (untracked) {
               nameBuilder.append("Working Tree");
            } else if (indexChanged) {
               nameBuilder.append("Index");
            } else {
               nameBuilder.append("Index");
            }

            int changed = selector != null ? selector.getChangedCount() : 0;
            int staged = selector != null ? selector.getStagedCount() : 0;
            int subtrees = selector != null ? selector.getSubmoduleCount() : 0;
            GitException error = selector != null ? selector.getError() : null;
            boolean appended = false;
            // The count section appears only when the selector has submodule data and no error.
            // For example, changed 2, staged 0, subtrees 1 gives " (2 changed, 1 submodule with
            // modifications)", and all zeros give " (clean)".
            if (selector != null && selector.getSubmodules() != null && error == null) {
               nameBuilder.append(" (");
               if (changed > 0) {
                  nameBuilder.append(changed).append(" changed");
                  appended = true;
               }

               if (staged > 0) {
                  if (appended) {
                     nameBuilder.append(", ");
                  }

                  nameBuilder.append(staged).append(" staged");
                  appended = true;
               }

               if (subtrees > 0) {
                  if (appended) {
                     nameBuilder.append(", ");
                  }

                  appendCount(subtrees, nameBuilder, "submodule", "submodules");
                  nameBuilder.append(" with modifications");
                  appended = true;
               }

               if (!appended) {
                  nameBuilder.append("clean");
               }

               nameBuilder.append(")");
            }

            // The rebase label follows, then any error message and its optional detail, as in
            // "Working Tree (2 changed), rebasing: msg".
            if (rebaseData != null) {
               nameBuilder.append(", ").append(rebaseData);
            }

            if (error != null) {
               nameBuilder.append(": ").append(error.getMessage());
               String detail = error.getDetail();
               if (detail != null) {
                  nameBuilder.append("; ").append(detail);
               }
            }

            // Precedence: conflicts first, then changed and staged together (MIXED), only changed
            // (WT), only staged (INDEX), an error alone (MIXED), and otherwise NONE.
            ResetMode resetMode;
            if (selector != null && selector.hasConflicts()) {
               resetMode = ResetMode.CONFLICTS;
            } else if (changed > 0 && staged > 0) {
               resetMode = ResetMode.MIXED;
            } else if (changed > 0) {
               resetMode = ResetMode.WT;
            } else if (staged > 0) {
               resetMode = ResetMode.INDEX;
            } else if (error != null) {
               resetMode = ResetMode.MIXED;
            } else {
               resetMode = ResetMode.NONE;
            }

            workingTreeItem = this.itemFactory.createRefCommit(nameBuilder.toString(), resetMode);
         }

         if (workingTreeItem == null) {
            detachChildren(workingItemList);
            return selector;
         } else {
            if (anchorItem != null) {
               workingTreeItem.attachChild(anchorItem);
            }

            // During a rebase the moved commit is attached and the node goes to the front of the
            // list instead of above the anchor.
            if (rebaseData != null) {
               this.listener.attachMovedCommit(workingTreeItem);
               anchorPos = 0;
            }

            List<CommitNode> pendingItems = new ArrayList<>();
            // Reuse the previous working tree item if nothing relevant changed.
            if (this.isSameItem(workingTreeItem, this.workingTreeItem)) {
               // The fresh node joins the detach list, so its children links are cleared below.
               addIfAbsent(workingTreeItem, workingItemList);
               workingTreeItem = this.workingTreeItem;
            } else {
               // The previous node is dropped and detached instead, and the fresh one is kept for
               // the next call.
               addIfAbsent(this.workingTreeItem, workingItemList);
               this.workingTreeItem = workingTreeItem;
            }

            pendingItems.add(workingTreeItem);
            // The kept node is taken off the detach list so its link to the anchor survives.
            workingItemList.remove(workingTreeItem);
            detachChildren(workingItemList);
            Iterator nodeIterator = pendingItems.iterator();

            while(nodeIterator.hasNext()) {
               CommitNode item = (CommitNode)nodeIterator.next();
               // Inserting at anchorPos shifts the anchor down one place, so the working tree node
               // comes right before it.
               nodeList.add(anchorPos, item);
            }

            return selector;
         }
      }
   }

   /**
    * Two nodes match when both are null, or when both have equal children lists and label sources
    * of the same kind and name. requireNotNull fails if either node lacks a label source.
    */
   private boolean isSameItem(@Nullable CommitNode first, @Nullable CommitNode second) {
      if (first == null && second == null) {
         return true;
      } else if ((first == null ? 1 : 0) != (second == null ? 1 : 0)) {
         return false;
      } else if (!Objects.equals(first.getChildren(), second.getChildren())) {
         return false;
      } else {
         ResetEntry firstEntry = Assertions.requireNotNull(first.getLabelSource());
         ResetEntry secondEntry = Assertions.requireNotNull(second.getLabelSource());
         return firstEntry.getKind() == secondEntry.getKind() && Objects.equals(firstEntry.getName(), secondEntry.getName());
      }
   }

   private static void addIfAbsent(@Nullable CommitNode item, @NotNull List<CommitNode> list) {
      if (item != null && !list.contains(item)) {
         list.add(item);
      }
   }

   private static void detachChildren(List<CommitNode> nodes) {
      Iterator nodeIterator = nodes.iterator();

      while(nodeIterator.hasNext()) {
         CommitNode node = (CommitNode)nodeIterator.next();
         // Iterates over a copy because removeChild changes the children list.
         Iterator childIterator = (new ArrayList<>(node.getChildren())).iterator();

         while(childIterator.hasNext()) {
            CommitNode child = (CommitNode)childIterator.next();
            node.removeChild(child);
         }
      }

   }

   /**
    * Counts up to 1 use the singular, so 1 gives "1 submodule" and 3 gives "3 submodules".
    */
   private static void appendCount(int count, StringBuilder builder, String singular, String plural) {
      builder.append(count).append(" ");
      if (count > 1) {
         builder.append(plural);
      } else {
         builder.append(singular);
      }

   }
}
