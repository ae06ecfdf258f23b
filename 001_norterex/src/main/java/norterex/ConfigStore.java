/*
 * Loads a settings tree from a YAML path, keeping it in root. When SettingsFiles sets its flag
 * during that load, the tree is taken from a sibling XML file instead, if that file can be read.
 * An XML load runs ConfigReader, merges its resolved refs and lists into refMaps and listRefs for
 * getRef and getListRefs, and records the loaded path. After a successful save, the recorded XML
 * files are moved into a backup directory.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Base for settings stores backed by a YAML file, falling back to a legacy XML file when the YAML file is not usable. */
public abstract class ConfigStore {
   static final Logger2 log = Log.getLogger("settings.xml");
   private final Map refMaps;
   private final Map listRefs;
   private final Path path;
   protected final DirtyTrackedSection root;
   /**
    * XML files read by load, created on first success, guarded by this object's monitor, and
    * shrunk by moveFiles as files are moved away.
    */
   private List loadedPaths;

   /**
    * Moves each path into its backup directory, replacing a file of the same name there, and
    * removes it from the list on success. Paths that fail are logged and stay in the list, so a
    * later call retries them. The list must support iterator removal.
    */
   public static void moveFiles(List paths) {
      Iterator iterator = paths.iterator();

      while(iterator.hasNext()) {
         Path path = (Path)iterator.next();
         Path backupDir = SettingsFiles.resolveBackupDir(path);

         try {
            Files.createDirectories(backupDir);
            Files.move(path, backupDir.resolve(path.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            iterator.remove();
         } catch (IOException e) {
            log.error("Failed to move " + path + " to " + backupDir);
         }
      }

   }

   protected ConfigStore(@NotNull Path path, @NotNull SettingsDirtyListener listener, @NotNull Set failedPaths) {
      this(path, listener, (String)null, failedPaths);
   }

   protected ConfigStore(@NotNull Path path, @NotNull SettingsDirtyListener listener, @Nullable String defaultFileName, @NotNull Set failedPaths) {
      this.refMaps = new HashMap();
      this.listRefs = new HashMap();
      Assertions.assertTrue(path.toString().endsWith(".yml"));
      this.path = path;
      BooleanFlag filesChanged = new BooleanFlag();
      DirtyTrackedSection newRoot = SettingsFiles.loadSettings(path, listener, filesChanged);
      if (filesChanged.getValue()) {
         if (defaultFileName == null) {
            // Without an explicit name, the XML name is derived from the YAML file name by
            // getDefaultFileName.
            defaultFileName = this.getDefaultFileName();
         }

         Assertions.assertTrue(defaultFileName.endsWith(".xml"));
         DirtyTrackedSection section = this.load(path.resolveSibling(defaultFileName), listener, failedPaths);
         if (section != null) {
            newRoot = section;
         }
      }

      this.root = newRoot;
   }

   public final void save(boolean manual) {
      if (!SettingsFiles.saveSettings(this.root, this.path, manual)) {
         return;
      }

      // This point is reached only after saveSettings returns true, so XML files are moved away
      // only once the YAML file has been written.
      synchronized(this) {
         if (this.loadedPaths == null) {
            return;
         }

         moveFiles(this.loadedPaths);
      }

   }

   /**
    * Returns null when the model had no refs or none under key, and also when the ref's id matched
    * no object.
    */
   protected final @Nullable PrefsNode getRef(PrefsNode model, String key) {
      Map map = (Map)this.refMaps.get(model);
      return map != null ? (PrefsNode)map.get(key) : null;
   }

   protected final List getListRefs(PrefsGroup modelList) {
      List listRefs = (List)this.listRefs.getOrDefault(modelList, Collections.emptyList());
      return listRefs;
   }

   /**
    * Returns null when the path is not a regular file, when its root is not an object element, or
    * when the file is not found. A format error is logged, its path is added to failedPaths, and
    * null is returned.
    */
   protected final @Nullable DirtyTrackedSection load(@NotNull Path path, @Nullable SettingsDirtyListener listener, @NotNull Set failedPaths) {
      if (PathUtils.isRegularFile(path)) {
         try {
            if (!(BackupFileReader.readWithBackup(path).getElement() instanceof ObjectElement rootElement)) {
               return null;
            }

            DirtyTrackedSection section = new DirtyTrackedSection();
            if (listener != null) {
               section.setListener(listener);
            }

            ConfigReader cr = new ConfigReader();
            cr.readObject(rootElement, section);
            // Refs are resolved only after the whole tree is read, so references to objects that
            // appear later still resolve.
            cr.resolveRefs(this.refMaps);
            cr.resolveLists(this.listRefs);
            // Paths are recorded only on success, so files that failed to parse are never moved by
            // save.
            synchronized(this) {
               if (this.loadedPaths == null) {
                  this.loadedPaths = new ArrayList(2);
               }

               this.loadedPaths.add(path);
            }

            return section;
         } catch (FileNotFoundException e) {
            return null;
         } catch (ConfigFormatException e) {
            log.warn("Failed to read " + path);
            failedPaths.add(path);
            return null;
         }
      } else {
         return null;
      }
   }

   private @NotNull String getDefaultFileName() {
      String baseName = this.path.getFileName().toString();
      // Keeps the name up to the first occurrence of the searched character and appends .xml; if
      // the character is absent or at index 0, the index is below 1 and this is treated as a bug.
      int index = baseName.indexOf(46);
      if (index < 1) {
         throw new BugException();
      } else {
         return baseName.substring(0, index) + ".xml";
      }
   }
}
