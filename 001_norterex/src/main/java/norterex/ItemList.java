/*
 * Keeps an ordered list of SettingsSection entries that all share the list's lock and change
 * notifier. Readers take the read lock and writers the write lock, and every method that changes
 * content calls setChanged on the notifier. Entries are created through createEntry so they get
 * the same lock and notifier; add asserts that a section passed in already has both. exportTo and
 * importFrom convert between entries and plain lists of strings and maps.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ItemList extends LockedContainer implements PrefsGroup {
   /**
    * Holds only SettingsSection instances; the casts below rely on this.
    */
   private final List items = new ArrayList();
   private final SettingsDirtyListener notifier;

   public ItemList(@NotNull ThreadReadWriteLock lock, SettingsDirtyListener notifier) {
      super(lock);
      this.notifier = notifier;
   }

   @Override
   public String toString() {
      return "size = " + this.items.size();
   }

   /**
    * Appends a new empty section and returns it; the notifier fires even though the entry has no
    * values yet.
    */
   public @NotNull SettingsSection createEntry() {
      SettingsSection result;
      this.lock.lockWrite();

      try {
         result = new SettingsSection(this.lock, this.notifier);
         this.items.add(result);
         this.notifier.setChanged();
      } finally {
         this.lock.unlockWrite();
      }

      return result;
   }

   @Override
   public @NotNull SettingsSection get(int i) {
      SettingsSection result;
      this.lock.lockWrite();

      try {
         boolean validIndex = i >= 0;
         Assertions.assertTrue(validIndex);
         Assertions.assertTrue(i <= this.items.size());
         result = new SettingsSection(this.lock, this.notifier);
         this.items.add(i, result);
         this.notifier.setChanged();
      } finally {
         this.lock.unlockWrite();
      }

      return result;
   }

   @Override
   public void add(@NotNull PrefsNode b) {
      this.lock.lockWrite();

      try {
         SettingsSection settings = (SettingsSection)b;
         Assertions.assertTrue(!this.items.contains(settings));
         Assertions.assertTrue(settings.lock == this.lock);
         Assertions.assertTrue(settings.listener == this.notifier);
         this.items.add(settings);
         this.notifier.setChanged();
      } finally {
         this.lock.unlockWrite();
      }

   }

   @Override
   public void forEach(@NotNull Consumer c) {
      this.lock.lockRead();

      try {
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            SettingsSection item = (SettingsSection)iterator.next();
            c.accept(item);
         }
      } finally {
         this.lock.unlockRead();
      }

   }

   /**
    * Returns the first entry the predicate accepts, or null; the predicate runs while the read
    * lock is held.
    */
   @Override
   public @Nullable PrefsNode findFirst(@NotNull Predicate p) {
      this.lock.lockRead();

      PrefsNode found;
      try {
         found = this.firstMatch(p);
      } finally {
         this.lock.unlockRead();
      }

      return found;
   }

   /**
    * Entries without the key never match, because value is not null and getString returns null for
    * them.
    */
   @Override
   public @Nullable PrefsNode findNode(@NotNull String key, @NotNull String value) {
      return this.findFirst((Predicate<PrefsNode>) (s) -> {
         return value.equals(s.getString(key, null));
      });
   }

   /**
    * Returns the first entry whose key holds value, or appends a new entry with that key set; the
    * search and the creation run inside one write-lock section.
    */
   @Override
   public @NotNull PrefsNode getOrAddNode(@NotNull String key, @NotNull String value) {
      PrefsNode node = this.findOrCreate((Predicate<PrefsNode>) (s) -> {
         return value.equals(s.getString(key, null));
      }, (Consumer<PrefsNode>) (s) -> {
         s.putString(key, value);
      });
      return node;
   }

   /**
    * The consumer runs only on a newly created entry, never on one that was found.
    */
   public @NotNull PrefsNode findOrCreate(@NotNull Predicate p, @NotNull Consumer c) {
      PrefsNode found;
      this.lock.lockWrite();

      try {
         PrefsNode result = this.firstMatch(p);
         if (result != null) {
            found = result;
            return found;
         }

         SettingsSection created = this.createEntry();
         c.accept(created);
         found = created;
      } finally {
         this.lock.unlockWrite();
      }

      return found;
   }

   /**
    * Returns a copy, so later changes to the list do not show in it and changing it leaves the
    * list alone.
    */
   @Override
   public @NotNull List getNodes() {
      List copy;
      this.lock.lockRead();

      try {
         copy = new ArrayList(this.items);
      } finally {
         this.lock.unlockRead();
      }

      return copy;
   }

   /**
    * Converts each entry with reader in list order and drops entries for which it returns null;
    * for example, three entries whose middle one converts to null give a two-element result.
    */
   @Override
   public @NotNull List readAll(@NotNull PartReader reader) {
      List mapped;
      this.lock.lockRead();

      try {
         List<Object> result = new ArrayList(this.items.size());
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            PrefsNode item = (PrefsNode)iterator.next();
            Object convertedItem = reader.fromPart(item);
            if (convertedItem != null) {
               result.add(convertedItem);
            }
         }

         mapped = result;
      } finally {
         this.lock.unlockRead();
      }

      return mapped;
   }

   /**
    * Replaces the content with entries in their given order. Entries must have no duplicates and
    * must all be in the list already, so this can reorder or drop entries but not add new ones;
    * for example, items [a, b, c] with entries [c, a] become [c, a].
    */
   @Override
   public void addAll(@NotNull Collection entries) {
      this.lock.lockWrite();

      try {
         Set entrySet = new HashSet(entries);
         Assertions.assertTrue(entrySet.size() == entries.size());
         entrySet.removeAll(this.items);
         Assertions.assertTrue(entrySet.isEmpty());
         this.items.clear();
         Iterator iterator = entries.iterator();

         while(iterator.hasNext()) {
            PrefsNode entry = (PrefsNode)iterator.next();
            this.items.add((SettingsSection)entry);
         }

         this.notifier.setChanged();
      } finally {
         this.lock.unlockWrite();
      }

   }

   /**
    * Discards all current entries, then makes one new entry per object through createEntry and
    * lets writer fill it, keeping the order of objects.
    */
   @Override
   public void writeAll(@NotNull Collection objects, @NotNull PartWriter writer) {
      this.lock.lockWrite();

      try {
         this.items.clear();
         Iterator iterator = objects.iterator();

         while(iterator.hasNext()) {
            Object object = iterator.next();
            SettingsSection entry = this.createEntry();
            writer.toPart(object, entry);
         }

         this.notifier.setChanged();
      } finally {
         this.lock.unlockWrite();
      }

   }

   @Override
   public void clear() {
      this.lock.lockWrite();

      try {
         this.items.clear();
         this.notifier.setChanged();
      } finally {
         this.lock.unlockWrite();
      }

   }

   @Override
   public void remove(@NotNull PrefsNode b) {
      this.lock.lockWrite();

      try {
         Assertions.assertTrue(this.items.contains(b));
         this.items.remove(b);
         this.notifier.setChanged();
      } finally {
         this.lock.unlockWrite();
      }

   }

   /**
    * Notifies only when at least one entry was removed.
    */
   @Override
   public void removeIf(@NotNull Predicate predicate) {
      this.lock.lockWrite();

      try {
         if (this.items.removeIf(predicate)) {
            this.notifier.setChanged();
         }
      } finally {
         this.lock.unlockWrite();
      }

   }

   @Override
   public boolean isEmpty() {
      this.lock.lockRead();

      boolean empty;
      try {
         empty = this.items.isEmpty();
      } finally {
         this.lock.unlockRead();
      }

      return empty;
   }

   /**
    * An entry whose single key is the empty key holding a string becomes that plain string, the
    * form readCollection produces for bare values. Any other entry becomes a LinkedHashMap that is
    * added to out and then filled by writeTo.
    */
   void exportTo(List out) {
      Iterator iterator = this.view().iterator();

      while(iterator.hasNext()) {
         SettingsSection item = (SettingsSection)iterator.next();
         boolean exported = false;
         if (item.keys().size() == 1) {
            String value = item.getString("", (String)null);
            if (value != null) {
               out.add(value);
               exported = true;
            }
         }

         if (!exported) {
            Map map = new LinkedHashMap();
            out.add(map);
            item.writeTo(map);
         }
      }

   }

   /**
    * Inverse of exportTo: a Map becomes a new entry merged from it and a String a new entry with
    * the value under the empty key. Any other element throws IllegalArgumentException, after the
    * earlier elements have already been added.
    */
   void importFrom(List list) {
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Object obj = iterator.next();
         SettingsSection item;
         if (obj instanceof Map) {
            item = this.createEntry();
            item.merge((Map)obj);
         } else {
            if (!(obj instanceof String)) {
               throw new IllegalArgumentException(DebugFlags.describe(obj));
            }

            item = this.createEntry();
            item.putString("", (String)obj);
         }
      }

   }

   private List view() {
      return Collections.unmodifiableList(this.items);
   }

   /**
    * Linear scan that returns the first match or null; callers hold the lock.
    */
   private @Nullable PrefsNode firstMatch(Predicate p) {
      Iterator iterator = this.items.iterator();

      PrefsNode item;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         item = (PrefsNode)iterator.next();
      } while(!p.test(item));

      return item;
   }

   /**
    * The first entry; the list must not be empty.
    */
   @Override
   public @NotNull PrefsNode getFirst() {
      this.lock.lockRead();

      PrefsNode first;
      try {
         first = (PrefsNode)this.items.getFirst();
      } finally {
         this.lock.unlockRead();
      }

      return first;
   }

   @Override
   public @NotNull PrefsNode newEntry() {
      return this.createEntry();
   }
}
