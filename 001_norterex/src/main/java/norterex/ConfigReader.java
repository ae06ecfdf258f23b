/*
 * Reads a parsed XML element tree into SettingsSection and ItemList nodes in two passes.
 * readObject and readCollection walk the elements recursively and write plain values straight into
 * sections. For references they only record ids: each identified object's section, each section's
 * ref keys, and each list's referenced ids. A ref can name an object that appears later in the
 * tree, so the caller must finish readObject on the root before calling resolveRefs and
 * resolveLists. Those two turn the recorded ids into nodes and put them into maps the caller
 * supplies.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

final class ConfigReader {
   private final Map itemsById;
   private final Map refsByItem;
   /**
    * Per list, the ids of its ref children in document order, with null for a null-typed ref so
    * that positions stay aligned.
    */
   private final Map listsByCollection;

   protected ConfigReader() {
      this.itemsById = new HashMap();
      this.refsByItem = new HashMap();
      this.listsByCollection = new HashMap();
   }

   protected void readObject(ObjectElement instance, SettingsSection section) throws ConfigFormatException {
      String id = instance.getId();
      if (id != null) {
         this.itemsById.put(id, section);
      }

      Iterator iterator = instance.getChildren();

      while(true) {
         while(iterator.hasNext()) {
            TypedElement xmlObject = (TypedElement)iterator.next();
            String key = xmlObject.getKey();
            // Properties are tested before the null type, so a null-typed property still reaches
            // readValue, which ignores it; any other null-typed element is skipped and creates
            // nothing.
            if (xmlObject instanceof PropertyElement) {
               this.readValue(key, (PropertyElement)xmlObject, section);
            } else if (!xmlObject.getType().equals("_NULL_")) {
               String name = xmlObject.getName();
               if (xmlObject instanceof ObjectElement && name.equals("obj")) {
                  ObjectElement nested = (ObjectElement)xmlObject;
                  // A nested obj reuses an existing subsection with the same key if there is one,
                  // so its values merge into that subsection.
                  SettingsSection nestedModel = section.getOrCreateSection(key);
                  this.readObject(nested, nestedModel);
               } else if (name.equals("collection")) {
                  ItemList itemList = section.getOrCreateList(key);
                  this.readCollection(xmlObject, itemList);
               } else if (xmlObject instanceof ReferenceElement && name.equals("ref")) {
                  ReferenceElement ref = (ReferenceElement)xmlObject;
                  // Only the id is stored here; its target may not have been read yet, so
                  // resolveRefs links it later.
                  String refId = ref.getId();
                  ((Map)this.refsByItem.computeIfAbsent(section, (k) -> {
                     return new HashMap();
                  })).put(key, refId);
               } else {
                  ConfigStore.log.error("Unsupported name " + name);
               }
            }
         }

         return;
      }
   }

   /**
    * Must run after the whole tree is read. For each section with refs it builds a fresh
    * key-to-node map; an id that matched no object yields a null value rather than an error. Each
    * map replaces any earlier one for the same section in refMaps.
    */
   protected void resolveRefs(Map refMaps) {
      Iterator iterator = this.refsByItem.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         PrefsNode item = (PrefsNode)entry.getKey();
         Map unresolvedRefMap = (Map)entry.getValue();
         Map refMap = new HashMap(unresolvedRefMap.size());
         Iterator refIterator = unresolvedRefMap.entrySet().iterator();

         while(refIterator.hasNext()) {
            Entry unresolvedEntry = (Entry)refIterator.next();
            String key = (String)unresolvedEntry.getKey();
            String id = (String)unresolvedEntry.getValue();
            PrefsNode refInstance = (PrefsNode)this.itemsById.get(id);
            refMap.put(key, refInstance);
         }

         refMaps.put(item, refMap);
      }

   }

   /**
    * Maps each list's recorded ids to the sections of the objects with those ids, keeping order
    * and length; a null or unknown id becomes a null element, because itemsById never receives a
    * null key. Example: ids [a, null, z] with only a defined give [sectionA, null, null].
    */
   protected void resolveLists(Map listRefs) {
      Iterator iterator = this.listsByCollection.entrySet().iterator();

      while(iterator.hasNext()) {
         Entry entry = (Entry)iterator.next();
         PrefsGroup collection = (PrefsGroup)entry.getKey();
         List ids = (List)entry.getValue();
         List instances = (List)CollectionUtils.transformInto(ids, (id) -> {
            return (PrefsNode)this.itemsById.get(id);
         }, new ArrayList(ids.size()));
         listRefs.put(collection, instances);
      }

   }

   /**
    * Each property or obj child gets its own new entry in the list, while ref children add no
    * entry and are only recorded in listsByCollection, so resolved references are kept beside the
    * entries, not among them.
    */
   private void readCollection(TypedElement collection, ItemList itemList) throws ConfigFormatException {
      Iterator iterator = collection.getChildren();

      while(true) {
         while(iterator.hasNext()) {
            TypedElement child = (TypedElement)iterator.next();
            if (child instanceof PropertyElement) {
               // A bare value is stored under the empty key, the shape that ItemList.exportTo
               // turns back into a plain string.
               this.readValue("", (PropertyElement)child, itemList.createEntry());
            } else {
               String childType = child.getName();
               if (child instanceof ObjectElement && childType.equals("obj")) {
                  ObjectElement obj = (ObjectElement)child;
                  SettingsSection entry = itemList.createEntry();
                  this.readObject(obj, entry);
               } else if (child instanceof ReferenceElement && childType.equals("ref")) {
                  String typeName = child.getType();
                  List ids = (List)this.listsByCollection.computeIfAbsent(itemList, (k) -> {
                     return new ArrayList();
                  });
                  String id;
                  if (typeName.equals("_NULL_")) {
                     id = null;
                  } else {
                     ReferenceElement ref = (ReferenceElement)child;
                     id = ref.getId();
                  }

                  ids.add(id);
               } else {
                  ConfigStore.log.error("Unsupported name " + childType);
               }
            }
         }

         return;
      }
   }

   /**
    * Converts the text by its declared type and stores it under key. Booleans accept exactly true
    * or false, and int and long text must parse within range; otherwise a ConfigFormatException
    * aborts the read, so a boolean value yes or an int value 3000000000 fails. Strings are
    * unescaped first, doubles are kept as raw text, null-typed values store nothing, and other
    * types are logged and ignored.
    */
   private void readValue(String key, PropertyElement e, SettingsSection section) throws ConfigFormatException {
      String typeName = e.getType();
      String rawValue = e.getValue();
      if (typeName.equals("String")) {
         section.putString(key, StringEscapes.unescape(rawValue));
      } else if (typeName.equals("boolean")) {
         boolean value;
         if (rawValue.equals("true")) {
            value = true;
         } else {
            if (!rawValue.equals("false")) {
               throw new ConfigFormatException("Unsupported value " + rawValue);
            }

            value = false;
         }

         section.putBoolean(key, value);
      } else if (typeName.equals("int")) {
         int value;
         try {
            value = Integer.parseInt(rawValue);
         } catch (NumberFormatException ex) {
            throw new ConfigFormatException("Unsupport value " + rawValue);
         }

         section.putInt(key, value);
      } else if (typeName.equals("long")) {
         long value;
         try {
            value = Long.parseLong(rawValue);
         } catch (NumberFormatException ex) {
            throw new ConfigFormatException("Unsupport value " + rawValue);
         }

         section.putLong(key, value);
      } else if (typeName.equals("double")) {
         section.putString(key, rawValue);
      } else if (!typeName.equals("_NULL_")) {
         ConfigStore.log.error("Unsupported type " + typeName);
      }

   }
}
