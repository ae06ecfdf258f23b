/*
 * Contract for a list of file nodes: items can be replaced or added, mapped to rows and filtered
 * by text, selected by row and by path, observed through listeners and used to run tasks; callers
 * can also query the count, the loading state and the busy state.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public interface FileListModel {
	public boolean isLoaded();
	public void setRowMapper(Function mapper);
    public List getItems();
    public void setItems(Collection list, boolean clear);
    public void refresh();
    public void addListener(MenuFiller listener);
    public void runTask(Action task);
    public void addNode(ReadOnlyVcsNode model);
    public List getSelectedItems();
    public Set getSelectedPaths();
    public void whenDone(Runnable task);
    public int getCount();
    public void setFilterText(@Nullable String filter);
    public void updateSelection(List selectedRows, Set selectedPaths, boolean expandFolders, boolean fireEvents);
    
    public boolean isBusy();
}
