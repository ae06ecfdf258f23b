/*
 * Classifies one path inside a git directory into flags for changes to the index, HEAD or refs,
 * exclude rules, attributes, or nested module data. ChangeDetector owns one instance and calls
 * classify once per path. classify clears all five flags first, and its else-if chain sets flags
 * for the first matching case only, so earlier branches win.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangeFlags {

    boolean indexChanged;
    boolean headChanged;
    boolean excludeChanged;
    boolean attributesChanged;
    boolean moduleChanged;

    protected void classify(@NotNull final FsPath path, @NotNull final ChangeType changeType) {
        this.indexChanged = false;
        this.headChanged = false;
        this.excludeChanged = false;
        this.attributesChanged = false;
        this.moduleChanged = false;

        // A non-MODIFIED event on the git directory root itself invalidates index and history
        // together.
        if (changeType != ChangeType.MODIFIED && path.isRoot()) {
            this.indexChanged = true;
            this.headChanged = true;
        } else if (path.equals(ChangeDetector.INDEX_PATH)) {
            this.indexChanged = true;
        } else if (path.equals(ChangeDetector.HEAD_PATH) || path.equals(ChangeDetector.LOG_HEAD_PATH)) {
            this.indexChanged = true;
            this.headChanged = true;
        } else if (path.equals(ChangeDetector.CONFIG_PATH) || path.equals(ChangeDetector.NORTEREX_CONFIG_PATH)) {
            this.indexChanged = true;
            this.headChanged = true;
        } else if (path.equals(ChangeDetector.PACKED_REFS_PATH)) {
            this.headChanged = true;
        } else if (SubmoduleRef.coversPath(path, changeType, ChangeDetector.REFS_PATH, false)) {
            this.headChanged = true;
        } else if (SubmoduleRef.coversPath(ChangeDetector.REFS_PATH, ChangeType.DELETED, path, false) &&
                !path.getName().endsWith(".lock")) {
            this.headChanged = true;
        } else if (path.equals(ChangeDetector.MERGE_HEAD_PATH) ||
                path.equals(ChangeDetector.CHERRY_PICK_HEAD_PATH) ||
                path.equals(ChangeDetector.REVERT_HEAD_PATH) ||
                path.equals(ChangeDetector.BISECT_LOG_PATH) ||
                ChangeDetector.REBASE_MERGE_PATH.isUnderOrSame(path) ||
                ChangeDetector.REBASE_APPLY_PATH.isUnderOrSame(path)) {
            this.headChanged = true;
        } else if (path.equals(ChangeDetector.INFO_EXCLUDE_PATH)) {
            this.excludeChanged = true;
        } else if (path.equals(ChangeDetector.INFO_ATTRIBUTES_PATH)) {
            this.attributesChanged = true;
        } else if (ChangeDetector.MODULES_PATH.isUnderOrSame(path)) {
            this.moduleChanged = true;
        } else if (path.equals(ChangeDetector.SHALLOW_PATH)) {
            this.headChanged = true;
        }
    }
}
