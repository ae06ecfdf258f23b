package norterex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Instance of an {@link ExternalTool} bound to concrete selection values, providing the
 * user interaction and actual execution.</p>
 */
@SuppressWarnings("WeakerAccess")
public final class ExternalToolRunner {

  private static final Logger2 LOG = Log.getLogger("norterex.tool");

  /**
   * Static, so the last chosen paths are remembered across all runners as dialog start locations.
   */
  private static Path lastOpenedPath;
  private static Path lastSavedPath;
  private static Path lastDirectory;

  /**
   * <p>Creates a resolver instance for tool variable resolution without any substitutions
   * being performed.</p>
   *
   * @return stateless resolver instance
   */
  public static ToolTargetConverter createResolver() {
    // Every method of this resolver throws, so it must only be used where no item is ever
    // resolved.
    return new NullToolResolver();
  }

  final ExternalTool tool;
  /**
   * <p>Names of the variables used by the tool.</p>
   */
  private final Set requiredFlags;
  private @Nullable
  Object selectedItem;
  private @Nullable
  RepositoryListEntry selectedNode;
  private Collection selectedItems;
  private @Nullable
  Path commonDir;
  private @Nullable
  DisplayNamedRef primaryEntry;
  private @Nullable
  DisplayNamedRef secondaryEntry;
  private @Nullable
  Path explicitPath;
  private ToolTargetConverter resolver;
  private @Nullable
  String customArgs;

  private boolean applicable;

  /**
   * <p>Creates a new runner for the specified tool, without any value injected.</p>
   *
   * @param tool external tool to inject values into.
   */
  public ExternalToolRunner(ExternalTool tool) {
    this.tool = tool;
    // Only the variables named in the command line decide which checks and prompts apply.
    requiredFlags = tool.getFileStarter().getVariables();
  }

  /**
   * <p>Marks whether this external tool is applicable to the selection.</p>
   *
   * @return <tt>true</tt> if this external tool is applicable, <tt>false</tt> otherwise
   */
  public boolean isApplicable() {
    return applicable;
  }

