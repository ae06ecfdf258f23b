/*
 * Presents four blame and compare views as one TextPane, sending each setter, refresh and
 * render-state call on to every child in the order they were added. Queries combine the children:
 * getLanguage returns the first language other than None, and isDisposed is true if any child is
 * disposed. A separate selection group holds the editors of all four views. When that selection
 * changes, the group calls notifyListeners, which tells every registered GroupChangeListener.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CompositeGroup implements TextPane
{
    private final BlameTextView first;
    private final BlameOriginView second;
    private final CommitCompareView third;
    private final OriginCompareView fourth;
    /**
     * The four child panes in a fixed order: blame, origin, then the viewers of the log and
     * origins panels.
     */
    private final List children;
    private final List listeners;
    /**
     * Holds the line editors of all children so that exactly one of them counts as the active
     * editor.
     */
    private final AbstractGroupAction itemGroup;

    protected CompositeGroup(@NotNull BlameFrame frame, @NotNull ApplicationContext context)
    {
        this.children = new ArrayList();
        this.listeners = new ArrayList();
        this.first = frame.getBlameView();
        this.second = frame.getOriginView();
        this.third = frame.getLogPanel();
        this.fourth = frame.getOriginsPanel();
        this.children.add(first);
        this.children.add(second);
        this.children.add(third.getViewer());
        this.children.add(fourth.getViewer());
        // The children must be added before this call, because it goes through the children list.
        // No file is loaded while the frame is built, so the views start without a language.
        this.setRenderState(Language.None);
        List items = new ArrayList();
        items.add(first.getView());
        items.add(second.getView());
        items.addAll(third.getEditors());
        items.addAll(fourth.getEditors());
        this.itemGroup = new ChangeNotifyingGroup(this, (LineTextEditor[]) items.toArray(new LineTextEditor[0]));
    }

    @Override
    public final void setDocument(@NotNull FontProvider provider)
    {
        for (TextPane child : (List<TextPane>) children) {
            child.setDocument(provider);
        }
    }

    @Override
    public final void setCaretOffset(int position)
    {
        final Iterator iter = this.children.iterator();
        while (iter.hasNext()) {
            TextPane child = (TextPane) iter.next();
            child.setCaretOffset(position);
        }
    }

    @Override
    public final void setSelectionAnchor(int position)
    {
        for (TextPane child : (List<TextPane>) children) {
            child.setSelectionAnchor(position);
        }
    }

    @Override
    public final void setWrapping(boolean wrap)
    {
        for (TextPane child : (List<TextPane>) children) {
            child.setWrapping(wrap);
        }
    }

    @Override
    public final void refresh()
    {
        final Iterator iter = this.children.iterator();
        while (iter.hasNext()) {
            TextPane child = (TextPane) iter.next();
            child.refresh();
        }
    }

    @Override
    public TextEditor getActiveEditor()
    {
        // Uses the editor currently selected in the item group, not a fixed child.
        return this.itemGroup.getSelected().getLines();
    }

    @Override
    public void addGroupListener(GroupChangeListener listener)
    {
        listeners.add(listener);
    }

    @Override
    @NotNull
    public final Language getLanguage()
    {
        for (TextPane child : (List<TextPane>) children) {
            Language state = child.getLanguage();
            // The children are searched in insertion order, so the blame view's language wins when
            // several are set.
            if (state != Language.None) {
                return state;
            }
        }
        return Language.None;
    }

    @Override
    public final void setRenderState(@NotNull Language description)
    {
        final Iterator iter = this.children.iterator();
        while (iter.hasNext()) {
            TextPane child = (TextPane) iter.next();
            child.setRenderState(description);
        }
    }

    @Override
    public final boolean isDisposed()
    {
        for (TextPane child : (List<TextPane>) children) {
            if (child.isDisposed()) {
                return true;
            }
        }
        return false;
    }

    public void addItem(@NotNull LineTextEditor item)
    {
        // Passes the item to the selection group's setSelected, which makes it the active editor.
        itemGroup.setSelected(item);
    }

    protected void invalidate()
    {
        first.refresh();
        second.refresh();
        // The log and origins panels are refreshed through their own refreshViewer rather than
        // through the viewer children.
        third.refreshViewer();
        fourth.refreshViewer();
    }

    /**
     * Drops the group listeners; the views themselves are disposed with their controls.
     */
    public void dispose()
    {
        listeners.clear();
    }

    /**
     * Called by ChangeNotifyingGroup whenever the editor selection changes.
     */
    final void notifyListeners()
    {
        for (GroupChangeListener listener : (List<GroupChangeListener>) listeners) {
            listener.notifyGroupChanged(this);
        }
    }
}
