/*
 * Holds one entry's raw bytes, its Line, an optional charset and an index, plus links set after
 * construction. The links are a commit ref and node, an origin entry with an optional from/to pair
 * inside a range node, primary previous entries, a removed-in node, and a child list filled by
 * addRemovedLine. The static collectRelated walks these links to gather a set of related entries,
 * and getText decodes the bytes for display. Entries start alive and not rewritten; markDead and
 * setChanged change those flags.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameEntry {
   private final byte[] content;
   private final Line repository;
   private final Charset charset;
   /**
    * Orders entries in collectRelated, highest first, and is printed by toString.
    */
   private final int uniqueIndex;
   /**
    * Taken from builder.nextSequence() once, in the constructor, and only shown by toString.
    */
   private final long birth;
   @Nullable
   private RepositoryRef ref;
   private BlameNode nodeRef;
   private BlameNode parentRef;
   private BlameEntry firstParent;
   private BlameEntry secondParent;
   private BlameNode graphRef;
   @Nullable
   private BlameEntry originNode;
   @Nullable
   private BlameNode originRef;
   @Nullable
   private BlameEntry mergeBase;
   @Nullable
   private BlameEntry mergeTip;
   @Nullable
   private BlameNode rangeRef;
   private boolean replacement;
   @Nullable
   private List children;
   private boolean alive;
   private boolean rewritten;

   /**
    * Returns the given entries plus what they reach. Each input's origin is included, and so are
    * each drained entry's children (deep only). Each drained entry also adds either its mergeBase
    * (shallow) or every entry from mergeBase to mergeTip in its rangeRef (deep). Because pending
    * compares by uniqueIndex alone, two entries with the same index are held there as one.
    */
   public static List collectRelated(@NotNull Collection entries, boolean deep) {
      // Inputs are marked seen up front, so a link back to one of them does not queue it a second
      // time, and the seen set makes any cycle of links end.
      HashSet seen = new HashSet(entries);
      ArrayList result = new ArrayList();
      // entries with the highest unique index come first
      TreeSet pending = new TreeSet((left, right) -> {
         return -Integer.compare(((BlameEntry)left).uniqueIndex, ((BlameEntry)right).uniqueIndex);
      });
      pending.addAll(entries);
      // Only the input entries' origins are followed; origins of entries found later in the drain
      // are not.
      Iterator entryIterator = entries.iterator();

      BlameEntry entry;
      while(entryIterator.hasNext()) {
         BlameEntry current = (BlameEntry)entryIterator.next();
         entry = current.originNode;
         if (entry != null && seen.add(entry)) {
            pending.add(entry);
         }
      }

      while(pending.size() > 0) {
         // Takes the highest index still pending, so the result is not globally sorted: with
         // pending {5, 3}, draining 5 may add 7, which comes out next, giving 5, 7, 3.
         entry = (BlameEntry)pending.iterator().next();
         pending.remove(entry);
         result.add(entry);
         Iterator childIterator;
         BlameEntry related;
         BlameEntry rangeEntry;
         if (deep && entry.children != null) {
            childIterator = entry.children.iterator();

            while(childIterator.hasNext()) {
               related = (BlameEntry)childIterator.next();
               if (seen.add(related)) {
                  pending.add(related);
               }
            }
         }

         // All three links must be set; setOrigin's asserts still allow a tip without a base, or a
         // base and tip without a range node.
         if (entry.mergeBase != null && entry.mergeTip != null && entry.rangeRef != null) {
            if (!deep) {
               related = entry.mergeBase;
               if (seen.add(related)) {
                  pending.add(related);
               }
            } else {
               int startIndex = entry.rangeRef.indexOfEntry(entry.mergeBase);
               int endIndex = entry.rangeRef.indexOfEntry(entry.mergeTip);
               // A -1 from either lookup, or a base after the tip, skips the range; base at 2 and
               // tip at 4 queues the entries at 2, 3 and 4, while base at 4 and tip at 2 queues
               // none.
               if (startIndex != -1 && endIndex != -1 && startIndex <= endIndex) {
                  for(int index = startIndex; index <= endIndex; ++index) {
                     rangeEntry = entry.rangeRef.getEntry(index);
                     if (seen.add(rangeEntry)) {
                        pending.add(rangeEntry);
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * The content array is stored without a copy, and getContent hands out that same array.
    */
   BlameEntry(@NotNull byte[] content, @NotNull Line repository, @NotNull BlameBuilder builder, @Nullable Charset charset, int uniqueIndex) {
      this.content = content;
      this.repository = repository;
      this.charset = charset;
      this.uniqueIndex = uniqueIndex;
      this.birth = builder.nextSequence();
      this.alive = true;
   }

   @Override
   public String toString() {
      RepositoryRef currentRef = this.ref;
      // Entries without their own charset are decoded here with the platform default.
      String message = this.getText(Charset.defaultCharset());
      return currentRef + " " + message + "(birth=" + this.birth + ";originatingNode=" + (this.originNode != null ? this.originNode.ref : null) + ";replacement=" + this.rewritten + ";uniqueIndex=" + this.uniqueIndex + ")";
   }

   @Nullable
   public RepositoryRef getCommit() {
      return this.ref;
   }

   @Nullable
   public BlameNode getNodes() {
      return this.nodeRef;
   }

   /**
    * Uses the entry's own charset when it has one, else the argument; only one final line feed
    * goes, so "ab\n\n" gives "ab\n" and an empty array gives "".
    */
   public String getText(@NotNull Charset defaultCharset) {
      // a trailing line feed is not part of the message
      return new String(this.content, 0, this.content.length > 0 && this.content[this.content.length - 1] == 10 ? this.content.length - 1 : this.content.length, this.charset != null ? this.charset : defaultCharset);
   }

   public void setRef(@Nullable RepositoryRef ref, @NotNull BlameNode nodeRef) {
      this.ref = ref;
      this.nodeRef = nodeRef;
   }

   public BlameNode getRemovedIn() {
      return this.parentRef;
   }

   public void setRemovedIn(@NotNull BlameNode parentRef) {
      this.parentRef = parentRef;
   }

   @Nullable
   public CheckoutParams getBlockKey() {
      // An origin's ref is passed through Assertions.requireNotNull rather than falling back to
      // this entry's own ref.
      return this.originNode != null ? Assertions.requireNotNull(this.originNode.ref).getKey() : (this.ref != null ? this.ref.getKey() : null);
   }

   @Nullable
   public RepositoryRef getOriginatingCommit() {
      // Falls back to this entry's own ref when no origin is set.
      return this.originNode != null ? this.originNode.ref : this.ref;
   }

   @Nullable
   public BlameEntry getOriginatingNode() {
      return this.originNode;
   }

   @Nullable
   public BlameNode getOriginatingNodes() {
      return this.originRef;
   }

   @Nullable
   public BlameEntry getOriginatingPreviousFromNode() {
      return this.mergeBase;
   }

   public boolean isInProgress() {
      return this.alive;
   }

   @Nullable
   public BlameEntry getOriginatingPreviousToNode() {
      return this.mergeTip;
   }

   @Nullable
   public BlameNode getOriginatingPreviousNodes() {
      return this.rangeRef;
   }

   public boolean isRewritten() {
      return this.rewritten;
   }

   public BlameEntry getPrimaryPreviousFromNode() {
      return this.firstParent;
   }

   public BlameEntry getPrimaryPreviousToNode() {
      return this.secondParent;
   }

   public BlameNode getPrimaryPreviousNodes() {
      return this.graphRef;
   }

   /**
    * The asserts mean a base needs a tip and a range node needs a base. replacement is stored here
    * and read by getValue; toString prints the separate rewritten flag under the label
    * "replacement".
    */
   public void setOrigin(@Nullable BlameEntry originNode, @Nullable BlameNode originRef, @Nullable BlameEntry mergeBase, @Nullable BlameEntry mergeTip, @Nullable BlameNode rangeRef, boolean replacement) {
      Assertions.assertTrue(mergeBase == null || mergeTip != null);
      Assertions.assertTrue(mergeBase != null || rangeRef == null);
      this.originNode = originNode;
      this.originRef = originRef;
      this.mergeBase = mergeBase;
      this.mergeTip = mergeTip;
      this.rangeRef = rangeRef;
      this.replacement = replacement;
   }

   public void addRemovedLine(@NotNull BlameEntry child) {
      // The list is created on first add and keeps duplicates; collectRelated follows it only in
      // deep mode.
      if (this.children == null) {
         this.children = new ArrayList();
      }

      this.children.add(child);
   }

   public void setSourceRange(BlameEntry firstParent, BlameEntry secondParent, BlameNode graphRef) {
      // Either previous entry may be null, but neither may be this entry itself.
      Assertions.assertTrue(firstParent != this);
      Assertions.assertTrue(secondParent != this);
      this.firstParent = firstParent;
      this.secondParent = secondParent;
      this.graphRef = graphRef;
   }

   public boolean getValue() {
      return this.replacement;
   }

   public void markDead() {
      this.alive = false;
   }

   public void setChanged(boolean rewritten) {
      this.rewritten = rewritten;
   }

   /**
    * Returns a copy. getContent returns the internal array, so writing to that array changes
    * this entry.
    */
   public byte[] getContentCopy() {
      byte[] copy = new byte[this.content.length];
      System.arraycopy(this.content, 0, copy, 0, this.content.length);
      return copy;
   }

   public Line getLine() {
      return this.repository;
   }

   public int getUniqueIndex() {
      return this.uniqueIndex;
   }

   byte[] getContent() {
      return this.content;
   }
}