  /**
   * <p>Launches the external tool, optionally prompting for further information.</p>
   *
   * @param merger  merge support required by variables, not <tt>null</tt>
   * @param factory dispatcher for the tool execution, not <tt>null</tt>
   * @param context current context, not <tt>null</tt>
   */
  public void run(@NotNull ContentMerger merger, @NotNull CommandContext factory, @NotNull ShellScope context) {
    // setSelection must have been called first; it sets resolver and selectedItems.
    Assertions.requireNotNull(resolver);

    try {
      Map<String, String> launchParams = new HashMap<>();
      Map<String, String> confirmParams = new HashMap<>();
      Path workingDir = null;
      // Working directory priority: single item, common dir of a multi-selection, explicit path,
      // tree node. With none, nothing runs.
      if (selectedItem != null) {
        workingDir = resolver.getTargetPath(selectedItem);
      }
      // if more than one, and they have a common parent directory (e.g. a repository), assume that one:
      else if (selectedItems.size() > 0) {
        if (commonDir != null)
          workingDir = commonDir;
      } else if (explicitPath != null) {
        workingDir = explicitPath;
      }
      // use the selected tree node path as working dir:
      else if (selectedNode != null) {
        workingDir = selectedNode.getAbsolutePath();
      } else {
        return; // don't execute on empty selection
      }

      // get the file details (path, name, uri, and encoding):
      TaskContext side = null;
      // File details are filled only from a single item, a one-item selection, the node or the
      // explicit path; a larger selection without any of these stops the run.
      if (isVariableUsed(ExternalTool.filePath) || isVariableUsed(ExternalTool.fileName) ||
          isVariableUsed(ExternalTool.fileUri) || isVariableUsed(ExternalTool.encoding)) {
        if (selectedItem != null) {
          // The second argument of matches differs for a single item (false) and a selection
          // member (true).
          if (!tool.matches(resolver.getTargetName(selectedItem), false))
            return; // don't execute if filter unmatched
          side = resolver.getTargetDescriptor(selectedItem);
        } else if (selectedItems.size() == 1) {
          Object selectedItem1 = selectedItems.iterator().next();
          if (!tool.matches(resolver.getTargetName(selectedItem1), true))
            return; // don't execute if filter unmatched
          side = resolver.getTargetDescriptor(selectedItem1);
        } else if (selectedNode != null) {
          side = ChangedEvent.create(selectedNode.getAbsolutePath(), FsPath.ROOT);
        } else if (explicitPath != null) {
          side = ChangedEvent.create(explicitPath, FsPath.ROOT);
        } else {
          return; // don't execute on empty selection
        }
      }

      List<Path> selectedPaths;
      if (selectedItem != null) {
        selectedPaths = Collections.singletonList(resolver.getTargetDescriptor(selectedItem).getPath());
      } else if (selectedItems.size() > 0) {
        selectedPaths = new ArrayList<>();
        for (var i : selectedItems)
          selectedPaths.add(resolver.getTargetDescriptor(i).getPath());
      } else {
        selectedPaths = Collections.emptyList();
      }

      List<Path> selectedPaths2 = null;
      // The selection file needs at least one path; it is written only later in promptForPaths.
      if (isVariableUsed(ExternalTool.selectionFile)) {
        if (selectedPaths.isEmpty()) {
          return; // don't execute if no folder or files in selection
        }
        selectedPaths2 = selectedPaths;
      }

      if (side != null) {
        Path absolutePath = side.getPath();
        // The encoding comes from the merger's text support for this side and is filled as a
        // variable.
        String encoding = merger.createTextFileSupport(side, true, true).getEncoding();

        ExternalTool.filePath.fill(PathUtils.getAbsolutePath(absolutePath), launchParams, confirmParams);
        ExternalTool.fileName.fill(PathUtils.getName(absolutePath), launchParams, confirmParams);
        ExternalTool.fileUri.fill(absolutePath.toUri().toASCIIString(), launchParams, confirmParams);
        ExternalTool.encoding.fill(encoding, launchParams, confirmParams);
      }

      // Launch values use the key, confirmation values the display name, so the dialog shows
      // readable names.
      if (isVariableUsed(ExternalTool.commit)) {
        if (primaryEntry == null)
          return; // don't execute if no primary Ref in selection

        ExternalTool.commit.fill(primaryEntry.getName(), launchParams);
        ExternalTool.commit.fill(primaryEntry.getDisplayName(), confirmParams);

        if (secondaryEntry != null) {
          ExternalTool.commit2.fill(secondaryEntry.getName(), launchParams);
          ExternalTool.commit2.fill(secondaryEntry.getDisplayName(), confirmParams);
        }
      }

      // compute repository path:
      Set<Path> initialWorkingDirs = new HashSet<>();

      // With a multi-selection, every item's path is collected to see if they span several
      // repositories.
      if (selectedItem == null && selectedItems.size() > 0) {
        // use repository paths for all selected items:
        for (var i : selectedItems) {
          Path path = resolver.getTargetPath(i);
          initialWorkingDirs.add(path);
        }
      }

      // More than one distinct path leaves the tool without a working directory and without the
      // repository root variable.
      if (initialWorkingDirs.size() > 1) {
        // blank the working dir if there's more than one repository:
        workingDir = null;
      }

      if (workingDir != null) {
        initialWorkingDirs.add(workingDir);

        ExternalTool.repositoryRootPath.fill(PathUtils.getAbsolutePath(workingDir), launchParams, confirmParams);
      }

      if (customArgs != null) {
        ExternalTool.remoteUrl.fill(customArgs, launchParams, confirmParams);
      }

      // Without confirmation the tool starts right away; otherwise the launch is handed to the
      // dialog callback.
      if (!tool.isRequiresConfirmation()) {
        launch(launchParams, initialWorkingDirs, selectedPaths, selectedPaths2, merger, factory, context);
        return;
      }

      String msgText = tool.getConfirmationMessage();
      if (msgText != null) {
        try {
          // A template that fails to parse falls back to the default question, with only a warning
          // logged.
          msgText = VariableTemplate.substitute(msgText, CollectionUtils.asFunction(confirmParams));
        } catch (ParseException e) {
          msgText = null;

          LOG.warn(e.getMessage());
        }
      }

      if (msgText == null)
        msgText = "Do you want to invoke '" + tool.getName() + "'?";

      OptionDialog dialog = new OptionDialog(false, MessageDialog.questionType,
        "sgToolInvoke",
        tool.getName(),
        msgText,
        "Confirm to proceed invoking the external tool.",
        context,
        "Proceed",
        UiStrings.cancelLabel(),
        true,
        false);
      ToolUpdateTask updateTask =
        new ToolUpdateTask(this, launchParams, initialWorkingDirs, selectedPaths, selectedPaths2, merger, factory, context);
      dialog.setCallback(updateTask);
    } catch (InvalidFsPathException e) {
      CommandErrors.showErrorLater(e, false, context);
    }
  }

