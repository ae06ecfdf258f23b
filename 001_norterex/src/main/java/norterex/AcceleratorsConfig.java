/*
 * Builds a ConfigStore for accelerators.yml in the given directory and, during construction, folds
 * a fixed list of per-view accelerator sections into one global ShortcutMap. Each folded section
 * is then deleted from the root, along with a "completionKeyStroke" entry. The merged map is
 * handed out through getDefaultFileName.
 */
package norterex;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class AcceleratorsConfig extends ConfigStore {
    /**
     * Field initializers run after the ConfigStore constructor returns, so root already exists
     * here and the map exists before the constructor body starts folding sections into it.
     */
    private final ShortcutMap globalKeyMap = new ShortcutMap("global", this.root);

    @NotNull
    public static AcceleratorsConfig create(@NotNull Path directory, @NotNull SettingsDirtyListener screenCapture, @NotNull Set gitOptions) {
        return new AcceleratorsConfig(directory.resolve("accelerators.yml"), screenCapture, gitOptions);
    }

    private AcceleratorsConfig(@NotNull Path file, SettingsDirtyListener screenCapture, @NotNull Set gitOptions) {
        super(file, screenCapture, gitOptions);
        // Each call returns early when its section is absent, so any subset of these names may be
        // present in the file.
        this.loadAccelerators("gitAnnotate", this.root);
        this.loadAccelerators("annotateGit", this.root);
        this.loadAccelerators("hgAnnotate", this.root);
        this.loadAccelerators("annotateHg", this.root);
        this.loadAccelerators("compareAccelerators", this.root);
        this.loadAccelerators("compare", this.root);
        this.loadAccelerators("conflictSolverAccelerators", this.root);
        this.loadAccelerators("conflictSolver", this.root);
        this.loadAccelerators("deepGitAccelerators", this.root);
        this.loadAccelerators("deepGit", this.root);
        this.loadAccelerators("fileEditor", this.root);
        this.loadAccelerators("indexEditorAccelerators", this.root);
        this.loadAccelerators("indexEditor", this.root);
        this.loadAccelerators("logAccelerators", this.root);
        this.loadAccelerators("logGit", this.root);
        this.loadAccelerators("hgLog", this.root);
        this.loadAccelerators("logHg", this.root);
        this.loadAccelerators("project", this.root);
        this.loadAccelerators("workingTree", this.root);
        this.root.remove("completionKeyStroke");
    }

    @NotNull
    public ShortcutMap getDefaultFileName() {
        return this.globalKeyMap;
    }

    // Moves the accelerators of a per-view section into the global key map and removes the section
    private void loadAccelerators(String parentId, PrefsNode parent) {
        // A missing group leaves parent untouched, including skipping the removal at the end.
        PrefsGroup node = parent.findGroup(parentId);
        if(node == null) {
            return;
        }

        // LinkedHashMap keeps the children's order for addAll, and a repeated action within one
        // section keeps its last keystroke.
        LinkedHashMap map = new LinkedHashMap();
        node.forEach((child) -> {
            String actionName = child.getString("action", null);
            // Children without an action are skipped, but the whole section is still removed
            // below, so their entries are lost.
            if(actionName == null) {
                return;
            }

            ControlLayout keyStroke = ControlLayout.read("keyStroke", child);
            ActionEvent action = ActionEvent.of(actionName);
            map.put(action, keyStroke);
        });
        // An empty section adds nothing but is still removed.
        if(map.size() > 0) {
            this.globalKeyMap.addAll(map);
        }

        parent.remove(parentId);
    }
}
