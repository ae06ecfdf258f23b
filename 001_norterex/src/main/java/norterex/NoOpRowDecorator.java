/*
 * Implements RowDecorator with no decoration at all: both badge queries return an empty list, and
 * every paint, selectability and revelation method answers false, so this decorator adds nothing
 * to a row.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class NoOpRowDecorator implements RowDecorator
{
    @NotNull
    @Override
    public List getBadges(@NotNull final RepoPaths commit, @NotNull final Sha1Digest id) {
        // Collections.emptyList is a shared immutable list, so a caller cannot add badges to it.
        final List badges = Collections.emptyList();
        return badges;
    }
    
    @NotNull
    @Override
    public List getRefBadges(@NotNull final ChangeStatusInfo commit, @NotNull final CompareSide id) {
        final List badges = Collections.emptyList();
        return badges;
    }
    
    @Override
    public boolean isSelectable(@NotNull final RepoPaths commit, @NotNull final CompareSide id) {
        return false;
    }
    
    @Override
    public boolean paintCell(@NotNull final RepoPaths commit, final int y, final int x, final int e, final TextSegment width, final org.eclipse.swt.graphics.GC height, final ColorTheme id) {
        return false;
    }
    
    @Override
    public boolean isRevealable(@NotNull final SourceSelection source, @NotNull final TextSegment commit) {
        return false;
    }
    
    @Override
    public boolean prepareRevelation(@NotNull final SourceSelection source, @NotNull final TextSegment commit, @NotNull final MenuBuilder receiver) {
        return false;
    }
    
    @Override
    public boolean paintRevelation(@NotNull final SourceSelection source, @NotNull final Object item, final int x, final int y, @NotNull final MenuBuilder ref, final boolean badge) {
        return false;
    }
}
