/*
 * Base for actions that copy one text per selected entry. buildText uses the first non-empty
 * source in a fixed order: changed nodes, file-state entries, selected repositories in directory
 * mode, the selected status object, then the selected path. Each item goes through the abstract
 * per-side buildText. The results are de-duplicated in a set, sorted naturally and joined with
 * newlines, so the copied text has no trailing newline.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

abstract class CopyEntryTextAction extends AbstractLogCopyAction {
  protected CopyEntryTextAction(@NotNull LogWindowSelection selection) {
    super(selection);
  }

  protected final boolean isEnabledFor(@NotNull LogWindowSelection selection) {
    // The node list only counts when a repository is found for the selection.
    if (selection.findRepository(false) != null
    && selection.getNodeList().size() > 0) {
      return true;
    }

    if (selection.isDirectories() && selection.getState().countRefs() > 0) {
      return true;
    }

    return selection.getSelectedPath() != null
    || selection.getSelectedObject() instanceof ModificationEntry;
  }

  protected abstract String buildText(TaskContext changeSide);

  @Override protected final String buildText(LogWindowSelection selection) {
    List pathObjects = selection.getNodeList();
    SingleEntryList entryList = selection.getFileState();
    RepositoryListSelection refSelection = selection.getState();
    StatusHolder statusHolder = selection.getSelectedObject();
    TaskContext changeSide = selection.getSelectedPath();

    // A set drops repeats, so two changes giving the same text copy once.
    Set entryStrings = new HashSet<>();
    if (pathObjects.size() > 0) {
      RepositoryInfo repository = selection.getRepository(false);
      for (ChangeStatusInfo pathObject : (List<ChangeStatusInfo>)pathObjects) {
        // Each change is paired with the selection's repository and its own ref path before being
        // turned into text.
        entryStrings.add(buildText(new ChangedEvent(repository, pathObject.getRef())));
      }
    } else if (entryList.getEntries().size() > 0) {
      RepositoryInfo repository = selection.getRepository(false);
      for (Model entry : (List<Model>)entryList.getEntries()) {
        entryStrings.add(buildText(new ChangedEvent(repository, entry.getPath())));
      }
    } else if (selection.isDirectories() && refSelection.countRefs() > 0) {
      for (RepositoryListEntry ref : (Set<RepositoryListEntry>)refSelection.getRefs()) {
        entryStrings.add(buildText(ref));
      }
    } else if (statusHolder != null) {
      entryStrings.add(buildText(statusHolder.getStatus()));
    } else if (changeSide != null) {
      entryStrings.add(buildText(changeSide));
    } else {
      // Reached only when none of the sources above holds anything.
      throw new BugException();
    }

    // Sorting makes the output independent of selection order; for example, {"b", "a"} copies as
    // "a\nb".
    List sortedList = CollectionUtils.sortedNaturalCopy(entryStrings);

    StringBuilder ret = new StringBuilder();
    for (String entry : (List<String>)sortedList) {
      if (ret.length() > 0) {
        ret.append('\n');
      }
      ret.append(entry);
    }

    return ret.toString();
  }

  protected String buildText(RepositoryListEntry repositoryReference) {
    // Default for a selected repository: the text for the repository root, FsPath.ROOT under the
    // repository's absolute path. Subclasses may override this.
    return buildText(ChangedEvent.create(repositoryReference.getAbsolutePath(), FsPath.ROOT));
  }

  @Override protected boolean doAccept(@NotNull CommandAwareComponent k) {
    return isEnabledFor((LogWindowSelection) k);
  }

  @Override protected void execute(@NotNull Object o) {
    super.copyText((LogWindowSelection) o);
  }

}
