/*
 * Mirrors a tree of TreeNode model objects into an SWT Tree, keeping three structures in step:
 * nodeToItem (node to TreeItem), expandedNodes, and selectedNodes. With lazy nodes, a collapsed
 * node that has children holds a single placeholder item with no data, and real child items are
 * created only on expansion. Structural changes come in through insertNode, removeNodeItem and
 * refreshNode, and can be batched between beginUpdate and endUpdate, where only the outermost pair
 * prunes, verifies, redraws and runs pending runnables. Measuring, painting and item text are
 * delegated to the TreeInteractionListener set by setRenderer, which must be set before any item
 * is mapped.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractNodeTree implements DisposalCondition
{
	/**
	 * On by default on Linux; makes onPaintItem reset event.x to the item's own bounds before
	 * passing the event to the renderer.
	 */
	private static final boolean fixXPaint=SystemProperties.getBoolean("tree.paint.fixX",Platform2.isLinux());
	/**
	 * Enables the second, asynchronous reveal in scrollToNode that also adjusts the horizontal
	 * scroll bar.
	 */
	private static final boolean horizontalScrollFix=(new ScrollOnRevealOption()).getValueSynchronized();
	/**
	 * When true, a collapsed node with children gets one placeholder child item instead of real
	 * items; expandNode and updateExpansion swap the placeholder for real items.
	 */
	private static final boolean lazyNodes=SystemProperties.getBoolean("tree.lazy",true);
	/**
	 * Gates verifyState; when false, every consistency walk is skipped.
	 */
	private static final boolean checkConsistency=SystemProperties.getBoolean("tree.check",DebugFlags.updateCheckEnabled);
	private static final Logger2 log=Log.getLogger("q.tree");
	/**
	 * Run after each selection sync that happens outside an update; entries are never removed
	 * here.
	 */
	private final List pendingRunnables;
	private final List nodeListeners;
	private final List stateListeners;
	/**
	 * Nodes whose items are expanded; verifyState and isExpanded require this set to agree with
	 * TreeItem.getExpanded().
	 */
	private final Set expandedNodes;
	/**
	 * Entries are removed either by itemDisposeListener when an item is disposed or by unmapNode;
	 * findItem checks each hit against the item's data.
	 */
	private final Map nodeToItem;
	/**
	 * Registered on the current root in setRootNode and removed by detachListener on root change
	 * or tree disposal.
	 */
	private final TreeNodeChangeListener dataListener;
	/**
	 * Shared by all mapped items; mapItem attaches it only once per item.
	 */
	private final Listener itemDisposeListener;
	protected final Tree tree;
	private Runnable refreshCallback;
	private TreeInteractionListener itemRenderer;
	@NotNull
	private List selectedNodes;
	private Listener mouseListener;
	private DoubleClickable doubleClickHandler;
	/**
	 * Nesting count of beginUpdate calls; hooks, pruning and pending runnables wait until it
	 * returns to zero.
	 */
	private int updateDepth;
	private Listener userListener;
	StateStore viewHandler;
	private boolean rootVisible;
	/**
	 * Edge-triggered flag: setSelectionActive notifies state listeners only when the value
	 * actually changes.
	 */
	private boolean selectionNotifyActive;
	private boolean focusNotifyActive;
	protected boolean filterEnabled;
	private PopupMenuFiller tooltipHandler;
	/**
	 * When true, expanding or collapsing also re-renders the parent item, for example so its icon
	 * can reflect the new state.
	 */
	private boolean itemUpdates;
	/**
	 * When true, updateSelection re-renders each selected item and redraws the whole tree.
	 */
	private boolean redrawOnChange;
	/**
	 * True only while showItemNow runs, so that Expand events raised by tree.showItem are ignored
	 * by the main listener.
	 */
	private boolean showingItem;
	/**
	 * Greater than zero while this class changes expansion itself; isExpanded skips its state
	 * check then, because the item and the set are briefly out of step.
	 */
	private int expandDepth;
	
	protected abstract void onBeginUpdate();
	
	protected abstract void onEndUpdate();
	
	@Nullable
	protected abstract Integer computeItemWidth(
			@NotNull TreeNode node);
	
	@Nullable
	protected abstract Pair hitTestCell(
			@NotNull Point location);
	
	/**
	 * Builds the Tree (full-row selection, single or multi select), routes all widget events
	 * through one listener, and binds the keyboard shortcuts. The root node is not set here;
	 * setRootNode does that.
	 */
	protected AbstractNodeTree(
			@NotNull Composite parent,
			boolean singleSelection,
			@Nullable Point preferredSize)
	{
		pendingRunnables=new ArrayList(3);
		nodeListeners=new ArrayList(3);
		stateListeners=new ArrayList(3);
		expandedNodes=new HashSet();
		nodeToItem=new HashMap();
		selectedNodes=Collections.emptyList();
		rootVisible=true;
		int style;
		
		style=SWT.FULL_SELECTION;
		if(singleSelection)
			style=style|SWT.SINGLE;
		else
			style=style|SWT.MULTI;
		
		// A border is added unless the parent explicitly carries Boolean.FALSE under this key; a
		// missing value still yields a border.
		if(parent.getData("miratra.border")!=Boolean.FALSE)
			style=style|SWT.BORDER;
		tree=new Tree(parent,style);
		// Falls back to the system font on macOS only when the dispatcher did not apply a font.
		if(!DisplayManager.getDispatcher().applyFont(tree))
		{
			if(Platform2.isMacOs())
				tree.setFont(parent.getDisplay().getSystemFont());
		}
		
		if(preferredSize!=null)
			Sizes.setPreferredSize(tree,preferredSize);
		
		Listener listener=(Listener)event->
		{
			if(event.type==SWT.MeasureItem)
				onMeasure(event);
			else if(event.type==SWT.EraseItem)
				onEraseItem(event);
			else if(event.type==SWT.PaintItem)
				onPaintItem(event);
			else if(event.type==SWT.Selection)
				updateSelection();
			else if(event.type==SWT.Expand)
			{
				// scrollToNode calls expandParents before showItemNow, so expansion triggered by
				// revealing an item is already recorded.
				if(showingItem)
					return;
				TreeItem item=(TreeItem)event.item;
				expandNode(getNodeFromItem(item),item);
			}
			else if(event.type==SWT.Collapse)
			{
				TreeItem item=(TreeItem)event.item;
				collapseNode(getNodeFromItem(item),item);
			}
			else if(event.type==SWT.MouseDown)
				onMouseDoubleClick(event);
			else if(event.type==SWT.MenuDetect)
			{
				// The user listener sees the event first and can veto the menu by clearing doit;
				// the selection is synced before the popup so menu actions act on the clicked
				// rows.
				WidgetUtils.focusOnEvent(event);
				
				if(userListener!=null)
				{
					userListener.handleEvent(event);
					if(!event.doit)
						return;
				}
				updateSelection();
				
				if(tooltipHandler!=null)
				{
					PopupMenus.showMenuAtPoint(
							tooltipHandler,
							new Point(event.x,event.y),
							tree);
				}
				// Clearing doit keeps SWT from showing the control's own menu in addition to the
				// popup.
				event.doit=false;
			}
			else if(event.type==SWT.Dispose)
			{
				// Unregisters from the model so that later model changes no longer reach a
				// disposed widget.
				detachListener();
				if(itemRenderer!=null)
					itemRenderer.onRefresh(this);
			}
		};
		tree.addListener(SWT.MeasureItem,listener);
		tree.addListener(SWT.EraseItem,listener);
		tree.addListener(SWT.PaintItem,listener);
		tree.addListener(SWT.Selection,listener);
		tree.addListener(SWT.Expand,listener);
		tree.addListener(SWT.Collapse,listener);
		tree.addListener(SWT.MouseDown,listener);
		tree.addListener(SWT.MenuDetect,listener);
		tree.addListener(SWT.Dispose,listener);
		
		// Keeps nodeToItem in sync when SWT disposes items, including child items disposed by
		// removeAll; the assertion requires the map to have held exactly this item. Placeholder
		// items never get this listener because they are never mapped.
		itemDisposeListener=event->
		{
			TreeItem item=(TreeItem)event.widget;
			TreeNode node=getNodeOf(item);
			Assertions.assertTrue(item==nodeToItem.remove(node));
		};
		
		// Select-all is bound only when multiple rows can be selected.
		if(!singleSelection)
		{
			ShortcutDispatcher.assignShortcut(
					new SelectAllAction(this),
					ControlLayout.keyOf(SWT.MOD1,'A'),
					tree);
		}
		
		ShortcutDispatcher.assignShortcut(
				new ExpandSelectedAction(this),
				ControlLayout.keyOf(SWT.MOD1,SWT.ARROW_RIGHT),
				tree);
		ShortcutDispatcher.assignShortcut(
				new CollapseUnselectedAction(this),
				ControlLayout.keyOf(SWT.MOD1,SWT.ARROW_LEFT),
				tree);
		
		dataListener=new TreeChangeRefresher(this);
	}
	
	@Override
	public final boolean isDisposed()
	{
		// True only once the widget exists and has been disposed.
		return tree!=null&&tree.isDisposed();
	}
	
	/**
	 * Handles an SWT Expand event for an item. The node must not already be recorded as expanded,
	 * or the assertion fails. In lazy mode the placeholder is replaced by real child items first,
	 * so the tree has content to show when it opens. The expandDepth bump keeps isExpanded from
	 * throwing while the item and the set briefly disagree.
	 */
	protected void expandNode(@NotNull TreeNode parent, @NotNull TreeItem item)
	{
		Assertions.assertTrue(expandedNodes.add(parent));
		
		if(itemUpdates)
			onItemUpdated(parent,item);
		
		expandDepth++;
		try
		{
			if(lazyNodes)
			{
				removeDummyItem(item);
				createChildItems(parent,item);
			}
			
			// Sets the flag only if SWT has not already set it, so that item state and
			// expandedNodes agree afterwards.
			if(!item.getExpanded())
			{
				item.setExpanded(true);
				Assertions.assertTrue(item.getExpanded());
			}
		}
		finally
		{
			expandDepth--;
		}
		
		fireNodeExpanded(parent);
	}
	
	/**
	 * Handles an SWT Collapse event: drops expansion and selection state of all descendants and
	 * removes selected descendants from selectedNodes without selecting the collapsed item. In
	 * lazy mode the child items are then discarded and a placeholder is put back.
	 */
	protected void collapseNode(@NotNull TreeNode parent, @NotNull TreeItem item)
	{
		Assertions.assertTrue(expandedNodes.remove(parent));
		removeSelectedSubtree(parent);
		deselectNode(parent,false);
		
		if(itemUpdates)
			onItemUpdated(parent,item);
		
		if(lazyNodes)
		{
			expandDepth++;
			try
			{
				resetChildItems(parent,item);
			}
			finally
			{
				expandDepth--;
			}
		}
		
		fireNodeCollapsed(parent);
	}
	
	/**
	 * Starts a possibly nested batch of changes; only the outermost call verifies state and calls
	 * onBeginUpdate. Example: begin, begin, end, end calls onBeginUpdate once and onEndUpdate
	 * once.
	 */
	public final void beginUpdate()
	{
		DisplayManager.checkSwtThread();
		
		Assertions.assertTrue(updateDepth<Integer.MAX_VALUE);
		updateDepth++;
		if(updateDepth!=1)
			return;
		
		verifyState();
		onBeginUpdate();
	}
	
	/**
	 * Every level syncs the selection, but because this runs before the decrement, updateSelection
	 * skips pending runnables; they run once at the very end.
	 */
	public final void endUpdate()
	{
		DisplayManager.checkSwtThread();
		
		updateSelection();
		
		Assertions.assertTrue(updateDepth>0);
		updateDepth--;
		if(updateDepth!=0)
			return;
		
		// Collapses expanded items whose nodes lost all children during the batch, before
		// verifyState checks the result.
		pruneItems();
		verifyState();
		onEndUpdate();
		tree.redraw();
		runPostUpdate();
		runPendingRunnables();
	}
	
	protected final boolean isUpdating()
	{
		return updateDepth>0;
	}
	
	/**
	 * The renderer is called without a null check by mapItem, measure and paint, so it must be set
	 * before a root node is installed.
	 */
	protected void setRenderer(@NotNull TreeInteractionListener viewHandler)
	{
		this.itemRenderer=viewHandler;
	}
	
	/**
	 * Installs the mouse handler once; later calls only replace the stored view handler.
	 */
	public void setViewHandler(@NotNull StateStore viewHandler)
	{
		ensureListeners();
		this.viewHandler=viewHandler;
	}

	/**
	 * May be set once; it sees every MouseDown first and can stop double-click handling by
	 * clearing doit.
	 */
	public final void setMouseListener(Listener listener)
	{
		Assertions.assertTrue(mouseListener==null);
		this.mouseListener=listener;
	}
	
	/**
	 * May be set once; the handler is also bound to the Enter key.
	 */
	public final void setDoubleClickHandler(@NotNull DoubleClickable doubleClickHandler)
	{
		Assertions.assertTrue(this.doubleClickHandler==null);
		this.doubleClickHandler=doubleClickHandler;
		
		addEventHandlerFor(new DoubleClickAction(this,doubleClickHandler),ControlLayout.keyOf(0,SWT.CR));
	}
	
	/**
	 * Runs the listener on each FocusIn of the tree; this is separate from the refreshCallback
	 * field used by runPostUpdate.
	 */
	public final void addRefreshCallback(@NotNull final Runnable listener)
	{
		tree.addListener(SWT.FocusIn,event->listener.run());
	}
	
	public final void addNodeListener(@NotNull NodeEventListener listener)
	{
		nodeListeners.add(listener);
	}
	
	public final void addPendingRunnable(@NotNull Runnable runnable)
	{
		pendingRunnables.add(runnable);
	}
	
	public final void addEventHandler(@NotNull Action handler)
	{
		ShortcutDispatcher.addShortcutHandler(handler,tree);
	}
	
	@NotNull
	public final Tree getTree()
	{
		return tree;
	}
	
	@NotNull
	public final Control getControl()
	{
		return tree;
	}
	
	/**
	 * Order matters: detachListener must run while getRootNode still returns the old root, before
	 * the new root replaces it as tree data. A rebuild leaves every node collapsed and the
	 * selection empty.
	 */
	public void setRootNode(
			@Nullable TreeNode parent)
	{
		detachListener();
		if(parent!=null)
			parent.addListener(dataListener);
		tree.setData(parent);
		rebuild();
		setSelectedList(Collections.emptyList());
		runPostUpdate();
	}
	
	public final boolean isRootVisible()
	{
		return rootVisible;
	}
	
	public void setRootVisible(boolean visible)
	{
		if(rootVisible==visible)
			return;
		rootVisible=visible;
		rebuild();
	}
	
	@Nullable
	public final TreeNode getRootNode()
	{
		DisplayManager.checkSwtThread();
		// The root is stored as the Tree's own data, not in a field.
		return (TreeNode)tree.getData();
	}
	
	@NotNull
	public final TreeNode getRequiredRoot()
	{
		return Assertions.requireNotNull(getRootNode());
	}
	
	public final void focusTree()
	{
		tree.setFocus();
	}
	
	/**
	 * removeAll disposes every item, and their dispose listeners already remove most mappings; the
	 * maps are cleared anyway. Expansion state is lost. With a hidden root, the root's children
	 * become the top-level items.
	 */
	public final void rebuild()
	{
		setRedrawing(false);
		try
		{
			tree.removeAll();
			
			nodeToItem.clear();
			expandedNodes.clear();
			
			TreeNode parent=getRootNode();
			if(parent!=null)
			{
				if(rootVisible)
					createItem(parent,null,0);
				else
					createChildItems(parent,null);
			}
			updateSelection();
		}
		finally
		{
			setRedrawing(true);
		}
	}
	
	public final void setFilterEnabled(boolean filterEnabled)
	{
		this.filterEnabled=filterEnabled;
	}
	
	public final boolean isEnabled()
	{
		return tree.getEnabled();
	}
	
	public final void setEnabled(boolean enabled)
	{
		tree.setEnabled(enabled);
	}
	
	@Nullable
	public final TreeNode getSingleSelection()
	{
		if(selectedNodes.size()!=1)
			return null;
		
		// getItemOrFail throws if the selected node has lost its item, which exposes a stale
		// selection early.
		TreeNode parent=(TreeNode)selectedNodes.getFirst();
		getItemOrFail(parent);
		return parent;
	}
	
	@NotNull
	public final List getSelectedNodes()
	{
		List nodes=new ArrayList(selectedNodes);
		
		/*
		 * Access all items to trigger exception if
		 * the selection contains nodes without items.
		 */
		for(Iterator iter=nodes.iterator();iter.hasNext();)
		{
			TreeNode parent=(TreeNode)iter.next();
			getItemOrFail(parent);
		}
		
		return nodes;
	}
	
	public final boolean isSelected(
			@NotNull TreeNode parent)
	{
		return selectedNodes.contains(parent);
	}
	
	/**
	 * Returns each selected node's getPath() value sorted with TreeNode.comparePaths, so the order
	 * follows tree position rather than selection order; every value must be a TreeRow.
	 */
	@NotNull
	public final List getSelectedValues()
	{
		final List result=new ArrayList(selectedNodes.size());
		for(Iterator iter=selectedNodes.iterator();iter.hasNext();)
		{
			TreeNode parent=(TreeNode)iter.next();
			Object value=parent.getPath();
			result.add(value);
		}
		result.sort((Comparator)(o1,o2)->{
			TreeRow value1=(TreeRow)o1;
			TreeRow value2=(TreeRow)o2;
			int result12=TreeNode.comparePaths(value1,value2);
			return result12;
		});
		return result;
	}
	
	public final void setSelectedNode(@Nullable TreeNode parent)
	{
		// A hidden root has no item, so selecting it is treated as clearing the selection.
		if(parent!=null&&isHiddenRoot(parent))
			parent=null;
		
		if(parent==null)
		{
			if(tree.getSelectionCount()==0)
				return;
			tree.deselectAll();
			setSelectedList(Collections.emptyList());
			runPendingRunnables();
			return;
		}
		
		// Returns early if the node is already the single selection, so pending runnables do not
		// run again for an unchanged selection.
		if(tree.getSelectionCount()==1)
		{
			TreeItem[] items=tree.getSelection();
			Assertions.assertTrue(items.length==1);
			
			if(getNodeOf(items[0])==parent)
				return;
		}
		// Ancestors are expanded first so the item exists and is reachable when it is selected.
		expandParents(parent);
		tree.setSelection(getOrCreateItem(parent));
		
		List repl=new ArrayList(1);
		repl.add(parent);
		setSelectedList(repl);
		
		runPendingRunnables();
	}
	
	/**
	 * Returns without doing anything if there is no root. A hidden root is removed from a copy, so
	 * the caller's collection is left unchanged. If the requested set equals the current one (for
	 * example current [a, b] and requested [b, a]), it returns without running pending runnables.
	 */
	public final void setSelectedNodes(@Nullable Collection parents)
	{
		TreeNode root=getRootNode();
		if(root==null)
			return;
		
		if(parents!=null&&!rootVisible&&parents.contains(root))
		{
			parents=new ArrayList(parents);
			parents.remove(root);
		}
		
		if(parents==null||parents.isEmpty())
		{
			if(tree.getSelectionCount()==0)
				return;
			tree.deselectAll();
			setSelectedList(Collections.emptyList());
		}
		else
		{
			if(tree.getSelectionCount()==parents.size()&&new HashSet(selectedNodes).containsAll(parents)&&parents.containsAll(selectedNodes))
				return;
			
			TreeItem[] items=new TreeItem[parents.size()];
			int i=0;
			for(Iterator iter=parents.iterator();i<items.length;)
			{
				TreeNode parent=(TreeNode)iter.next();
				// A node outside the current root aborts the whole call before the SWT selection
				// changes, although ancestors expanded for earlier nodes stay expanded.
				if(!isUnderRoot(parent))
				{
					log.error("Node "+DebugFlags.describe(parent)+" is not within tree structure (root = "+DebugFlags.describe(root)+")");
					return;
				}
				
				// Without lazy nodes every node already has an item, so ancestors are not expanded
				// just to select it.
				if(lazyNodes)
					expandParents(parent);
				items[i++]=getOrCreateItem(parent);
			}
			tree.setSelection(items);
			setSelectedList(new ArrayList(parents));
		}
		runPendingRunnables();
	}
	
	/**
	 * Appends one node to the selection; does nothing if the node is a hidden root or its item is
	 * already selected.
	 */
	public final void addSelectedNode(@NotNull TreeNode parent)
	{
		if(isHiddenRoot(parent))
			return;
		
		if(lazyNodes)
			expandParents(parent);
		TreeItem item=getOrCreateItem(parent);
		
		TreeItem[] selection=tree.getSelection();
		for(int i=0;i<selection.length;i++)
		{
			if(selection[i]==item)
				return;
		}
		
		tree.select(item);
		
		List repl=new ArrayList(selectedNodes.size()+1);
		repl.addAll(selectedNodes);
		repl.add(parent);
		setSelectedList(repl);
		runPendingRunnables();
	}
	
	/**
	 * A hidden root always counts as expanded and a node without an item as collapsed. Outside
	 * internal expansion changes, a mismatch between the item and expandedNodes raises
	 * BugException.
	 */
	public final boolean isExpanded(@NotNull TreeNode parent)
	{
		if(isHiddenRoot(parent))
			return true;
		TreeItem item=findItem(parent);
		if(item==null)
			return false;
		
		boolean expected=expandedNodes.contains(parent);
		if(expandDepth==0&&item.getExpanded()!=expected)
		{
			String s=DebugFlags.describe(parent);
			if(expected)
				throw new BugException("should be expanded: "+s);
			else
				throw new BugException("should be collapsed: "+s);
		}
		return expected;
	}
	
	/**
	 * Expanding a childless node does nothing. Expanding recurses to ancestors before expanding
	 * the node itself, so for a chain a/b/c, setExpanded2(c, true) expands a, then b, then c.
	 * Collapsing leaves ancestors alone. onExpansionChanged is called even when nothing changed.
	 */
	public final void setExpanded2(
			@NotNull TreeNode parent,
			boolean expanded)
	{
		if(isHiddenRoot(parent))
			return;
		
		if(expanded)
		{
			if(parent.getChildCount()==0)
				return;
			
			TreeNode parentParent=parent.getParent();
			if(parentParent!=null&&!isHiddenRoot(parentParent))
				setExpanded2(parentParent,true);
		}
		
		updateExpansion(parent,expanded);
		onExpansionChanged(parent,expanded);
	}
	
	/**
	 * Changes expansion without firing node listeners. Expanding creates the item if needed, and
	 * returns if it is already open or the node has no children.
	 */
	protected final void updateExpansion(
			@NotNull TreeNode parent,
			boolean doExpand)
	{
		verifyState();
		if(isHiddenRoot(parent))
			return;
		
		if(doExpand)
		{
			TreeItem item=getOrCreateItem(parent);
			if(item.getExpanded())
			{
				Assertions.assertTrue(expandedNodes.contains(parent));
				return;
			}
			if(parent.getChildCount()==0)
				return;
			
			expandDepth++;
			try
			{
				Assertions.assertTrue(expandedNodes.add(parent));
				if(lazyNodes)
				{
					removeDummyItem(item);
					createChildItems(parent,item);
				}
				
				item.setExpanded(true);
			}
			finally
			{
				expandDepth--;
			}
			verifyState();
			return;
		}
		
		TreeItem item=findItem(parent);
		if(item!=null)
		{
			expandDepth++;
			try
			{
				if(!item.getExpanded())
				{
					Assertions.assertTrue(!expandedNodes.contains(parent));
					return;
				}
				// Removes selected descendants and selects the node's own item, so the selection
				// does not vanish into the collapsed subtree.
				deselectNode(parent,true);
				
				item.setExpanded(false);
				Assertions.assertTrue(expandedNodes.remove(parent));
				if(lazyNodes)
					resetChildItems(parent,item);
				
				removeSelectedSubtree(parent);
			}
			finally
			{
				expandDepth--;
			}
		}
		else
		{
			// With no item, the node can be neither expanded nor selected.
			Assertions.assertTrue(!expandedNodes.contains(parent));
			Assertions.assertTrue(!selectedNodes.contains(parent));
		}
		verifyState();
	}
	
	public final Set getExpandedNodes()
	{
		return Collections.unmodifiableSet(expandedNodes);
	}
	
	protected void onExpansionChanged(@NotNull TreeNode parent, boolean expanded)
	{
		// nothing to do
	}
	
	/**
	 * Expands the node and all descendants depth-first, calling nodeAdded for each node that was
	 * actually newly expanded; leaves stop at the empty-children check.
	 */
	protected void expandSubtree(@NotNull TreeNode parent)
	{
		List children=parent.getChildren();
		if(children.isEmpty())
			return;
		verifyState();
		
		TreeItem item=getOrCreateItem(parent);
		if(item.getExpanded())
		{
			Assertions.assertTrue(expandedNodes.contains(parent));
		}
		else
		{
			expandDepth++;
			try
			{
				Assertions.assertTrue(expandedNodes.add(parent));
				if(lazyNodes)
				{
					removeDummyItem(item);
					createChildItems(parent,item);
				}
				item.setExpanded(true);
			}
			finally
			{
				expandDepth--;
			}
			
			fireNodeExpanded(parent);
		}
		
		for(Iterator iter=children.iterator();iter.hasNext();)
		{
			TreeNode child=(TreeNode)iter.next();
			expandSubtree(child);
		}
	}
	
	@NotNull
	public final Rectangle getNodeBounds(
			@NotNull TreeNode parent)
	{
		// A hidden root reports the bounds of the whole tree, and a node without an item reports
		// an empty rectangle.
		if(isHiddenRoot(parent))
			return tree.getBounds();
		TreeItem item=findItem(parent);
		if(item==null)
			return new Rectangle(0,0,0,0);
		return item.getBounds();
	}
	
	/**
	 * Reveals the node right away; with horizontalScrollFix it reveals it again on a later
	 * event-loop pass, once layout has settled, and moves the horizontal bar so the node's width
	 * fits.
	 */
	public final void scrollToNode(
			@NotNull final TreeNode parent)
	{
		if(isHiddenRoot(parent))
			return;
		expandParents(parent);
		
		final TreeItem item=getOrCreateItem(parent);
		showItemNow(item);
		onNodeShown(parent);
		
		if(!horizontalScrollFix)
			return;
		
		// show the item again later and adjust the horizontal scroll position
		tree.getDisplay().asyncExec(()->
		{
			if(item.isDisposed())
				return;
			
			showItemNow(item);
			onNodeShown(parent);
			
			ScrollBar scroll=tree.getHorizontalBar();
			if(scroll==null)
				return;
			
			Rectangle itemBounds=item.getBounds();
			// Example: with item x=40 and width 100, left=35 and width2=105. If thumb=80,
			// width2>=thumb and the bar jumps to 35. If thumb=200 and the selection is 50, left<50
			// and the bar moves to 35. If the selection is 0, 35+105 fits within 200 and nothing
			// changes.
			int left=itemBounds.x-5/*paddingLeft*/;
			Integer width=computeItemWidth(parent);
			if(width==null)
				width=itemBounds.width;
			int width2=width+5/*paddingRight*/;
			
			int thumb=scroll.getThumb();
			if(width2>=thumb)
			{
				scroll.setSelection(left);
			}
			else
			{
				int old=scroll.getSelection();
				boolean adjustLeft=left<old;
				boolean adjustRight=left+width2>old+thumb;
				if(adjustLeft)
					scroll.setSelection(left);
				else if(adjustRight)
					scroll.setSelection(left+width2-thumb);
			}
		});
	}
	
	protected void onNodeShown(@NotNull TreeNode node)
	{
		// nothing to do
	}
	
	/**
	 * Notifies state listeners only on a real transition: a change to true calls expandAll on each
	 * listener, a change to false calls collapseAll, and a repeated value calls nothing.
	 */
	public final void setSelectionActive(boolean active)
	{
		if(selectionNotifyActive)
		{
			if(!active)
			{
				selectionNotifyActive=false;
				for(Iterator iter=stateListeners.iterator();iter.hasNext();)
				{
					NodeActionListener listener=(NodeActionListener)iter.next();
					listener.collapseAll();
				}
			}
		}
		else
		{
			if(active)
			{
				selectionNotifyActive=true;
				for(Iterator iter=stateListeners.iterator();iter.hasNext();)
				{
					NodeActionListener listener=(NodeActionListener)iter.next();
					listener.expandAll();
				}
			}
		}
	}
	
	/**
	 * Same transition rule as setSelectionActive: a change to true calls selectFirst on each
	 * listener, a change to false calls selectLast.
	 */
	public final void setFocusActive(boolean active)
	{
		if(focusNotifyActive)
		{
			if(!active)
			{
				focusNotifyActive=false;
				for(Iterator iter=stateListeners.iterator();iter.hasNext();)
				{
					NodeActionListener listener=(NodeActionListener)iter.next();
					listener.selectLast();
				}
			}
		}
		else
		{
			if(active)
			{
				focusNotifyActive=true;
				for(Iterator iter=stateListeners.iterator();iter.hasNext();)
				{
					NodeActionListener listener=(NodeActionListener)iter.next();
					listener.selectFirst();
				}
			}
		}
	}
	
	public final void addStateListener(NodeActionListener listener)
	{
		this.stateListeners.add(listener);
	}
	
	public final void removeStateListener(NodeActionListener listener)
	{
		this.stateListeners.remove(listener);
	}
	
	/**
	 * Reports an expansion to node listeners through their nodeAdded callback.
	 */
	protected final void fireNodeExpanded(TreeNode parent)
	{
		for(Iterator iter=nodeListeners.iterator();iter.hasNext();)
		{
			NodeEventListener listener=(NodeEventListener)iter.next();
			listener.nodeAdded(parent);
		}
	}
	
	void setItemUpdates(boolean itemUpdates)
	{
		this.itemUpdates=itemUpdates;
	}
	
	void setRedrawOnChange(boolean redrawOnChange)
	{
		this.redrawOnChange=redrawOnChange;
	}
	
	/**
	 * Returns the node under the point with the bounds of its row; it is null over empty space or
	 * over a placeholder item.
	 */
	@Nullable
	public Pair getCellAt(@NotNull Point location)
	{
		TreeItem item=tree.getItem(location);
		if(item==null)
			return null;
		
		TreeNode parent=getNodeOf(item);
		if(parent==null)
			return null;
		
		return new Pair(parent,item.getBounds());
	}
	
	/**
	 * Collects nodes in display order, descending only into expanded items.
	 */
	@NotNull
	public List getVisibleNodes()
	{
		ArrayList nodes=new ArrayList();
		collectItemNodes(tree.getItems(),nodes);
		return nodes;
	}
	
	/**
	 * A hidden root yields the top-level items. With onlyExpanded, the result is empty unless the
	 * node's item and every item ancestor are expanded.
	 */
	@NotNull
	public List getChildNodes(@NotNull TreeNode node, boolean onlyExpanded)
	{
		TreeItem[] children;
		if(isHiddenRoot(node))
		{
			children=tree.getItems();
		}
		else
		{
			TreeItem item=findItem(node);
			if(item==null||onlyExpanded&&!isVisiblePath(item))
				return Collections.emptyList();
			
			children=item.getItems();
		}
		ArrayList nodes=new ArrayList();
		collectItemNodes(children,nodes);
		return nodes;
	}
	
	public void addDragSource(final int operations, final Transfer[] transferTypes, final DragSourceListener listener)
	{
		DragSource source=new DragSource(tree,operations);
		source.setTransfer(transferTypes);
		source.addDragListener(listener);
	}
	
	/**
	 * The navigation drop effect, which scrolls and expands while dragging, is not installed on
	 * macOS.
	 */
	public void addDropTarget(int operations, final Transfer[] transferTypes, DropTargetListener listener)
	{
		DropTarget target=new DropTarget(tree,operations);
		target.setTransfer(transferTypes);
		target.addDropListener(listener);
		
		if(!Platform2.isMacOs())
			target.setDropTargetEffect(new TreeDragNavigator(tree));
	}
	
	/**
	 * Inserts an item for the node 'parent' at position 'index' among its siblings. If the parent
	 * has no item in lazy mode, nothing is created; the item appears when its ancestors are
	 * expanded. If the parent is collapsed, createItem only ensures a placeholder.
	 */
	protected void insertNode(
			@NotNull TreeNode parent,
			int index)
	{
		verifyState();
		TreeNode parent2=Assertions.requireNotNull(parent.getParent());
		
		TreeItem parentItem;
		if(isHiddenRoot(parent2))
		{
			parentItem=null;
		}
		else
		{
			parentItem=findItem(parent2);
			if(parentItem==null)
			{
				/*
				 * With lazy nodes the parent item may not exist
				 * even though the model has children.
				 */
				if(lazyNodes)
				{
					verifyState();
					return;
				}
				throw new BugException();
			}
		}
		
		createItem(parent,parentItem,index);
		verifyState();
	}
	
	/**
	 * Removes the item of 'child' under 'parent'. parent.getChildCount() is read as the count
	 * after removal, so zero means the parent is now empty and, in lazy mode, its placeholder can
	 * go.
	 */
	protected void removeNodeItem(
			@NotNull TreeNode parent,
			@NotNull TreeNode child)
	{
		TreeItem childItem=findItem(child);
		if(childItem==null)
		{
			Assertions.assertTrue(!expandedNodes.contains(child));
			
			if(lazyNodes)
			{
				/*
				 * There might be a dummy item; remove it.
				 */
				if(parent.getChildCount()==0)
				{
					TreeItem parentItem=findItem(parent);
					if(parentItem!=null)
						removeDummyItem(parentItem);
				}
			}
			
			verifyState();
			return;
		}
		
		// Descendant expansion and selection state is dropped before the item and its subtree are
		// disposed.
		if(expandedNodes.remove(child))
			removeSelectedSubtree(child);
		
		// During an update an emptied parent stays expanded until pruneItems collapses it in
		// endUpdate.
		if(!isUpdating())
		{
			if(parent.getChildCount()==0&&expandedNodes.remove(parent))
			{
				TreeItem parentItem=getItemOrFail(parent);
				parentItem.setExpanded(false);
			}
		}
		
		// The item is deselected before disposal. Disposal removes the mappings through
		// itemDisposeListener, and unmapNode then resyncs the selection if the child was still
		// listed.
		if(selectedNodes.contains(child))
			tree.deselect(childItem);
		childItem.dispose();
		
		unmapNode(child);
		verifyState();
	}
	
	/**
	 * Re-renders one node's item. During an update the redraw is skipped because endUpdate redraws
	 * the whole tree. The redraw area runs from the item's x to the right edge of the tree and is
	 * at least 1 pixel wide; for example, a tree 300 wide with the item at x=40 gives width 260.
	 */
	protected void refreshNode(@NotNull TreeNode node)
	{
		if(isHiddenRoot(node))
			return;
		
		TreeItem item=findItem(node);
		if(item==null)
			return;
		if(item.isDisposed())
			return;
		
		onItemUpdated(node,item);
		if(isUpdating())
			return;
		
		Rectangle bounds=item.getBounds();
		bounds.width=Math.max(tree.getSize().x-bounds.x,1);
		tree.redraw(bounds.x,bounds.y,bounds.width,bounds.height,false);
	}
	
	@Nullable
	public final TreeNode getNodeOf(@NotNull TreeItem item)
	{
		TreeNode node=(TreeNode)item.getData();
		return node;
	}
	
	public final void setRedrawing(boolean draw)
	{
		tree.setRedraw(draw);
	}
	
	/**
	 * Re-renders every mapped item recursively with painting suspended; placeholder items are
	 * skipped.
	 */
	public void refreshAll()
	{
		tree.setRedraw(false);
		try
		{
			refreshItems(tree.getItems());
		}
		finally
		{
			tree.setRedraw(true);
		}
	}
	
	/**
	 * Rebuilds selectedNodes from the SWT selection. A selected placeholder item would fail
	 * getNodeFromItem. Pending runnables run only when no update is in progress.
	 */
	public void updateSelection()
	{
		TreeItem[] items=tree.getSelection();
		List selection=new ArrayList(items.length);
		for(int i=0;i<items.length;i++)
		{
			TreeItem item=items[i];
			TreeNode node=getNodeFromItem(item);
			if(redrawOnChange)
				onItemUpdated(node,item);
			selection.add(node);
		}
		setSelectedList(selection);
		
		if(redrawOnChange)
			tree.redraw();
		
		runPendingRunnables();
	}
	
	public void setMenuFiller(@NotNull final MenuFiller filler)
	{
		setTooltipHandler(new DefaultMenuProvider(filler));
	}
	
	public void setTooltipHandler(@NotNull PopupMenuFiller tooltipHandler)
	{
		this.tooltipHandler=tooltipHandler;
	}
	
	/**
	 * Draws the message centred in the client area only while the tree has no top-level items and
	 * the supplied text is not empty; the text is localized as a hint.
	 */
	public void setEmptyMessage(@NotNull Supplier emptyMessageProvider)
	{
		tree.addListener(SWT.Paint,event->
		{
			if(tree.getItemCount()!=0)
				return;
			
			String emptyMessage=(String)emptyMessageProvider.get();
			if(emptyMessage.isEmpty())
				return;
			
			Color foreground=ThemeUtils.getColor("table.auxiliary.foregroundLight",event.display);
			event.gc.setForeground(foreground);
			
			Rectangle bounds=tree.getClientArea();
			WidgetUtils.drawCenteredText(
					Localization.translateRequired(emptyMessage,ComponentKind.hint,tree),
					bounds,
					event.gc);
		});
	}
	
	/**
	 * Installed at most once; userListener also gets the first look at MenuDetect events.
	 */
	private void ensureListeners()
	{
		if(userListener!=null)
			return;
		
		Listener adaptor=new TreeMouseHandler(this);
		tree.addListener(SWT.MouseMove,adaptor);
		tree.addListener(SWT.MouseExit,adaptor);
		tree.addListener(SWT.MouseUp,adaptor);
		
		userListener=adaptor;
	}
	
	private void addEventHandlerFor(@NotNull Action handler, @NotNull ControlLayout stroke)
	{
		ShortcutDispatcher.register(handler,stroke,tree);
	}
	
	/**
	 * Fully expands every selected subtree with painting suspended.
	 */
	final void expandSelected()
	{
		List roots=getSelectedNodes();
		
		tree.setRedraw(false);
		try
		{
			for(Iterator iter=roots.iterator();iter.hasNext();)
			{
				TreeNode root=(TreeNode)iter.next();
				expandSubtree(root);
			}
		}
		finally
		{
			tree.setRedraw(true);
		}
	}
	
	/**
	 * Keeps open every node on the path from the root to any selected node and collapses all other
	 * visible nodes in reverse display order. Example: visible [a, a1, b, b1] with a1 selected
	 * keeps a, then collapses b1 before b.
	 */
	final void collapseUnselected()
	{
		List allNodes=getVisibleNodes();
		
		Set selectedList=new HashSet();
		for(Iterator iter=getSelectedNodes().iterator();iter.hasNext();)
		{
			TreeNode root=(TreeNode)iter.next();
			List path=root.getPathFromRoot();
			selectedList.addAll(path);
		}
		
		for(Iterator iter=allNodes.iterator();iter.hasNext();)
		{
			TreeNode node=(TreeNode)iter.next();
			if(selectedList.contains(node))
				iter.remove();
		}
		
		Collections.reverse(allNodes);
		tree.setRedraw(false);
		try
		{
			for(Iterator iter=allNodes.iterator();iter.hasNext();)
			{
				TreeNode node=(TreeNode)iter.next();
				setExpanded2(node,false);
			}
		}
		finally
		{
			tree.setRedraw(true);
		}
	}
	
	private void fireNodeCollapsed(TreeNode parent)
	{
		for(Iterator iter=nodeListeners.iterator();iter.hasNext();)
		{
			NodeEventListener listener=(NodeEventListener)iter.next();
			listener.nodeRemoved(parent);
		}
	}
	
	/**
	 * Runs refreshCallback only outside an update; endUpdate calls it again once the outermost
	 * batch ends.
	 */
	final void runPostUpdate()
	{
		if(isUpdating())
			return;
		
		if(refreshCallback!=null)
			refreshCallback.run();
	}
	
	@NotNull
	private TreeItem getItemOrFail(@NotNull TreeNode parent)
	{
		TreeItem item=findItem(parent);
		if(item==null)
			throw new BugException();
		return Assertions.requireNotNull(item);
	}
	
	/**
	 * Returns null only when no item is mapped; a mapped item that is disposed, or that points
	 * back to a different node, raises BugException.
	 */
	@Nullable
	private TreeItem findItem(@NotNull TreeNode parent)
	{
		TreeItem item=(TreeItem)nodeToItem.get(parent);
		if(item!=null)
		{
			if(item.isDisposed())
				throw new BugException("Item disposed for "+parent);
			
			TreeNode mapped=getNodeOf(item);
			if(mapped!=parent)
				throw new BugException("Invalid node mapping: "+parent+" vs. "+mapped);
		}
		
		return item;
	}
	
	@NotNull
	private TreeNode getNodeFromItem(@NotNull TreeItem item)
	{
		TreeNode result=Assertions.requireNotNull((TreeNode)item.getData());
		return result;
	}
	
	/**
	 * True only for the current root while the root row is hidden; such a node never has an item.
	 */
	private boolean isHiddenRoot(
			TreeNode parent)
	{
		return parent==getRootNode()&&!rootVisible;
	}
	
	/**
	 * Finds the item or resolves it by model index, recursing up through ancestors. Each parent
	 * item must already hold as many items as the model has children, so in lazy mode the
	 * ancestors must be expanded first. If the item found at that index has no node, it is mapped
	 * through ensureItem.
	 */
	@NotNull
	private TreeItem getOrCreateItem(@NotNull TreeNode parent)
	{
		TreeItem result=findItem(parent);
		if(result!=null)
			return result;
		
		// Setting tree.autoCreate to true turns a missing item into an immediate BugException
		// instead of resolving it.
		if(SystemProperties.getBoolean("tree.autoCreate",false))
			throw new BugException("no item for node "+parent);
		
		if(parent==getRequiredRoot())
		{
			if(!rootVisible)
				throw new BugException();
			
			/*
			 * Root item should always be at position 0.
			 */
			result=tree.getItem(0);
			ensureItem(result,0);
			return result;
		}
		
		TreeNode parent2=Assertions.requireNotNull(parent.getParent());
		int index;
		TreeItem parentItem;
		if(isHiddenRoot(parent2))
		{
			Assertions.assertTrue(tree.getItemCount()==parent2.getChildCount());
			index=parent2.indexOfChild(parent);
			parentItem=tree.getItem(index);
		}
		else
		{
			parentItem=getOrCreateItem(parent2);
			Assertions.assertTrue(parentItem.getItemCount()==parent2.getChildCount());
			index=parent2.indexOfChild(parent);
			parentItem=parentItem.getItem(index);
		}
		
		ensureItem(parentItem,index);
		return parentItem;
	}
	
	/**
	 * Called only at the end of the outermost update. Expanded nodes without an item, and those
	 * that lost all children, are removed from expandedNodes, and the latter are collapsed. Nodes
	 * that still have children stay.
	 */
	private void pruneItems()
	{
		for(Iterator iter=expandedNodes.iterator();iter.hasNext();)
		{
			TreeNode parent=(TreeNode)iter.next();
			TreeItem item=findItem(parent);
			if(item!=null)
			{
				if(parent.getChildCount()>0)
					continue;
				
				Assertions.assertTrue(item.getItemCount()==0);
				
				item.setExpanded(false);
				// An item left without children can keep reporting itself as expanded, so it is
				// collapsed again while it briefly has a child.
				if(item.getExpanded())
				{
					// collapse again with a temporary child item
					TreeItem temp=new TreeItem(item,SWT.NONE);
					item.setExpanded(false);
					temp.dispose();
					Assertions.assertTrue(!item.getExpanded());
				}
			}
			iter.remove();
		}
	}
	
	/**
	 * Runs only when checks are enabled and no update is pending. It checks that every expanded
	 * node has an expanded item with all ancestors expanded, that each item's state matches
	 * expandedNodes, and that every selected node still has an item.
	 */
	private void verifyState()
	{
		if(!checkConsistency||isUpdating())
			return;
		
		/*
		 * Check that all nodes marked as expanded have a correct item.
		 */
		for(Iterator iter=expandedNodes.iterator();iter.hasNext();)
		{
			TreeNode parent=(TreeNode)iter.next();
			
			TreeItem item=findItem(parent);
			if(item==null)
				throw new BugException("No item found for: "+DebugFlags.describe(parent));
			
			if(!item.getExpanded())
				throw new BugException("Should be expanded: "+DebugFlags.describe(parent));
			
			List path=parent.getPathFromRoot();
			for(Iterator iter2=path.iterator();iter2.hasNext();)
			{
				TreeNode parent2=(TreeNode)iter2.next();
				if(isHiddenRoot(parent2))
					continue;
				
				if(!expandedNodes.contains(parent2))
					throw new BugException("Parent not expanded: "+DebugFlags.describe(parent)+"\n"+DebugFlags.describe(parent2));
			}
		}
		
		/*
		 * Traverse all items and check that they are expanded if they should.
		 */
		LinkedList todo=new LinkedList(Arrays.asList(tree.getItems()));
		while(!todo.isEmpty())
		{
			TreeItem item=(TreeItem)todo.removeFirst();
			TreeNode parent=getNodeFromItem(item);
			
			/*
			 * Check that the expansion state in TreeItem and the one stored in
			 * expandedNodes is in sync.
			 */
			boolean expandNow=item.getExpanded();
			boolean expandExpected=expandedNodes.contains(parent);
			if(expandNow!=expandExpected)
				throw new BugException("Node should be expanded:"+expandExpected+" "+DebugFlags.describe(parent));
			
			TreeItem[] items=item.getItems();
			// In lazy mode a collapsed item may hold either nothing or exactly one placeholder,
			// and its subtree is not walked further.
			if(!lazyNodes||expandExpected)
			{
				todo.addAll(Arrays.asList(items));
				continue;
			}
			if(items.length==0)
				continue;
			
			if(items.length!=1)
				throw new BugException("One dummy node expected: "+items.length+" "+DebugFlags.describe(parent));
			
			TreeNode child=getNodeOf(items[0]);
			if(child!=null)
				throw new BugException("Dummy node expected: "+DebugFlags.describe(parent));
		}
		
		/*
		 * Check that the selected nodes still exist.
		 */
		for(Iterator iter=selectedNodes.iterator();iter.hasNext();)
		{
			TreeNode selected=(TreeNode)iter.next();
			TreeItem item=findItem(selected);
			if(item==null)
				throw new BugException("Selection node "+selected+" not valid any more");
		}
	}
	
	/**
	 * True only if the item and all of its ancestor items are expanded, that is, its children are
	 * actually visible.
	 */
	private boolean isVisiblePath(
			@NotNull TreeItem item)
	{
		if(!item.getExpanded())
			return false;
		
		TreeItem parentItem=item.getParentItem();
		if(parentItem!=null)
			return isVisiblePath(parentItem);
		return true;
	}
	
	/**
	 * Logs and does nothing for a node outside the current root; otherwise expands the node's
	 * parent and, through setExpanded2, every ancestor above it.
	 */
	private void expandParents(@NotNull TreeNode node)
	{
		if(!isUnderRoot(node))
		{
			log.error("Node "+DebugFlags.describe(node)+" is not within tree structure (root = "+DebugFlags.describe(getRequiredRoot())+")");
			return;
		}
		
		TreeNode parent=node.getParent();
		if(parent!=null)
			setExpanded2(parent,true);
	}
	
	/**
	 * Walks only through descendants that were expanded, dropping their selection and expansion
	 * state. In lazy mode their items are not collapsed one by one, because resetChildItems
	 * discards them afterwards.
	 */
	private void removeSelectedSubtree(@NotNull TreeNode parent)
	{
		LinkedList stack=new LinkedList(parent.getChildren());
		while(stack.size()>0)
		{
			TreeNode child=(TreeNode)stack.removeFirst();
			if(selectedNodes.remove(child))
			{
				TreeItem item=getItemOrFail(child);
				tree.deselect(item);
			}
			
			if(expandedNodes.remove(child))
			{
				stack.addAll(child.getChildren());
				if(lazyNodes)
					continue;
				
				TreeItem item=getItemOrFail(child);
				Assertions.assertTrue(item.getExpanded());
				item.setExpanded(false);
			}
		}
	}
	
	/**
	 * Walks up the parent chain, so a node from a different tree or a detached node gives false.
	 */
	private boolean isUnderRoot(@NotNull TreeNode parent)
	{
		TreeNode root=getRequiredRoot();
		TreeNode cursor=parent;
		while(cursor!=null)
		{
			if(cursor==root)
				return true;
			cursor=cursor.getParent();
		}
		return false;
	}
	
	private void showItemNow(TreeItem item)
	{
		showingItem=true;
		try
		{
			tree.showItem(item);
		}
		finally
		{
			showingItem=false;
		}
	}
	
	private void setSelectedList(@NotNull List selectedNodes)
	{
		this.selectedNodes=selectedNodes;
	}
	
	private void unmapChildren(@NotNull TreeNode parent)
	{
		for(Iterator iter=parent.getChildren().iterator();iter.hasNext();)
		{
			TreeNode child=(TreeNode)iter.next();
			unmapNode(child);
		}
	}
	
	/**
	 * Recursion stops at the first node that had no mapping, since nothing below it can be mapped
	 * either.
	 */
	private void unmapNode(@NotNull TreeNode parent)
	{
		if(unmapItem(parent))
			unmapChildren(parent);
	}
	
	/**
	 * Also resyncs the selection from SWT if the node was still listed as selected; returns
	 * whether a mapping was removed.
	 */
	private boolean unmapItem(@NotNull TreeNode parent)
	{
		TreeItem item=(TreeItem)nodeToItem.remove(parent);
		if(item!=null)
		{
			TreeNode mapped=getNodeOf(item);
			if(mapped!=parent)
				throw new BugException("Invalid item mapping for "+parent+" vs. "+mapped);
			logMapSize();
		}
		
		if(selectedNodes.contains(parent))
		{
			updateSelection();
			Assertions.assertTrue(!selectedNodes.contains(parent));
		}
		
		return item!=null;
	}
	
	private void logMapSize()
	{
		if(log.isDebugEnabled())
			log.debug("nodeToItem.size() = "+nodeToItem.size());
	}
	
	/**
	 * Maps an item that exists but has no node yet, using its index under its parent.
	 */
	private void ensureItem(
			TreeItem item, int index)
	{
		if(getNodeOf(item)==null)
			resolveNode(item,index);
	}
	
	/**
	 * Validates the MeasureItem event and forwards it to the renderer's onMouseDown. A missing
	 * node is normal only for lazy placeholders; a foreign node or the hidden root is logged with
	 * a stack trace and skipped.
	 */
	private void onMeasure(Event event)
	{
		TreeNode root=getRootNode();
		if(root==null)
		{
			reportInvalid("measure for empty tree");
			return;
		}
		
		TreeNode parent=getNodeOf((TreeItem)event.item);
		if(parent==null)
		{
			// dummy items of lazy nodes have no node
			if(!lazyNodes)
				reportInvalid("invalid/null node ignored");
			return;
		}
		
		if(root!=parent.getRoot())
		{
			reportInvalid("invalid node ignored");
			return;
		}
		if(isHiddenRoot(parent))
		{
			reportInvalid("invisible root ignored");
			return;
		}
		
		itemRenderer.onMouseDown(parent,event);
	}
	
	private void reportInvalid(String text)
	{
		BugException be=new BugException();
		log.error(text,be);
	}
	
	/**
	 * Unless custom painting is required, fills selected rows across the full client width. The
	 * clipping is dropped first, except on Linux, so the fill is not limited to the item. Clearing
	 * the detail flags stops SWT from drawing its own selection, hot, background and foreground.
	 */
	private void onEraseItem(
			Event event)
	{
		if(WidgetUtils.needsCustomPaint(event))
			return;
		
		WidgetUtils.applySelectionBackground(event);
		
		if(IntMath.containsFlags(event.detail,SWT.SELECTED))
		{
			Rectangle clientArea=tree.getClientArea();
			if(!Platform2.isLinux())
				event.gc.setClipping((Rectangle)null);
			event.gc.fillRectangle(
					clientArea.x,
					event.y,
					clientArea.width,
					event.height);
		}
		
		if(Platform2.isLinux())
			WidgetUtils.applySelectionForeground(event);
		event.detail=event.detail&~(SWT.SELECTED|SWT.BACKGROUND|SWT.FOREGROUND|SWT.HOT);
	}
	
	/**
	 * Placeholder items are skipped; real items are handed to the renderer's onMouseUp with the
	 * paint event.
	 */
	private void onPaintItem(Event event)
	{
		WidgetUtils.applySelectionForeground(event);
		TreeItem item=(TreeItem)event.item;
		TreeNode node=getNodeOf(item);
		
		if(node==null)
		{
			// dummy items of lazy nodes have no node
			if(!lazyNodes)
				reportInvalid("invalid/null node ignored");
			return;
		}
		
		if(fixXPaint)
			event.x=item.getBounds().x;
		itemRenderer.onMouseUp(node,event);
	}
	
	/**
	 * An item with a parent item maps to the parent node's child at the same index. A top-level
	 * item maps to the root if the root is shown, and otherwise to the root's child at that index.
	 */
	private void resolveNode(
			@NotNull TreeItem item, int index)
	{
		TreeNode parent;
		TreeItem parentItem=item.getParentItem();
		if(parentItem!=null)
		{
			TreeNode parentParent=getNodeFromItem(parentItem);
			Assertions.assertTrue(index<parentParent.getChildCount());
			parent=parentParent.childAt(index);
		}
		else
		{
			if(rootVisible)
			{
				parent=getRequiredRoot();
			}
			else
			{
				TreeNode root=getRequiredRoot();
				Assertions.assertTrue(index<root.getChildCount());
				parent=root.childAt(index);
			}
		}
		mapItem(parent,item);
	}
	
	/**
	 * Acts only on a plain left double-click, with no modifier keys held, on an item that is
	 * already selected; the mouse listener can cancel it first.
	 */
	private void onMouseDoubleClick(Event event)
	{
		if(mouseListener!=null)
			mouseListener.handleEvent(event);
		
		if(!event.doit)
			return;
		if(event.count!=2)
			return;
		if(event.button!=1)
			return;
		if(event.stateMask!=0)
			return;
		
		TreeItem item=tree.getItem(new Point(event.x,event.y));
		log.info("Double-clicked "+item);
		if(item==null)
			return;
		
		TreeNode node=getNodeOf(item);
		if(!selectedNodes.contains(node))
			return;
		handleDoubleClick();
	}
	
	/**
	 * A handler returning true consumes the double-click. Otherwise, except on macOS, a single
	 * selected node with children has its expansion toggled and listeners are notified.
	 */
	private void handleDoubleClick()
	{
		if(doubleClickHandler!=null&&doubleClickHandler.doubleClick())
			return;
		
		if(Platform2.isMacOs())
			return;
		if(selectedNodes.size()!=1)
			return;
		
		TreeNode node=(TreeNode)selectedNodes.iterator().next();
		if(node.getChildCount()<=0)
			return;
		
		if(isExpanded(node))
		{
			setExpanded2(node,false);
			fireNodeCollapsed(node);
		}
		else
		{
			setExpanded2(node,true);
			fireNodeExpanded(node);
		}
	}
	
	/**
	 * Iterates over a snapshot array, so a runnable that adds runnables does not disturb this
	 * pass.
	 */
	private void runPendingRunnables()
	{
		if(isUpdating())
			return;
		
		Runnable[] array=(Runnable[])pendingRunnables.toArray(new Runnable[0]);
		for(int i=0;i<array.length;i++)
		{
			Runnable runnable=array[i];
			runnable.run();
		}
	}
	
	/**
	 * Iterates backwards and inserts each item at position 0, so children [x, y, z] are created as
	 * z, then y, then x, ending in model order.
	 */
	private void createChildItems(@NotNull TreeNode parent, @Nullable TreeItem item)
	{
		int i=parent.getChildCount();
		while(i-->0)
		{
			TreeNode child=parent.childAt(i);
			createItem(child,item,0);
		}
	}
	
	/**
	 * removeAll disposes the real child items, and their dispose listeners clear the mappings; a
	 * placeholder is added back only if the node still has children.
	 */
	private void resetChildItems(
			@NotNull TreeNode parent, @NotNull TreeItem item)
	{
		if(!lazyNodes)
			return;
		
		tree.setRedraw(false);
		try
		{
			item.removeAll();
			if(parent.getChildCount()>0)
				addDummyItem(item);
		}
		finally
		{
			tree.setRedraw(true);
		}
	}
	
	/**
	 * The placeholder carries no data, which is how getNodeOf, verifyState and the paint handlers
	 * recognise it.
	 */
	private void addDummyItem(@NotNull TreeItem parent)
	{
		new TreeItem(parent,SWT.NONE,0);
	}
	
	/**
	 * Requires the item to hold exactly one child, the placeholder.
	 */
	private void removeDummyItem(@NotNull TreeItem parent)
	{
		Assertions.assertTrue(parent.getItemCount()==1);
		TreeItem dummy=parent.getItem(0);
		Assertions.assertTrue(getNodeOf(dummy)==null);
		dummy.dispose();
	}
	
	/**
	 * In lazy mode a node whose parent is not expanded gets no item; the parent item only receives
	 * a placeholder if it has none. Otherwise the item is created, mapped and filled recursively.
	 * Those children in turn get placeholders because they are not expanded yet.
	 */
	private void createItem(
			@NotNull TreeNode node, @Nullable TreeItem parentItem, int pos)
	{
		Assertions.assertTrue(pos>=0);
		if(lazyNodes&&parentItem!=null)
		{
			TreeNode parent=node.getParent();
			if(parent!=null&&!expandedNodes.contains(parent))
			{
				/*
				 * Add dummy node to indicate more available.
				 */
				if(parentItem.getItemCount()==0)
					addDummyItem(parentItem);
				return;
			}
		}
		
		TreeItem item;
		if(parentItem!=null)
			item=new TreeItem(parentItem,SWT.NONE,pos);
		else
			item=new TreeItem(tree,SWT.NONE,pos);
		
		if(Platform2.isMacOs())
		{
			// set the item text once more
			String text=item.getText();
			item.setText(text+" ");
			item.setText(text);
		}
		
		mapItem(node,item);
		createChildItems(node,item);
	}
	
	/**
	 * The dispose listener is attached only on first mapping, while the item's data is still null,
	 * so remapping the same item never adds it twice. A different item already mapped to the node
	 * fails the assertion.
	 */
	private void mapItem(@NotNull TreeNode node, @NotNull TreeItem item)
	{
		TreeItem old=(TreeItem)nodeToItem.put(node,item);
		Assertions.assertTrue(old==null||old==item);
		logMapSize();
		
		Object current=item.getData();
		if(current==null)
			item.addListener(SWT.Dispose,itemDisposeListener);
		else
			Assertions.assertTrue(current==node);
		item.setData(node);
		
		onItemUpdated(node,item);
	}
	
	private void refreshItems(final TreeItem[] items)
	{
		for(int i=0;i<items.length;i++)
		{
			TreeItem item=items[i];
			TreeNode node=getNodeOf(item);
			if(node==null)
			{
				if(!lazyNodes)
					throw new BugException();
				continue;
			}
			
			onItemUpdated(node,item);
			refreshItems(item.getItems());
		}
	}
	
	/**
	 * Delegates rendering of one item to the renderer.
	 */
	private void onItemUpdated(@NotNull TreeNode node, @NotNull TreeItem item)
	{
		itemRenderer.onItemChange(node,item);
	}
	
	private void detachListener()
	{
		TreeNode root=getRootNode();
		if(root!=null)
			root.removeListener(dataListener);
	}
	
	/**
	 * Adds nodes in display order and recurses into expanded items only.
	 */
	private void collectItemNodes(
			@NotNull TreeItem[] items, @NotNull Collection nodes)
	{
		for(int i=0;i<items.length;i++)
		{
			TreeItem item=items[i];
			TreeNode parent=getNodeOf(item);
			nodes.add(parent);
			if(item.getExpanded())
				collectItemNodes(item.getItems(),nodes);
		}
	}
	
	/**
	 * Builds the replacement list only once the first selected node under 'node' is found, copying
	 * the entries before it, and keeps the remaining entries that are not under it. Example: [a,
	 * b1, c] with b1 under b gives [a, c]. With deselectItem set, the node's own item is then
	 * selected in SWT.
	 */
	private void deselectNode(@NotNull TreeNode node, boolean deselectItem)
	{
		/*
		 * Remove all nodes from 'selectedNodes' that
		 * are under 'node'.
		 */
		List repl=null;
		for(Iterator iter=selectedNodes.iterator();iter.hasNext();)
		{
			TreeNode selected=(TreeNode)iter.next();
			if(!selected.hasAncestor(node))
			{
				if(repl!=null)
					repl.add(selected);
				continue;
			}
			
			if(repl==null)
			{
				repl=new ArrayList(selectedNodes.size()-1);
				for(Iterator iter2=selectedNodes.iterator();iter2.hasNext();)
				{
					TreeNode selected2=(TreeNode)iter2.next();
					if(selected2==selected)
						break;
					repl.add(selected2);
				}
			}
		}
		
		if(repl!=null)
		{
			setSelectedList(repl);
			if(deselectItem)
				tree.select(getItemOrFail(node));
		}
	}
}
