package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

class SelectedFilesFilter extends ListFilterModel {
    /**
     * Reads the owner's selectedIndex on each call, so a new choice takes effect without
     * rebuilding the filter.
     */
    final ChangedFilesFilterController owner;

    SelectedFilesFilter(
            ChangedFilesFilterController policy,
            BooleanSupplier enabled) {
        super(enabled);
        this.owner = policy;
    }

    /**
     * A file stays visible if it has a local LFS lock, any change kind other than none, or warning
     * severity.
     */
    @Override
    public boolean isVisible(@NotNull FileEntry file) {
        LfsLock lock = file.getFlags().getLock();
        if (lock != null && lock.isLocal())
            return true;


        ChangeKind3 change = file.getSource();
        if (change != ChangeKind3.none)
            return true;

        return (file.getFlags().getSeverity().level == Severity2.warning);
    }

    @Override
    public boolean isActive() {
        // Index 0 leaves the filter inactive. Any higher index activates it, and an index above 1
        // also makes it multi-select.
        return owner.selectedIndex > 0;
    }

    @Override
    public boolean isActiveForSelection() {
        return owner.selectedIndex > 0;
    }

    @Override
    public boolean isAlwaysVisible() {
        return true;
    }

    @Override
    public boolean isMultiSelect() {
        return owner.selectedIndex > 1;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return owner.selectedIndex > 0;
    }
}
