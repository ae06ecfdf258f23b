/*
 * Holds an immutable set of graph view settings: a scope, a color scheme listener, an optional
 * filter set, and flags for hidden items, branches only, tags, expansion and following history.
 * Instances come only from the static methods. forScope makes a starting value, and each with
 * method copies a base while replacing some fields, so a change never alters an existing instance.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ViewOptions {
    @NotNull
    final ViewSection scope;
    @Nullable
    final Set filterSet;
    final boolean includeHidden;
    final boolean onlyBranches;
    final boolean withTags;
    final CommitSelectionListener options;
    final boolean expanded;
    final boolean followHistory;

    public static ViewOptions forScope(@NotNull ViewSection scope, @NotNull CommitSelectionListener colorScheme, boolean expanded) {
        // The starting value has no filter set, has the hidden, branches-only and tags flags off,
        // and follows history.
        return new ViewOptions(scope, colorScheme, null, false, false, false, expanded, true);
    }

    public static ViewOptions withFilter(@Nullable Set filterSet, boolean followHistory, ViewOptions base) {
        // followHistory comes from the argument, so this can turn following off, while withFollow
        // can only turn it on.
        return new ViewOptions(base.scope, base.options, filterSet, base.includeHidden, base.onlyBranches, base.withTags, base.expanded, followHistory);
    }

    public static ViewOptions withOptions(@NotNull ViewSection scope, CommitSelectionListener colorScheme, boolean withTags, boolean includeHidden, boolean onlyBranches, ViewOptions base) {
        // The parameters arrive in the order withTags, includeHidden, onlyBranches, but the
        // constructor takes includeHidden, onlyBranches, withTags, so this call reorders them by
        // name. The filter set, expanded and followHistory are kept from the base.
        return new ViewOptions(scope, colorScheme, base.filterSet, includeHidden, onlyBranches, withTags, base.expanded, base.followHistory);
    }

    public static ViewOptions withExpanded(boolean expanded, ViewOptions base) {
        return new ViewOptions(base.scope, base.options, base.filterSet, base.includeHidden, base.onlyBranches, base.withTags, expanded, base.followHistory);
    }

    public static ViewOptions withFollow(ViewOptions base) {
        // Copies every field from base except followHistory, which is forced to true.
        return new ViewOptions(base.scope, base.options, base.filterSet, base.includeHidden, base.onlyBranches, base.withTags, base.expanded, true);
    }

    /**
     * The parameter order differs from the field order, so any new call must match the flags by
     * position with care.
     */
    private ViewOptions(@NotNull ViewSection scope, @NotNull CommitSelectionListener options, @Nullable Set filterSet, boolean includeHidden, boolean onlyBranches, boolean withTags, boolean expanded, boolean followHistory) {
        this.scope = scope;
        this.filterSet = filterSet;
        this.includeHidden = includeHidden;
        this.onlyBranches = onlyBranches;
        this.withTags = withTags;
        this.options = options;
        this.expanded = expanded;
        this.followHistory = followHistory;
    }

}
