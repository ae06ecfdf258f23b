/*
 * Shows completion items in a non-focus-taking shell that stays on top of the owner control's
 * shell, and takes key, traverse and focus events forwarded from the owner. show fills the table,
 * sizes it for at most ten visible rows and places it at a point given relative to the owner.
 * Accepting a row, by Return, by Tab when the tab setting is on, or by double click, calls the
 * subclass accept hook with the request from the latest show. hide disposes the shell, and the
 * dispose listener then runs onDispose.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class CompletionPopup implements CompletionOwner
{
	private static final Logger2 log = Log.getLogger("q.completion.popup");
	/**
	 * One shared instance of the tab setting, read on every Tab press by the table listener,
	 * handleKey and handleTraverse.
	 */
	private static final BooleanProperty tabCompletesProperty = new TabCompletesProperty();

	private final Control owner;
	private final Shell shell;
	private final ControlState tableView;
	/**
	 * Request passed to the latest show; acceptSelected hands it to accept together with the
	 * chosen row.
	 */
	private CompletionRequest source;

	protected abstract void configure(ControlState table);

	protected abstract void onDispose();

	protected abstract void accept(@NotNull CompletionItem selected, @NotNull CompletionRequest request);

	protected CompletionPopup(@NotNull Control owner)
	{
		this.owner = owner;
		shell = new Shell(owner.getShell(), SWT.ON_TOP | SWT.NO_FOCUS);
		ShellKeys.register("completion", shell);
		shell.setLayout(new FillLayout());
		// Losing activation hides the popup; disposal, including the one done by hide, runs the
		// subclass onDispose hook.
		final Listener listener = e ->
		{
			if (e.type == SWT.Deactivate)
			{
				hide();
			}
			else if (e.type == SWT.Dispose)
			{
				onDispose();
			}
		};

		shell.addListener(SWT.Dispose, listener);
		shell.addListener(SWT.Deactivate, listener);

		if (Platform2.isWindows())
		{
			shell.setData("miratra.border", Boolean.FALSE);
		}

		tableView = new ControlState(false, shell);
		tableView.setSingleSelection();
		tableView.setHeaderVisible(false);
		tableView.setLinesVisible(false);
		tableView.setColumnsVisible(false);
		// configure gets the view before createTable, together with the selection, header, line
		// and column settings made above.
		configure(tableView);
		if (Platform2.isLinux())
		{
			tableView.setComparator(new CompletionSorter(this, ""));
		}
		tableView.createTable();
		ThemeUtils.setSkinClass("force-focus", tableView.getTable());
		final Table table = tableView.getTable();
		// Uses the owner's font so the rows render like the owner's text.
		table.setFont(owner.getFont());

		final Listener handler = e ->
		{
			if (e.type == SWT.Traverse)
			{
				// only Return, and Tab if enabled, accept the selection
				switch (e.detail)
				{
					case SWT.TRAVERSE_RETURN:
						break;
					case SWT.TRAVERSE_TAB_NEXT:
						// Tab accepts only when the setting is on; otherwise the listener returns
						// and leaves the event as it is.
						if (!tabCompletesProperty.getValueSynchronized())
						{
							return;
						}
						break;
					default:
						return;
				}
				acceptSelected();
			}
			else if (WidgetUtils.isPlainLeftDoubleClick(e))
			{
				acceptSelected();
			}
		};

		table.addListener(SWT.MouseDoubleClick, handler);
		table.addListener(SWT.Traverse, handler);
	}

	public void hide()
	{
		shell.dispose();
	}

	public void show(final CompletionRequest request, @NotNull final List<CompletionItem> items, @Nullable final CompletionItem preselected, @NotNull final Point sourcePos)
	{
		// An empty list hides the popup instead of showing an empty table.
		if (items.isEmpty())
		{
			hide();
			return;
		}

		source = request;
		tableView.setRows(items);
		if (Platform2.isLinux())
		{
			shell.layout(true, false);
		}

		final Table table = tableView.getTable();
		// Caps the sizing at ten rows: 25 items give 10 visible rows, 3 items give 3.
		final int visibleRows = Math.min(10, items.size());
		final int columnCount = table.getColumnCount();
		// On Linux the last column is excluded from sizing and set to width 0; with 3 columns,
		// lastColumn is 1 and column 2 gets width 0.
		final int lastColumn = Platform2.isLinux() ? columnCount - 2 : columnCount - 1;
		for (int column = 0; column < columnCount; column++)
		{
			final TableColumn col = table.getColumn(column);
			if (Platform2.isLinux() && column > lastColumn)
			{
				col.setWidth(0);
			}
			else
			{
				col.pack();
			}
			log.debug("column = " + column + " " + col.getWidth());
		}

		final Rectangle firstItem = table.getItem(0).getBounds(0);
		log.debug("firstItemBounds = " + firstItem);
		final Rectangle visibleBounds = table.getItem(visibleRows - 1).getBounds(lastColumn);
		log.debug("lastItemBounds = " + visibleBounds);
		final Rectangle tableSize = table.computeTrim(0, 0, 0, 0);
		log.debug("tableMinBounds = " + tableSize);
		// Width runs to the right edge of the last visible row in lastColumn; on macOS it also
		// adds the first item's x offset, at least 1.
		int width = visibleBounds.x + visibleBounds.width;
		if (Platform2.isMacOs())
		{
			width += Math.max(1, firstItem.x);
		}
		final Rectangle tableBounds = table.computeTrim(0, 0, width, visibleBounds.y + visibleBounds.height);
		log.debug("tableBounds = " + tableBounds);

		// The bare trim width from computeTrim(0, 0, 0, 0) is subtracted only when every item is
		// visible, for example with 3 items but not with 25.
		final int shellWidth = tableBounds.width - 2 * tableBounds.x - (visibleRows == items.size() ? tableSize.width : 0);
		int shellHeight = tableBounds.height - tableSize.height - 2 * tableBounds.y;
		if (Platform2.isMacOs())
		{
			shellHeight += 1;
		}
		// Guarantees room for every visible row: with 10 rows of height 18, a computed height
		// under 180 becomes 180 plus the bare trim height.
		final int minHeight = visibleRows * table.getItemHeight();
		if (shellHeight < minHeight)
		{
			shellHeight = minHeight + tableSize.height;
		}
		final Rectangle bounds = shell.computeTrim(0, 0, shellWidth, shellHeight);

		final Point location = owner.toDisplay(sourcePos);

		if (Platform2.isLinux() && shell.isVisible())
		{
			shell.setSize(bounds.width + 50, bounds.height + 50);
		}

		shell.setBounds(location.x, location.y, bounds.width, bounds.height);

		shell.setVisible(true);

		// A given preselected item is selected by its index in items; otherwise an existing
		// selection is kept, or the first row is selected.
		if (preselected != null)
		{
			tableView.selectRow(items.indexOf(preselected));
		}
		else if (tableView.getSelectionCount() == 0)
		{
			tableView.selectRow(0);
		}
	}

	public void handleKey(final Event e)
	{
		// Any modifier makes the key pass through untouched, so Ctrl+Down is not handled here.
		final int mods = e.stateMask & SWT.MODIFIER_MASK;
		if (mods != 0)
		{
			return;
		}

		switch (e.keyCode)
		{
			case SWT.TAB:
				// With the setting on, Tab falls through to the Return case and accepts the
				// selection.
				if (!tabCompletesProperty.getValueSynchronized())
				{
					return;
				}
			case SWT.CR:
			case SWT.KEYPAD_CR:
				acceptSelected();
				consume(e);
				break;
			case SWT.ESC:
				hide();
				consume(e);
				break;
			case SWT.ARROW_UP:
				moveSelection(-1, e);
				break;
			case SWT.ARROW_DOWN:
				moveSelection(1, e);
				break;
			case SWT.PAGE_UP:
				moveSelection(-visibleRowCount(), e);
				break;
			case SWT.PAGE_DOWN:
				moveSelection(visibleRowCount(), e);
				break;
			case SWT.HOME:
				// Moving by the full row count always clamps to the first or last row.
				moveSelection(-tableView.getRowCount(), e);
				break;
			case SWT.END:
				moveSelection(tableView.getRowCount(), e);
				break;
		}
	}

	public void handleTraverse(final Event e)
	{
		switch (e.detail)
		{
			case SWT.TRAVERSE_ESCAPE:
				// Hiding is deferred to the owner's display queue; the event is consumed at once.
				DisplayManager.asyncExec(this::hide, owner);
				consume(e);
				break;
			case SWT.TRAVERSE_TAB_NEXT:
				// With the setting on, Tab falls through and is consumed like Return; neither is
				// accepted here.
				if (!tabCompletesProperty.getValueSynchronized())
				{
					return;
				}
			case SWT.TRAVERSE_RETURN:
				consume(e);
				break;
		}
	}

	public void handleFocus(final Event e)
	{
		final Display display = e.display;
		// Deferred so that getFocusControl reports the control that received focus; the popup
		// stays open only when focus is on its shell or table.
		DisplayManager.asyncExec(() ->
		{
			final Control newFocus = display.getFocusControl();
			if (newFocus == shell || newFocus == tableView.getTable())
			{
				return;
			}
			hide();
		}, tableView);
	}

	private int visibleRowCount()
	{
		final Table table = tableView.getTable();
		// Integer division counts only fully fitting rows: a 190 pixel client area with 18 pixel
		// items gives 10.
		return table.getClientArea().height / table.getItemHeight();
	}

	private void moveSelection(final int direction, final Event e)
	{
		final int oldIndex = tableView.getSelectedIndex();
		// The target is clamped to the table: from row 2, a move of -10 lands on row 0.
		final int newIndex = RangeUtils.clamp(0, oldIndex + direction, tableView.getRowCount() - 1);
		if (newIndex != oldIndex)
		{
			tableView.selectRow(newIndex);
		}
		// The key is consumed even when the selection is already at the edge and does not move.
		consume(e);
	}

	private void acceptSelected()
	{
		// With no selected row, nothing is accepted.
		final CompletionItem item = (CompletionItem) tableView.getSingleSelectedRow();
		if (item == null)
		{
			return;
		}
		accept(item, source);
	}

	private static void consume(final Event e)
	{
		// In SWT, type None stops delivery to the remaining listeners, and doit false cancels the
		// default handling.
		e.type = SWT.None;
		e.doit = false;
	}
}
