/*
 * Mirrors a ControlState's selection. The constructor subscribes to the source's selection events
 * and copies its selected indices and rows, and each later event copies both again and then
 * notifies this model's own listeners. Both factories return an active model, and changing
 * activity also enables or disables the source control.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the currently selected items of a control and notifies listeners when the selection changes.
 */
public class SelectionModel extends ListModelBase
{
    private final List selected = new ArrayList();
    private final ControlState source;

    private boolean active;
    /**
     * Starts empty so getSelectedIndex returns -1 before any refresh; each refresh replaces it
     * with the array the source returns.
     */
    private int[] indices = new int[0];


    public static SelectionModel fromModel( ControlState rm )
    {
        SelectionModel sf = new SelectionModel(rm);
        sf.setActive(true);
        return sf;
    }

    public static SelectionModel fromRx( ViewerInputBinding rx )
    {
        SelectionModel sf = new SelectionModel(rx.getViewer());
        sf.setActive(true);
        return sf;
    }

    protected SelectionModel( @NotNull ControlState source )
    {
        super();
        this.source = source;
        // The listener is registered before the first refresh, so the initial snapshot is taken
        // with the subscription already in place.
        this.source.addSelectionListener(this::onModelChanged);
        refresh();
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive( boolean active )
    {
        // Setting the current value again fires nothing and leaves the control as it is; listeners
        // are notified before the source is enabled or disabled.
        if( this.active == active )
        {
            return;
        }

        this.active = active;
        fireChanged();

        source.setEnabled(active);
    }

    @Nullable
    public Object getSingleSelected()
    {
        // Returns the only selected row, or null when zero or several rows are selected.
        return getSelectionCount() != 1 ? null : selected.iterator().next();
    }

    @NotNull
    public Set getSelectedItems()
    {
        return new HashSet( selected );
    }

    public int getSelectionCount()
    {
        return selected.size();
    }

    /**
     * Reads the index array rather than the rows, so the result is -1 unless exactly one index is
     * selected.
     */
    public int getSelectedIndex()
    {
        return indices.length != 1 ? -1 : indices[ 0 ];
    }

    @NotNull
    public List getItems()
    {
        return Collections.unmodifiableList( selected );
    }


    protected void onModelChanged()
    {
        refresh();
        fireChanged();
    }

    private void refresh()
    {
        indices = source.getSelectedIndices();

        selected.clear();
        selected.addAll(source.getSelectedRows());
    }
}
