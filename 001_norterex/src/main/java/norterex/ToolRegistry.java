/*
 * Keeps the user's external tools in the "tools" list of a settings file and merges platform
 * default tools into it. createDefaultTools builds the candidate defaults. refreshTools runs them
 * through filterTools and addTool, which insert each new, non-duplicate default into the live list
 * after the default that precedes it; it then drops obsolete tools and saves. updateTools replaces
 * the list and records the ids of tools that disappeared in "manuallyDeletedIds", which
 * refreshTools reads so that those defaults stay gone. Both mutators run inside the root's write
 * lock.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolRegistry extends ConfigStore {
   private static final Logger2 log = Log.getLogger("sc.tools");
   public static final ToolVariable GIT_EXECUTABLE = new ToolVariable("git", "Git Executable");
   public static final ToolVariable GIT_DIR = new ToolVariable("gitDir", "Git Installation");
   public static final ToolVariable SMART_GIT_DIR = new ToolVariable("norteRexDir", "NorteRex Installation");
   /**
    * Windows launcher path built on the Git installation placeholder; the "openGitShell" default
    * uses it together with CD_ARGUMENT, so both resolve only when the command line is built.
    */
   private static final String GIT_BASH_PATH = GIT_DIR.getPlaceholder() + "\\git-bash.exe";
   private static final String CD_ARGUMENT = "--cd=" + ExternalTool.filePath.getPlaceholder();
   /**
    * The "tools" list of the root section; the constructor reads tools from it, and saveTools
    * writes the whole list back to it.
    */
   private final PrefsGroup prefs;
   private final List tools;
   /**
    * Starts as ToolContext.EMPTY until setToolScope is called; refreshTools builds its resolver
    * from whichever scope is current.
    */
   private ToolContext toolScope;

   public static ToolRegistry create(
         @NotNull Path configDir,
         SettingsDirtyListener listener,
         @NotNull Set options
   ) {
      // The registry file is always "tools.yml" inside the given configuration directory.
      return new ToolRegistry(configDir.resolve("tools.yml"), listener, options);
   }

   @NotNull
   public static List readTools(@NotNull Path file) throws IOException {
      SettingsSection section = SettingsFiles.readSettings(file);
      PrefsGroup group = section.getList("tools");
      if (group == null) {
         throw new IOException("Unsupported file format.");
      } else {
         List result = group.readAll(ExternalTool.settingsReader);
         return result;
      }
   }

   public static void writeTools(@NotNull List tools, @NotNull Path file) throws IOException {
      // Builds a fresh section that holds only the "tools" list and saves it to the given file.
      SettingsSection section = SettingsSection.create();
      PrefsGroup group = section.getOrCreateList("tools");
      group.writeAll(tools, (tool, entry) -> ((ExternalTool)tool).writeTo(entry));
      SettingsFiles.saveConfig(section, file);
   }

   /**
    * Candidate order matters: addTool places each new default after the candidate listed before
    * it, so reordering here changes where refreshed defaults land in the user's list.
    */
   public static List createDefaultTools(@NotNull AppPaths paths) {
      List result = new ArrayList();
      result.add(ExternalTool.createOpenFile());
      String filePath = ExternalTool.filePath.getPlaceholder();
      String fileUri = ExternalTool.fileUri.getPlaceholder();
      String norteRexDir = SMART_GIT_DIR.getPlaceholder();
      if (Platform2.isWindows()) {
         result.add(ExternalTool.create("openInExplorer", "Open in Explorer", "explorer.exe", "/e, " + filePath).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.DIR));
         result.add(ExternalTool.create("openInCmd", "Open in Terminal", "cmd.exe", "/c start pushd " + filePath).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.DIR));
         result.add(ExternalTool.create("openInPowershell", "Open in Powershell", "cmd.exe", "/c start powershell.exe -noexit -command Set-Location -literalPath '" + filePath + "'").setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.DIR));
         result.add(ExternalTool.create("revealInExplorer", "Reveal in Explorer", "explorer.exe", "/select, " + filePath).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.BOTH));
         result.add(ExternalTool.create("editInNotepad", "Edit", "notepad.exe", filePath).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.FILE));
      } else if (Platform2.isMacOs()) {
         result.add(ExternalTool.create("revealInFinder", "Reveal in Finder", "/usr/bin/open", "--reveal " + filePath).setWaitUntilFinished(false).setFilePattern("*").setTarget(ToolTarget.BOTH));
         String terminalScript = null;
         // Without an app directory, or when the bundled script is missing, terminalScript stays
         // null and the generic Terminal launch through /usr/bin/open is used instead.
         Path appDir = paths.getMacAppDir();
         if (appDir != null) {
            Path scriptPath = appDir.resolve("Contents/Resources/open-terminal.sh");
            if (Files.isRegularFile(scriptPath)) {
               // Stored relative to the NorteRex directory placeholder, so a moved app bundle
               // still resolves the script.
               terminalScript = norteRexDir + "/" + appDir.relativize(scriptPath);
            }
         }

         if (terminalScript != null) {
            result.add(
                  ExternalTool.create("openInTerminalSh", "Open in Terminal", terminalScript, filePath).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.DIR)
            );
         } else {
            result.add(
                  ExternalTool.create("openInTerminal", "Open in Terminal", "/usr/bin/open", "-b com.apple.Terminal " + filePath).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.DIR)
            );
         }

         result.add(ExternalTool.create("editInTextEditor", "Edit", "/usr/bin/open", "-t " + filePath).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.FILE));
      } else if (Platform2.isLinux()) {
         // only the first installed file manager is added
         if (!addIfFileExists("/usr/bin/dolphin", (Function<String, ExternalTool>) executable -> ExternalTool.create("revealInDolphin", "Reveal in Dolphin", executable, "--select -- " + fileUri), ToolTarget.BOTH, result)
               && !addIfFileExists("/usr/bin/nemo", (Function<String, ExternalTool>) executable -> ExternalTool.create("revealInNemo", "Reveal in Nemo", executable, fileUri), ToolTarget.BOTH, result)
               && !addIfFileExists("/usr/bin/dde-file-manager", (Function<String, ExternalTool>) executable -> ExternalTool.create("revealInDde", "Reveal in Deepin File Manager", executable, "--show-item " + fileUri), ToolTarget.BOTH, result)
               && !addIfFileExists("/usr/bin/nautilus", (Function<String, ExternalTool>) executable -> ExternalTool.create("revealInNautilus", "Reveal in Files (Nautilus)", executable, fileUri), ToolTarget.BOTH, result)
               && !addIfFileExists("/usr/bin/pcmanfm-qt", (Function<String, ExternalTool>) executable -> ExternalTool.create("revealInPcmanfmQt", "Reveal in PCManFM-Qt", executable, fileUri), ToolTarget.BOTH, result)
               && !addIfFileExists("/usr/bin/pcmanfm", (Function<String, ExternalTool>) executable -> ExternalTool.create("revealInPcmanfm", "Reveal in PCManFM", executable, fileUri), ToolTarget.BOTH, result)) {
            // Reached only when none of the six file managers above exists as a regular file.
            addIfFileExists("/usr/bin/dbus-send", (Function<String, ExternalTool>) executable -> ExternalTool.create("revealInDbusSend", "Reveal in File Manager", executable, "--type=method_call --dest=org.freedesktop.FileManager1 /org/freedesktop/FileManager1 org.freedesktop.FileManager1.ShowItems array:string:\"${fileUri}\" string:\"\""), ToolTarget.BOTH, result);
         }

         // only the first installed terminal is added
         if (!addIfFileExists("/usr/bin/gnome-terminal", (Function<String, ExternalTool>) executable -> ExternalTool.create("openGnomeTerminal", "Open Terminal", executable, "--working-directory " + filePath), ToolTarget.DIR, result)
               && !addIfFileExists("/usr/bin/mate-terminal", (Function<String, ExternalTool>) executable -> ExternalTool.create("openMateTerminal", "Open Terminal", executable, "--working-directory " + filePath), ToolTarget.DIR, result)
               && !addIfFileExists("/usr/bin/xfce4-terminal", (Function<String, ExternalTool>) executable -> ExternalTool.create("openXfceTerminal", "Open Terminal", executable, "--working-directory " + filePath), ToolTarget.DIR, result)
               && !addIfFileExists("/usr/bin/deepin-terminal", (Function<String, ExternalTool>) executable -> ExternalTool.create("openDeepingTerminal", "Open Terminal", executable, "--working-directory " + filePath), ToolTarget.DIR, result)
               && !addIfFileExists("/usr/bin/io.elementary.terminal", (Function<String, ExternalTool>) executable -> ExternalTool.create("openElementaryTerminal", "Open Terminal", executable, "--working-directory " + filePath), ToolTarget.DIR, result)
               && !addIfFileExists("/usr/bin/konsole", (Function<String, ExternalTool>) executable -> ExternalTool.create("openKonsole", "Open Konsole", executable, "--workdir " + filePath), ToolTarget.DIR, result)) {
            // Reached only when none of the six terminals above is found.
            addIfFileExists("/usr/bin/exo-open", (Function<String, ExternalTool>) executable -> ExternalTool.create("openExoOpen", "Open Terminal", executable, "--launch TerminalEmulator --working-directory " + filePath), ToolTarget.DIR, result);
         }
      }

      // Added last on Windows, so it follows the platform tools in candidate order.
      if (Platform2.isWindows()) {
         result.add(ExternalTool.create("openGitShell", "Open in Git-Shell", GIT_BASH_PATH, CD_ARGUMENT).setWaitUntilFinished(false).setUseForOpen(true).setFilePattern("*").setTarget(ToolTarget.DIR));
      }

      return result;
   }

   /**
    * Returns only the defaults that filterTools accepted, with no deleted ids honored. The
    * accepted tools are also inserted into existing, and id-less existing tools with an identical
    * command line may receive an id.
    */
   @NotNull
   public static List getVisibleTools(
         @NotNull List defaults,
         @NotNull List existing,
         ToolContext scope
   ) {
      return filterTools(defaults, existing, scope, Collections.emptySet());
   }

   private ToolRegistry(
         Path file,
         SettingsDirtyListener listener,
         Set options
   ) {
      super(file, listener, options);
      this.toolScope = ToolContext.EMPTY;
      this.prefs = this.root.getOrCreateList("tools");
      // The tool list is read once here; later reads and writes use this.tools and reach the file
      // only through saveTools.
      this.tools = this.prefs.readAll(ExternalTool.settingsReader);
      this.root.remove("defaultsVersion");
   }

   public void setToolScope(ToolContext toolScope) {
      this.toolScope = toolScope;
   }

   public List getTools() {
      // A read-only view of the live list, so tools that refreshTools or updateTools add or remove
      // later show through it.
      return Collections.unmodifiableList(this.tools);
   }

   /**
    * Same as {@link #getTools()}, typed for the callers that iterate the tools.
    */
   public List<ExternalTool> getDefaultFileName() {
      return getTools();
   }

   /**
    * Example: old ids {a, b, c}, new ids {b, d} and stored deletions {d, x}. removedIds ends as
    * {a, c}, b and d are cleared from the deletions, and the result is {x, a, c}. Tools without an
    * id are never recorded.
    */
   public void updateTools(List newTools) {
      ((LockedContainer)this.root).write(() -> {
         Set deletedIds = (Set)ConfigUtils.readCollection("manuallyDeletedIds", new LinkedHashSet(), this.root);
         Set removedIds = new LinkedHashSet();
         Iterator iterator = this.tools.iterator();

         String id;
         while(iterator.hasNext()) {
            ExternalTool oldTool = (ExternalTool)iterator.next();
            id = oldTool.getId();
            if (id != null) {
               removedIds.add(id);
            }
         }

         iterator = newTools.iterator();

         while(iterator.hasNext()) {
            ExternalTool newTool = (ExternalTool)iterator.next();
            id = newTool.getId();
            if (id != null) {
               removedIds.remove(id);
               deletedIds.remove(id);
            }
         }

         // remember removed default tools so they are not re-added later
         deletedIds.addAll(removedIds);
         CollectionUtils.replaceContents(this.tools, newTools);
         this.saveTools();
         ConfigUtils.writeCollection("manuallyDeletedIds", deletedIds, this.root);
         return null;
      });
   }

   @NotNull
   public ToolContext getToolScope() {
      ToolContext scope = this.toolScope;
      return scope;
   }

   @Nullable
   public ExternalTool findTool(String fileName, boolean directory) {
      // The name is normalized with toCaseSafe before matching. The first tool in list order that
      // is openable and matches the name and the directory flag wins, so list order decides
      // between competing tools; the result is null when none match.
      fileName = FileNames.toCaseSafe(fileName);
      Iterator iterator = this.tools.iterator();

      ExternalTool tool;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         tool = (ExternalTool)iterator.next();
      } while(!tool.isOpenable() || !tool.matches(fileName, directory));

      return tool;
   }

   public void refreshTools(@NotNull AppPaths paths) {
      ((LockedContainer)this.root).write(() -> {
         // Defaults whose ids appear here are not re-added by this refresh.
         Set deletedIds = (Set)ConfigUtils.readCollection("manuallyDeletedIds", new HashSet(), this.root);
         // filterTools inserts the accepted defaults straight into this.tools and returns them, so
         // "added" only signals that the list has already changed.
         List added = filterTools(createDefaultTools(paths), this.tools, this.toolScope, deletedIds);
         boolean changed = false;
         if (added.size() > 0) {
            // On macOS, a newly added "openInTerminalSh" default triggers removal of other tools
            // that look like an earlier copy of it pointing at a script that no longer exists.
            if (Platform2.isMacOs()) {
               ExternalTool terminalTool = null;
               Iterator addedIterator = added.iterator();

               while(addedIterator.hasNext()) {
                  ExternalTool candidate = (ExternalTool)addedIterator.next();
                  if ("openInTerminalSh".equals(candidate.getId())) {
                     terminalTool = candidate;
                     break;
                  }
               }

               if (terminalTool != null) {
                  // drop older terminal tools whose script no longer exists
                  Iterator toolIterator = this.tools.iterator();

                  while(toolIterator.hasNext()) {
                     ExternalTool tool = (ExternalTool)toolIterator.next();
                     // The identity check keeps the freshly inserted candidate itself, which is
                     // already in this.tools.
                     if (tool != terminalTool) {
                        ExternalCommand starter = tool.getFileStarter();
                        String command = StringUtils.nullToEmpty(starter.getCommand());
                        Path commandPath = PathUtils.toPathOrNull(command);
                        // Every condition must hold: the same id and name, a command ending in the
                        // bundled script path, parameters exactly "${filePath}", and an absolute
                        // command path that does not exist. A relative or unparsable command keeps
                        // the tool.
                        if ("openInTerminalSh".equals(tool.getId()) && tool.getName().equals("Open in Terminal") && command.endsWith(".app/Contents/Resources/open-terminal.sh") && starter.getParameters().equals("${filePath}") && commandPath != null && commandPath.isAbsolute() && !Files.exists(commandPath)) {
                           log.info("removing duplicate tool " + tool);
                           toolIterator.remove();
                        }
                     }
                  }
               }
            }

            // Set even without removals, because addTool has already inserted the added tools into
            // this.tools.
            changed = true;
         }

         // The sweep for obsolete tools runs on every refresh, whether or not defaults were added.
         Iterator iterator = this.tools.iterator();

         while(iterator.hasNext()) {
            ExternalTool tool = (ExternalTool)iterator.next();
            if (isObsolete(tool)) {
               log.info("removing obsolete tool " + tool);
               iterator.remove();
               changed = true;
            }
         }

         // Without any addition or removal, the file is left untouched.
         if (changed) {
            this.saveTools();
         }

         return null;
      });
   }

   private void saveTools() {
      // Rewrites the whole "tools" list from this.tools, in list order.
      this.prefs.writeAll(this.tools, (tool, entry) -> ((ExternalTool)tool).writeTo(entry));
   }

   /**
    * A tool without an id counts as obsolete only when its name, confirmation message, command and
    * parameters all match the platform's Fast-Forward Merge setup. Any tool whose id is one of the
    * listed ids is obsolete on every platform.
    */
   private static boolean isObsolete(ExternalTool tool) {
      String id = tool.getId();
      if (id == null && Objects.equals("Fast-Forward Merge", tool.getName()) && Objects.equals("Do you want to fast forward '${commit}' to its tracking branch?", tool.getConfirmationMessage())) {
         String command = StringUtils.nullToEmpty(tool.getFileStarter().getCommand());
         String parameters = StringUtils.nullToEmpty(tool.getFileStarter().getParameters());
         if (Platform2.isWindows() && Objects.equals("${gitDir}\\bin\\bash.exe", command) && Objects.equals("\"${norteRexDir}\\lib\\ff-merge.sh\" ${commit}", parameters)) {
            return true;
         }

         if (Platform2.isLinux() && Objects.equals("${norteRexDir}/lib/ff-merge.sh", command) && Objects.equals("${commit}", parameters)) {
            return true;
         }

         if (Platform2.isMacOs() && Objects.equals("${norteRexDir}/Contents/Resources/ff-merge.sh", command) && Objects.equals("${commit}", parameters)) {
            return true;
         }
      }

      return Objects.equals(id, "fastForwardMerge") || Objects.equals(id, "fastForwardMergeWin") || Objects.equals(id, "gitVersion") || Objects.equals(id, "gitLfsVersion") || Objects.equals(id, "formatPatch") || Objects.equals(id, "formatPatchWin") || Objects.equals(id, "formatPatch1") || Objects.equals(id, "formatPatch1Win");
   }

   @NotNull
   private static List filterTools(
         @NotNull List candidates,
         @NotNull List existing,
         ToolContext scope,
         Set deletedIds
   ) {
      // One resolver is shared by every addTool call, so all command lines are compared under the
      // same scope.
      ToolNameResolver resolver = new ToolNameResolver(scope);
      List added = new ArrayList(candidates.size());
      String previousId = null;
      Iterator iterator = candidates.iterator();

      while(iterator.hasNext()) {
         ExternalTool tool = (ExternalTool)iterator.next();
         if (!deletedIds.contains(tool.getId()) && addTool(tool, resolver, previousId, existing)) {
            added.add(tool);
         }

         // previousId follows every candidate, including skipped or deleted ones, so a new default
         // lands after its listed predecessor whenever that predecessor is in the existing list.
         previousId = tool.getId();
      }

      return added;
   }

   /**
    * Returns true only when the tool was inserted into existing. A candidate whose command line
    * cannot be built is rejected with a warning, while an existing tool whose command line fails
    * is left out of the comparison.
    */
   private static boolean addTool(
         ExternalTool tool,
         Function resolver,
         @Nullable String previousId,
         @NotNull List existing
   ) {
      String[] commandLine;
      try {
         commandLine = tool.getFileStarter().buildCommandLine(resolver);
      } catch (IOException e) {
         log.warn("Failed to add tool " + tool);
         return false;
      }

      String id = tool.getId();

      for(ExternalTool other : (List<ExternalTool>) existing) {
         String[] otherCommandLine;
         try {
            otherCommandLine = other.getFileStarter().buildCommandLine(resolver);
         } catch (IOException e) {
            continue;
         }

         // Duplicates are detected by resolved command line. An id-less existing tool with the
         // same command line adopts the candidate's id, so later id checks and deletion tracking
         // recognize it.
         if (Arrays.equals(commandLine, otherCommandLine)) {
            if (id != null && other.getId() == null) {
               other.setId(id);
            }

            return false;
         }

         // A matching id also rejects the candidate, even when the command lines differ.
         if (id != null && id.equals(other.getId())) {
            return false;
         }
      }

      // position after the preceding default tool; appended when no preceding id is given
      int index = -1;
      if (previousId != null) {
         for(ExternalTool other : (List<ExternalTool>) existing) {
            // Example: with existing [A (id "p"), B, C] and previousId "p", index reaches 0 at A,
            // the match bumps it to 1, and the tool is inserted between A and B.
            ++index;
            if (previousId.equals(other.getId())) {
               ++index;
               break;
            }
         }
      }

      // With no previousId, or with an empty existing list, index is still -1 here and the tool is
      // appended.
      if (index < 0) {
         index = existing.size();
      }

      existing.add(index, tool);
      return true;
   }

   /**
    * Returns whether a tool was added, which lets the callers' && chains stop at the first
    * installed executable. The factory runs only when the file exists, and each added tool gets
    * useForOpen, the "*" file pattern and the given target.
    */
   private static boolean addIfFileExists(String executable, Function factory, ToolTarget target, List tools) {
      if (!Files.isRegularFile(Paths.get(executable))) {
         return false;
      } else {
         ExternalTool tool = (ExternalTool)factory.apply(executable);
         tool.setUseForOpen(true).setFilePattern("*").setTarget(target);
         tools.add(tool);
         return true;
      }
   }
}