  /**
   * <p>Updates the current selection with the specified values.</p>
   *
   * @param selectedFile      selected item, may be <tt>null</tt>; ignored for multi-selection.
   * @param selectedNode      node selected within an explorer view, may be <tt>null</tt>; ignored for multi-selection.
   * @param selection         selection, not <tt>null</tt>
   * @param commit            first commit in the selection, if any
   * @param commit2           second commit in the selection, if any
   * @param explicitWorkDir   explicitly set working directory, may be <tt>null</tt>.
   * @param remoteUrl         remote URL, may be <tt>null</tt>.
   * @param resolver          resolver for the selected items, not <tt>null</tt>.
   */
  public void setSelection(@Nullable Object selectedFile, @Nullable RepositoryListEntry selectedNode, Collection selection,
                           @Nullable DisplayNamedRef commit, @Nullable DisplayNamedRef commit2, @Nullable Path explicitWorkDir, @Nullable String remoteUrl,
                           @NotNull ToolTargetConverter resolver) {

    this.explicitPath = explicitWorkDir;
    // Single-item and node values are ignored once a multi-selection exists, so at most one kind
    // is set.
    this.selectedItem = selection.isEmpty() ? selectedFile : null;
    this.selectedNode = selection.isEmpty() ? selectedNode : null;
    this.selectedItems = selection;
    this.primaryEntry = commit;
    this.secondaryEntry = commit2;
    this.customArgs = remoteUrl;
    this.resolver = resolver;

    // compute common path:
    Path commonPath = null;
    for (var i : selection) {
      Path targetPath = resolver.getTargetPath(i);

      // Compared by value, so only differing paths clear the common dir. An
      // empty selection leaves it null.
      if (commonPath != null && !commonPath.equals(targetPath)) {
        commonPath = null;
        break;
      }

      commonPath = targetPath;
    }

    this.commonDir = commonPath;

    // Must run last, after all fields and the resolver are set.
    applicable = checkApplicable(resolver);
  }

  final void launch(Map launchParams, Set initialWorkDirs, @NotNull List selectedPaths, @Nullable List selectedPaths2,
                    @NotNull ContentMerger merger, @NotNull CommandContext factory, @NotNull ShellScope context) {

    // Without waiting, prompts and the run happen in a template; the selected files and their
    // parents are marked as changed afterwards.
    if (!tool.isWaitUntilFinished()) {
      factory.setStatusSource(
        (cmdFactory, cmdContext, uiSupport, context2) -> {
          if (promptForPaths(selectedPaths2, launchParams, context)) {
            merger.runMerge(tool, launchParams, context, () -> {
              for (var i : (List<Path>) selectedPaths) {
                WorkingCopyUtils.markChanged(i, ChangeType.EXACT);
                Path parent = i.getParent();
                if (parent != null)
                  WorkingCopyUtils.markChanged(parent, ChangeType.NON_RECURSIVE);
              }

              WorkingCopyUtils.flush();
            });
          }

          return null;
        });
    } else {
      // When waiting, the run is registered as a cancellable command named after the tool.
      ToolLaunchTask commandTask = new ToolLaunchTask(this, initialWorkDirs, selectedPaths2, launchParams, context, merger);
      factory.registerCommand(commandTask, new OperationName("Tool " + tool.getName()).setCancellable(true));
    }
  }

  private boolean isVariableUsed(ToolVariable var) {
    return requiredFlags.contains(var.getName());
  }

  /**
   * <p>Prompt the user for values of filepaths, if need be, add to launchParams.</p>
   *
   * @return true if successful and launch can continue.
   */
  boolean promptForPaths(@Nullable List selectedPaths, Map launchParams, @NotNull ShellScope context) throws GitException {
    if (isVariableUsed(ExternalTool.fileOpen)) {
      // syncExec blocks until the dialog closes; a cancel leaves the key unset, and the launch is
      // then aborted.
      DisplayManager.syncExec(
        () -> FileDialogLauncher
          .forOpening(null, new FileOpenAcceptFilter("Open File"), "Open File")
          .choose(
            lastOpenedPath,
            context,
            path -> {
              lastOpenedPath = (Path) path;
              ExternalTool.fileOpen.fill(PathUtils.getAbsolutePath((Path) path), launchParams);
            }));

      // abort launch if prompt was cancelled:
      if (!launchParams.containsKey(ExternalTool.fileOpen.getName()))
        return false;
    }

    if (isVariableUsed(ExternalTool.fileSave)) {
      DisplayManager.syncExec(
        () -> FileDialogLauncher
          .forSaving(null, FileSaveAcceptFilter.create("Save File"), "Save File")
          .choose(
            lastSavedPath,
            context,
            path -> {
              lastSavedPath = (Path) path;
              ExternalTool.fileSave.fill(PathUtils.getAbsolutePath((Path) path), launchParams);
            }));

      if (!launchParams.containsKey(ExternalTool.fileSave.getName()))
        return false;
    }

    if (isVariableUsed(ExternalTool.dirSelect)) {
      DisplayManager.syncExec(
        () -> DirectoryChooser.show(
          lastDirectory,
          "Select Directory",
          context,
          path -> {
            lastDirectory = path;
            ExternalTool.dirSelect.fill(PathUtils.getAbsolutePath(path), launchParams);
          }));

      if (!launchParams.containsKey(ExternalTool.dirSelect.getName()))
        return false;
    }

    if (selectedPaths != null) {
      // write selected paths into temp file and fill-in var:
      Path tempFilePath = writeFileList(selectedPaths);
      ExternalTool.selectionFile.fill(PathUtils.getAbsolutePath(tempFilePath), launchParams);
    }

    return true;
  }

