/*
 * Builds directory chooser combos whose drop-down history lists folders taken from the
 * repositories a RepositoryLocator reports. Both factory methods create the combo, compute that
 * history with collectParentDirs, and install it on the combo's editor together with an initial
 * text. The filtered variant also gives the combo a proposal provider from createFilter that hides
 * repository folders, and it shows the given path as initial text. The plain variant lists the
 * repositories' parent folders and starts empty.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory for path chooser combos.
 */
public final class PathChooserFactory {

    /**
     * Creates a path chooser combo whose history contains the paths of the repositories known to the locator.
     * Path proposals are filtered by the given storage.
     */
    public static DirectoryChooserField createFilteredPathDialog(String promptText,
                                                             @Nullable Path path,
                                                             RepositoryLocator locator,
                                                             String helptTopic,
                                                             ReviewStorage storage,
                                                             ShellScope parentScope,
                                                             Composite panel) {
        // The lambda is called with the combo's settings owner; each call builds a new
        // FilteredPathModel over the same storage.
        DirectoryChooserField chooser = DirectoryChooserField.createCombo(promptText,
                                                        true,
                                                        helptTopic,
                                                        parentScope,
                                                        configurable -> createFilter(storage, (SettingsOwner) configurable),
                                                        panel);
        // A null path leaves the field empty; otherwise the settings owner's display form of the
        // path is used.
        String initialFullPath = path != null ? chooser.getSettingsOwner().toDisplayString(path) : "";

        // false keeps each repository's own path. The combo's editor must be an
        // EditableComboField, or the cast below throws ClassCastException.
        List<String> knownParentFolders = collectParentDirs(locator, false);
        ((EditableComboField) chooser.getEditor()).setHistory(knownParentFolders, initialFullPath);
        return chooser;
    }

    @NotNull
    public static PathProposalProvider createFilter(ReviewStorage storage, SettingsOwner configurable) {
        // true limits proposals to directories.
        return new FilteredPathModel(configurable, true, storage);
    }

    /**
     * Creates a path chooser combo whose history contains the parent folders of the repositories known to the locator.
     */
    public static DirectoryChooserField createPathDialog(String promptText,
                                                      String helptTopic,
                                                      RepositoryLocator locator,
                                                      ShellScope parentScope,
                                                      Composite panel) {
        DirectoryChooserField chooser = DirectoryChooserField.createCombo(promptText,
                                                        true,
                                                        helptTopic,
                                                        parentScope,
                                                        panel);
        String initialFullPath = "";
        // true replaces each repository path by its parent folder.
        List<String> knownParentFolders = collectParentDirs(locator, true);
        ((EditableComboField) chooser.getEditor()).setHistory(knownParentFolders, initialFullPath);
        return chooser;
    }

    /**
     * Example: for repositories /w/a, /w/b and the root /, useParents true gives the single entry
     * /w, and false gives three entries. Duplicates are removed as Path values in a HashSet before
     * conversion to absolute strings, so the order of the result comes only from the final sort.
     */
    private static List collectParentDirs(RepositoryLocator locator, boolean useParents) {
        Set<Path> paths = new HashSet();
        Iterator repositories = locator.getRepositories().iterator();

        while(repositories.hasNext()) {
            RepositoryListEntry repository = (RepositoryListEntry)repositories.next();
            Path parentFolder = repository.getAbsolutePath();
            if (useParents) {
                parentFolder = parentFolder.getParent();
                // A root path has no parent, so that repository adds nothing to the history.
                if (parentFolder == null) {
                    continue;
                }
            }

            paths.add(parentFolder);
        }

        List<String> knownParentFolders = new ArrayList(paths.size());
        Iterator pathIterator = paths.iterator();

        while(pathIterator.hasNext()) {
            Path path = (Path)pathIterator.next();
            knownParentFolders.add(PathUtils.getAbsolutePath(path));
        }

        knownParentFolders.sort(Comparators.NATURAL_ORDER);
        return knownParentFolders;
    }

}
