/*
 * Holds the branch filter selected in the graph and an enabled flag mirrored into the diff
 * preferences, notifying listeners when either changes.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchSelectionModel
{
    private final ChangeNotifier listeners = new ChangeNotifier();
    private final @NotNull DiffPreferences preferences;

    private @Nullable BranchSelectionState selected;
    private boolean enabled;

    public BranchSelectionModel( @NotNull DiffPreferences preferences )
    {
        this.preferences = preferences;
        enabled = preferences.isOnRefsInGraph();
    }

    public @Nullable BranchSelectionState getSelected()
    {
        // Access to the selection is checked to happen on the SWT thread; the enabled flag has no
        // such check.
        DisplayManager.checkSwtThread();
        return selected;
    }

    public void setSelected( @Nullable BranchSelectionState filter )
    {
        DisplayManager.checkSwtThread();
        // Fires only on a real change: the same object, or a different one with equal branches,
        // leaves the old state in place and notifies nobody.
        if( filter != selected )
        {
            if( filter == null || selected == null || !Objects.equals( filter.getBranches(), selected.getBranches() ) )
            {
                selected = filter;
                listeners.fireChanged( this );
            }
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean enabled )
    {
        // Repeated values return early, so preferences are written and listeners notified only
        // when the value actually changes.
        if( this.enabled == enabled )
            return;

        this.enabled = enabled;
        preferences.setOnRefsInGraph( enabled );
        listeners.fireChanged( this );
    }

    public void addListener( @NotNull ChangeListener2 listener )
    {
        listeners.addListener( listener );
    }
}
