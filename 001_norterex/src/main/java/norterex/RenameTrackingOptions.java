/*
 * Holder of four rename-following settings, read directly through package-private final fields.
 * toString prints them in the form
 * (followRenames=…;stopAtAdditions=…;mergeFollowMode=…;iterateRenamesUpwards=…).
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RenameTrackingOptions {
    final RenameFollowMode followRenames;
    final boolean stopAtAdditions;
    final ParentMode mergeFollowMode;
    final boolean iterateRenamesUpwards;

    /**
     * Only mode is annotated as not null. mergeFollowMode is stored as given, and toString prints
     * "null" for it when it is null.
     */
    public RenameTrackingOptions(@NotNull RenameFollowMode mode, boolean stopAtAdditions, ParentMode mergeFollowMode, boolean iterateRenamesUpwards) {
        this.followRenames = mode;
        this.stopAtAdditions = stopAtAdditions;
        this.mergeFollowMode = mergeFollowMode;
        this.iterateRenamesUpwards = iterateRenamesUpwards;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("(")
                .append("followRenames=").append(this.followRenames)
                .append(";stopAtAdditions=").append(this.stopAtAdditions)
                .append(";mergeFollowMode=").append(this.mergeFollowMode)
                .append(";iterateRenamesUpwards=").append(this.iterateRenamesUpwards)
                .append(")");
        return buf.toString();
    }
}
