/*
 * Holds one node of a tree of blame data: a repository model, an ordered list of BlameEntry
 * objects, child nodes, an optional parent and a sibling link. addEntry either builds an entry,
 * taking a sequence index from the shared BlameBuilder and making the entry its own origin in this
 * node, or appends one that is already built. The parent is set once through attachParent, and
 * getParentOf hides an attached parent unless the caller asks for it. Callers only ever get
 * unmodifiable views of the lists.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameNode {
   private final RepositoryRef model;
   private final BlameBuilder charsetSource;
   private final boolean flag;
   private final int index;
   private final boolean enabled;
   private final List entries;
   private final List children;
   @Nullable
   private BlameNode parent;
   private boolean attached;
   private BlameNode sibling;
   @Nullable
   private List charsetList;

   @NotNull
   public static List decodeAll(@NotNull BlameNode node, @NotNull Charset encoding) {
      List result = new ArrayList();

      for(int k = 0; k < node.size(); ++k) {
         BlameEntry entry = node.getEntry(k);
         result.add(entry.getText(encoding));
      }

      return Collections.unmodifiableList(result);
   }

   BlameNode(@NotNull RepositoryRef model, BlameBuilder charsetSource, boolean flag, int index, boolean enabled) {
      this.children = new ArrayList();
      this.model = model;
      this.charsetSource = charsetSource;
      this.flag = flag;
      this.index = index;
      this.enabled = enabled;
      this.entries = new ArrayList();
   }

   @Override
   public String toString() {
      return this.model.getKey().toString();
   }

   /**
    * Each call advances the shared counter through charsetSource.nextIndex(). The ref is set to
    * the passed RepositoryRef, which may be null. The origin points at the new entry itself in
    * this node, with the remaining origin fields null.
    */
   public BlameEntry addEntry(byte[] line, @NotNull Line charset, @Nullable RepositoryRef encoding, @Nullable Charset model) {
      BlameEntry result = new BlameEntry(line, charset, this.charsetSource, model, this.charsetSource.nextIndex());
      result.setRef(encoding, this);
      result.setOrigin(result, this, null, null, null, false);
      this.entries.add(result);
      return result;
   }

   /**
    * Appends as is: no index is drawn and no ref or origin is set. Duplicates are not rejected.
    */
   public void addEntry(BlameEntry entry) {
      this.entries.add(entry);
   }

   public int size() {
      return this.entries.size();
   }

   public BlameEntry getEntry(int index) {
      return (BlameEntry)this.entries.get(index);
   }

   @NotNull
   public RepositoryRef getModel() {
      return this.model;
   }

   public CheckoutParams getModelRoot() {
      return this.model.getKey();
   }

   public int indexOfEntry(BlameEntry entry) {
      // List.indexOf compares with equals and returns -1 when the entry is absent.
      return this.entries.indexOf(entry);
   }

   public boolean isFlagged() {
      return this.flag;
   }

   /**
    * Entries are only marked dead and stay in the list, so size() and the indexes do not change.
    */
   public void resetEntries() {
      Iterator iterator = this.entries.iterator();

      while(iterator.hasNext()) {
         BlameEntry entry = (BlameEntry)iterator.next();
         entry.markDead();
      }

   }

   @Nullable
   public BlameNode getParentOf(boolean needsAttachedParent) {
      // Example: attached is true and the argument is false, so the result is null; with true the
      // stored parent is returned, which is null before attachParent.
      return !needsAttachedParent && this.attached ? null : this.parent;
   }

   public int getIndex() {
      return this.index;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   @Nullable
   public List getCharsetList() {
      return this.charsetList;
   }

   void setCharsetList(@NotNull List charsets) {
      // The stored list is a read-only view, so later changes to the passed list show through it.
      this.charsetList = Collections.unmodifiableList(charsets);
   }

   List getEntriesView() {
      return Collections.unmodifiableList(this.entries);
   }

   void attachParent(@Nullable BlameNode parent, boolean attached) {
      // Once a non-null parent is stored, a further call fails this assertion.
      Assertions.assertTrue(this.parent == null);
      this.parent = parent;
      this.attached = attached;
   }

   List getChildrenView() {
      return Collections.unmodifiableList(this.children);
   }

   void addChild(BlameNode node) {
      // ArrayList.add returns true, so the assertion holds and the same child can be added twice.
      Assertions.assertTrue(this.children.add(node));
   }

   BlameNode getSibling() {
      return this.sibling;
   }

   void setSibling(BlameNode node) {
      this.sibling = node;
   }
}