  @NotNull
  private Path writeFileList(List selectedPaths) throws GitException {
    Path tempFilePath;
    try {
      // The name ends in the variable name, e.g. tool_..._ plus that name.
      tempFilePath = AppContext.getTempFiles().createTempFile("tool_", "_" + ExternalTool.selectionFile.getName());
    } catch (IOException e) {
      throw new GitException("Could not create file list file.", e);
    }

    try (BufferedWriter tempFileWriter =
           new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(tempFilePath), StandardCharsets.UTF_8))) {
      for (var path : (List<Path>) selectedPaths) {
        tempFileWriter.write(PathUtils.getAbsolutePath(path));
        tempFileWriter.newLine();
      }
    } catch (IOException e) {
      throw new GitException("Could not write file list file " + PathUtils.getAbsolutePath(tempFilePath) + ".", e);
    }

    return tempFilePath;
  }

  /**
   * Mirrors the checks in run so the tool is offered only when a run could fill its variables.
   */
  private boolean checkApplicable(@NotNull ToolTargetConverter resolver) {
    if (isVariableUsed(ExternalTool.filePath) || isVariableUsed(ExternalTool.fileName) ||
        isVariableUsed(ExternalTool.fileUri) || isVariableUsed(ExternalTool.encoding)) {
      if (selectedItem != null) {
        if (!tool.matches(resolver.getTargetName(selectedItem), false))
          return false;
      }
      else if (selectedItems.size() == 1) {
        Object firstItem = selectedItems.iterator().next();
        if (!tool.matches(resolver.getTargetName(firstItem), true))
          return false;
      }
      // otherwise check the explicit path:
      else if (explicitPath == null || !tool.matches(PathUtils.getName(explicitPath), false)) {
        return false;
      }
    }

    if (isVariableUsed(ExternalTool.selectionFile)) {
      // Every selected item, not just the first, must match the tool's pattern.
      if (selectedItems.isEmpty() && selectedItem == null)
        return false;

      for (var i : selectedItems) {
        if (!tool.matches(resolver.getTargetName(i), true))
          return false;
      }
    }

    if (isVariableUsed(ExternalTool.repositoryRootPath)) {
      if (selectedItem != null) {
        Path follow = resolver.getTargetPath(selectedItem);

        // A null target path means the item is outside any repository.
        if (follow == null) // not in repository
          return false;
      } else if (selectedItems.size() > 0) {
        if (commonDir == null)
          return false;
      } else if (explicitPath == null) {
        if (selectedNode == null)
          return false;
      }
    }

    if (isVariableUsed(ExternalTool.remoteUrl)) {
      if (customArgs == null)
        return false;
    }

    if (isVariableUsed(ExternalTool.commit)) {
      if (primaryEntry == null)
        return false;
      // The number of selected commits must match exactly: a second commit without the second
      // variable is rejected.
      if (isVariableUsed(ExternalTool.commit2)) {
        if (secondaryEntry == null)
          return false;
      } else if (secondaryEntry != null) {
        return false;
      }

      // TRUE needs refs, FALSE needs plain commits, null accepts both.
      Boolean needRef = tool.getRefsNotShas();
      if (Boolean.TRUE.equals(needRef)) {
        if (!(primaryEntry instanceof CommitRef3))
          return false;
        else if ((secondaryEntry != null) && !(secondaryEntry instanceof CommitRef3))
          return false;
      } else if (Boolean.FALSE.equals(needRef)) {
        if ((primaryEntry instanceof CommitRef3))
          return false;
        else if ((secondaryEntry != null) && (secondaryEntry instanceof CommitRef3))
          return false;
      }
    }

    // Past the variable checks, some selection is still needed, and a single item must lie in a
    // repository.
    if (selectedItem != null && resolver.getTargetPath(selectedItem) != null)
      return true;
    if (selectedItems.size() > 0)
      return true;
    if (primaryEntry != null)
      return true;
    if (explicitPath != null)
      return true;
    if (selectedNode != null)
      return true;

    return false;
  }
}
