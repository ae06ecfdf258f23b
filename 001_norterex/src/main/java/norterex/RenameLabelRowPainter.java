/*
 * Row painter that prefixes a graph vertex's cell with a bold bracketed label describing how its
 * file path differs from that of its first child, such as [Renamed from a.txt]. Subclasses supply
 * each vertex's paths, its change kind and the real cell content. paintLabel draws the label, then
 * shifts x and the width before it delegates to paintContent. The same label text goes into
 * tooltips through appendLabel and into decoration sinks through addLabel. The bold font is built
 * once and cached until measureWidth clears it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RenameLabelRowPainter extends RowPainter {
	/**
	 * Bold variant of the gc font, cached across rows; measureWidth clears it so that it is
	 * rebuilt from the current font.
	 */
	@Nullable private Font labelFont;

	protected RenameLabelRowPainter(@NotNull SymbolFactory symbolFactory, @NotNull DrawerFactory drawerFactory) {
		super(symbolFactory, drawerFactory);
	}

	@Nullable
	protected abstract List getPaths(GraphVertex vertex, boolean withPathOfCurrentVertex);

	@NotNull
	protected abstract PathRenameKind getChangeType(GraphVertex vertex);

	protected abstract void paintContent(
			GraphVertex vertex,
			int x,
			int y,
			int columnWidth,
			int rowHeight,
			GC gc,
			Color foreground,
			Color background,
			Display display,
			RefSpanDecoration decoration,
			GraphModel layoutInfo,
			Event event);

	@Override protected int measureWidth(@NotNull VisibleGraphRows cycle, int rowHeight, boolean remote, GC gc, Display display, Event event) {
		// Clearing the cached font here makes the next paintLabel derive it again from whatever
		// font the gc has at that point.
		labelFont = null;
		return super.measureWidth(cycle, rowHeight, remote, gc, display, event);
	}

	@Override
	protected void drawNode(
			AbstractCommitNode entry,
			int x,
			int y,
			int columnWidth,
			int rowHeight,
			GC gc,
			Color foreground,
			Color background,
			Display display,
			RefSpanDecoration decoration,
			GraphModel layoutInfo,
			Event event) {
		// Every node painted here must be a GraphVertex; otherwise the cast throws
		// ClassCastException.
		paintLabel((GraphVertex)entry, x, y, columnWidth, rowHeight, gc, foreground, background, display, decoration, layoutInfo, event);
	}

	@Override
	protected void paintDecorations(
			@NotNull AbstractCommitNode entry,
			int x,
			@NotNull StyledTextSink names,
			BooleanFlag overflow) {
		paintVertexDecorations((GraphVertex)entry, x, names, overflow);
	}

	@Override public void appendText(GraphItem entry, StringBuilder buffer) {
		appendLabel((GraphVertex)entry, buffer);
	}

	/**
	 * Click dispatch reuses the decoration path, so the target sink gets the same decorations and
	 * rename label.
	 */
	@Override protected void dispatchClick(@NotNull GraphItem entry, int x, @NotNull StyledTextSink target, BooleanFlag overflow) {
		paintVertexDecorations((GraphVertex)entry, x, target, overflow);
	}

	protected void paintLabel(GraphVertex entry, int x, int y, int columnWidth, int rowHeight, GC gc, Color foreground, Color background, Display display, RefSpanDecoration decoration, GraphModel layoutInfo, Event event) {
		List children = entry.getChildren();
		// A vertex without children gets no label, and only the first child is compared.
		if (children.size() > 0) {
			List pathsNext = getPaths((GraphVertex)children.getFirst(), true);
			NullablePair<String, String> pair = computeChange(getPaths(entry, true), pathsNext, getChangeType(entry));
			if (pair != null) {
				String label = pair.first;
				String labelExt = pair.second;
				// An over-long label switches to the short form, the bare verb such as Moved. The
				// ambiguous label has no short form and stays in full.
				if (label.length() > GraphRowList.maxRenameLength && labelExt != null) {
					label = labelExt;
				}
				gc.setForeground(foreground);
				Font oldFont = gc.getFont();
				if (labelFont == null) {
					FontData fontData = oldFont.getFontData()[0];
					// The bold font keeps the name and height of the first FontData of the gc's
					// current font.
					labelFont = DisplayManager.getDispatcher().getFont(new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
				}
				gc.setFont(labelFont);
				label = "[" + label + "]";
				gc.drawString(label, x, y);
				// Moves x past the label plus a 3-pixel gap and shrinks the width by the same
				// amount, so paintContent draws after the label.
				int l = gc.stringExtent(label).x + 3;
				x += l;
				columnWidth -= l;
				// Restoring the original font keeps the bold style out of paintContent and later
				// rows.
				gc.setFont(oldFont);
			}
		}
		paintContent(entry, x, y, columnWidth, rowHeight, gc, foreground, background, display, decoration, layoutInfo, event);
	}

	/**
	 * Tooltip form of the label logic: it picks the long or short text the same way, adds a
	 * trailing space and does no font handling.
	 */
	public void appendLabel(GraphVertex entry, StringBuilder tooltip) {
		List children = entry.getChildren();
		if (children.size() > 0) {
			List pathsNext = getPaths((GraphVertex)children.getFirst(), true);
			NullablePair<String, String> pair = computeChange(getPaths(entry, true), pathsNext, getChangeType(entry));
			if (pair != null) {
				String label = pair.first;
				String labelExt = pair.second;
				if (label.length() > GraphRowList.maxRenameLength && labelExt != null) {
					label = labelExt;
				}
				label = "[" + label + "] ";
				tooltip.append(label);
			}
		}
	}

	/**
	 * Always uses the full label, never the short form. It calls setIndex(2) on the sink before
	 * passing the label to getLogger.
	 */
	protected void addLabel(@NotNull GraphVertex entry, @NotNull ValueSink names) {
		List children = entry.getChildren();
		if (children.size() > 0) {
			List pathsNext = getPaths((GraphVertex)children.getFirst(), true);
			NullablePair<String, String> pair = computeChange(getPaths(entry, true), pathsNext, getChangeType(entry));
			if (pair != null) {
				String label = pair.first;
				names.setIndex(2);
				names.getLogger(label);
			}
		}
	}

	protected void paintVertexDecorations(@NotNull GraphVertex entry, int x, @NotNull StyledTextSink names, BooleanFlag overflow) {
		super.paintDecorations(entry, x, names, overflow);
		addLabel(entry, names);
	}

	/**
	 * Compares the two lists with contains: removed holds current paths missing from next, and
	 * added holds next paths missing from current. Returns null when either list is null, the kind
	 * is NONE, or either difference is empty. Exactly one path in each yields a label plus its
	 * verb; any other non-empty mix yields the ambiguous label with no short form. In every branch
	 * COPY reads Copied.
	 */
	@Nullable private NullablePair<String, String> computeChange(@Nullable List pathsCurrent, @Nullable List pathsNext, @NotNull PathRenameKind changeType) {
		if (pathsCurrent != null && pathsNext != null && changeType != PathRenameKind.NONE) {
			List removed = new ArrayList();
			for (Object fsPath : pathsCurrent) {
				if (!pathsNext.contains(fsPath)) {
					removed.add(fsPath);
				}
			}
			List added = new ArrayList();
			for (Object fsPath : pathsNext) {
				if (!pathsCurrent.contains(fsPath)) {
					added.add(fsPath);
				}
			}
			if (added.size() != 0 && removed.size() != 0) {
				if (added.size() == 1 && removed.size() == 1) {
					FsPath pathFrom = (FsPath)added.getFirst();
					FsPath pathTo = (FsPath)removed.getFirst();
					String label;
					String command;
					// Same parent directory means a rename in place, labelled with the added
					// path's name. Example: current src/b.txt and next src/a.txt give Renamed from
					// a.txt.
					if (Objects.equals(pathFrom.getParent(), pathTo.getParent())) {
						String s = changeType == PathRenameKind.COPY ? "Copied" : "Renamed";
						command = s;
						label = "" + s + " from " + pathFrom.getName();
					} else if (Objects.equals(pathFrom.getName(), pathTo.getName())) {
						String s = changeType == PathRenameKind.COPY ? "Copied" : "Moved";
						command = s;
						label = "" + s + " from " + pathFrom.requireParent().toRelativeString();
					} else {
						String s = changeType == PathRenameKind.COPY ? "Copied" : "Moved";
						command = s;
						label = "" + s + " from " + pathFrom.toRelativeString();
					}
					return new NullablePair<>(label, command);
				}
				return new NullablePair<>("Paths changed (ambiguous)", null);
			}
			return null;
		}
		return null;
	}
}
