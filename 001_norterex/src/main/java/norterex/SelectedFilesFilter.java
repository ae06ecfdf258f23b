/*
 * Filter model whose answers follow the controller's selected index, so changing the choice button
 * changes what it reports without building a new model. Unversioned files are always included and
 * rename sources never are.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

class SelectedFilesFilter extends ListFilterModel {
    final ChangedFilesFilterController owner;

    SelectedFilesFilter(
            ChangedFilesFilterController policy,
            BooleanSupplier enabled) {
        super(enabled);
        this.owner = policy;
    }

    @Override
    public boolean isVisible(@NotNull RevisionFileEntry file) {
        // A file is visible if it holds a local LFS lock, has any change kind other than none, or
        // has a lock outcome with a warning-severity state; otherwise it is hidden.
        LfsLock lock = file.getLockOutcome().getLock();
        if (lock != null && lock.isLocal())
            return true;


        PathChangeKind change = file.getSource();
        if (change != PathChangeKind.none)
            return true;

        return (file.getLockOutcome().getState().severity == ReportSeverity.warning);
    }

    @Override
    public boolean isUnchanged() {
        // Index 0 hides unchanged files. Any higher index shows them, and an index above 1 also
        // shows ignored files.
        return owner.selectedIndex > 0;
    }

    /**
     * isUnchangedAssumed and isSkipped use the same rule as isUnchanged, so they include files for
     * any index above 0.
     */
    @Override
    public boolean isUnchangedAssumed() {
        return owner.selectedIndex > 0;
    }

    @Override
    public boolean isUnversioned() {
        return true;
    }

    @Override
    public boolean isIgnored() {
        // Only index 2 includes ignored files.
        return owner.selectedIndex > 1;
    }

    @Override
    public boolean isRenameSources() {
        return false;
    }

    @Override
    public boolean isSkipped() {
        return owner.selectedIndex > 0;
    }
}
