/*
 * Paints and describes the commit rows of the log graph. The superclass calls generic hooks, which
 * cast each vertex to a commit node and delegate to the commit-specific methods here. Painting may
 * draw a signature mark and a rounded box icon before the row text. It also records rows whose
 * text ran past the right edge, a record that each width measurement clears. layoutRow later
 * passes that overflow flag on when it writes the truncated message.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogGraphTable extends RenameLabelRowPainter {
	final CommitGraphController owner;
	/**
	 * Rows whose painted text went past the right edge; paintCommit fills it and measureWidth
	 * clears it.
	 */
	private final Set overflowRows;
	private final PaintableImage iconPainter;
	final Composite parentComposite;
	final TextItemHost commitFormatter;
	final RefResolver colorScheme;

	LogGraphTable(CommitGraphController owner, SymbolFactory vcsLookup, DrawerFactory drawerFactory, Composite composite, TextItemHost commitFormatter, RefResolver colorScheme) {
		super(vcsLookup, drawerFactory);
		overflowRows = new HashSet();
		this.owner = owner;
		parentComposite = composite;
		this.commitFormatter = commitFormatter;
		this.colorScheme = colorScheme;
		Display display = parentComposite.getDisplay();
		// The icon is sized by the display's DPI factor.
		int dpiFactor = WidgetUtils.getDpiFactor(display);
		iconPainter = new RoundedBoxIcon(dpiFactor, display);
	}

	@Override
	protected int measureWidth(@NotNull VisibleGraphRows itemVisitor, int leftMargin, boolean rightAlignDecorations, GC gc, Display display, Event measureEvent) {
		overflowRows.clear();
		return super.measureWidth(itemVisitor, leftMargin, rightAlignDecorations, gc, display, measureEvent);
	}

	@Override
	protected void paintContent(GraphVertex node, int baseX, int rowY, int rightX, int itemHeight, GC gc, Color widthColor, Color foreColor, Display display, RefSpanDecoration decorations, GraphModel graph, Event paintEvent) {
		this.paintCommit((CommitNode)node, baseX, rowY, rightX, itemHeight, gc, widthColor, foreColor, display, decorations, graph, paintEvent);
	}

	@Override
	@NotNull
	protected PathRenameKind getChangeType(GraphVertex node) {
		return this.computeChangeType((CommitNode)node);
	}

	@Override
	@Nullable
	protected List getPaths(GraphVertex node, boolean includeMerges) {
		return this.getChangedFiles((CommitNode)node, includeMerges);
	}

	@Override
	@NotNull
	public GraphStyle createColorProvider() {
		// Returns the owner's color scheme, which differs from this class's own colorScheme field.
		GraphStyle colorProvider = owner.colorScheme;
		return colorProvider;
	}

	@Override
	public void appendText(GraphItem row, StringBuilder sink) {
		this.appendCommitText((CommitNode)row, sink);
	}

	@Override
	public void appendLabel(GraphVertex node, StringBuilder sink) {
		this.appendCommitText((CommitNode)node, sink);
	}

	/**
	 * This hook and the next two all route to layoutRow, so all three produce the same text.
	 */
	@Override
	protected void paintVertexDecorations(@NotNull GraphVertex node, int leftLimit, @NotNull StyledTextSink sink, BooleanFlag flag) {
		this.layoutRow((CommitNode)node, leftLimit, sink, flag);
	}

	@Override
	protected void paintDecorations(@NotNull AbstractCommitNode key, int leftLimit, @NotNull StyledTextSink sink, BooleanFlag flag) {
		this.layoutRow((CommitNode)key, leftLimit, sink, flag);
	}

	@Override
	protected void dispatchClick(@NotNull GraphItem row, int leftLimit, @NotNull StyledTextSink sink, BooleanFlag flag) {
		this.layoutRow((CommitNode)row, leftLimit, sink, flag);
	}

	protected void paintCommit(CommitNode node, int baseX, int rowY, int rightX, int itemHeight, GC gc, Color widthColor, Color foreColor, Display display, RefSpanDecoration decorations, GraphModel graph, Event paintEvent) {
		// Non-primary nodes use the width color, primary nodes the foreground color.
		gc.setForeground(!node.isPrimary() ? widthColor : foreColor);
		int x = baseX;
		boolean separator = false;
		// Leading icons are drawn only for nodes without a label source.
		if (node.getLabelSource() == null) {
			if (node.getInfoDetail() != null) {
				// The signature mark needs detail info, the setting turned on and a decoration to
				// paint; x then moves past its width.
				if (CommitGraphController.denoteSignedCommits.getValueSynchronized()) {
					if (decorations.second != null) {
						decorations.second.paint(baseX, rowY, itemHeight, gc);
						x = baseX + decorations.second.getWidth();
						separator = true;
					}
				}
			}

			// A non-empty local branch state adds the rounded box icon after any signature mark.
			if (!node.getBranchState().isLocalEmpty()) {
				this.iconPainter.paint(x, rowY, itemHeight, gc);
				x += this.iconPainter.getWidth();
				separator = true;
			}

			// A 4-pixel gap follows the icons, so a signature mark 12 wide at baseX 100 puts the
			// text at 116.
			if (separator) {
				x += 4;
			}
		}

		int width = this.owner.textRenderer.paintItem(node, x, rowY, rightX, true, paintEvent);
		// A value returned beyond rightX marks the row as overflowing.
		if (width > rightX) {
			this.overflowRows.add(node);
		}

	}

	@NotNull
	protected PathRenameKind computeChangeType(CommitNode node) {
		// With the graph hidden or for a node without an id, the result is NONE.
		if (this.owner.showGraph && node.getId() != null) {
			List children = CommitNode.childrenOf(node);
			boolean localChanges = false;
			boolean onlyRenames = false;
			boolean onlyCopies = false;
			Iterator iterator = children.iterator();

			// A child with no source counts as a local change, one with an active source as a
			// copy, and any other as a rename.
			while(true) {
				while(iterator.hasNext()) {
					GraphParent child = (GraphParent)iterator.next();
					ObjectLocation target = child.getSource();
					if (target == null) {
						localChanges = true;
					} else if (target.isActive()) {
						onlyCopies = true;
					} else {
						onlyRenames = true;
					}
				}

				// Local changes win, then rename beats copy: sources [active, inactive] give
				// RENAME, and no children at all give NONE.
				if (localChanges) {
					PathRenameKind tmp = PathRenameKind.NONE;
					return tmp;
				} else if (onlyRenames) {
					PathRenameKind tmp = PathRenameKind.RENAME;
					return tmp;
				} else if (onlyCopies) {
					PathRenameKind tmp = PathRenameKind.COPY;
					return tmp;
				} else {
					PathRenameKind tmp = PathRenameKind.NONE;
					return tmp;
				}
			}
		} else {
			PathRenameKind tmp = PathRenameKind.NONE;
			return tmp;
		}
	}

	@Nullable
	protected List getChangedFiles(CommitNode node, boolean onlyMerges) {
		// Returns null when the graph is hidden or the node has no id; otherwise the kinds of all
		// children, or of only the exact ones when onlyMerges is set.
		if (this.owner.showGraph && node.getId() != null) {
			List children = CommitNode.childrenOf(node);
			if (!onlyMerges) {
				return GraphParent.kindsOf(children);
			} else {
				List root = new ArrayList();
				Iterator iterator = children.iterator();

				while(iterator.hasNext()) {
					GraphParent child = (GraphParent)iterator.next();
					if (child.isExact()) {
						root.add(child);
					}
				}

				return GraphParent.kindsOf(root);
			}
		} else {
			return null;
		}
	}

	protected void layoutRow(@NotNull CommitNode node, int maxX, @NotNull StyledTextSink sink, BooleanFlag flag) {
		int start = sink.getLength();
		this.drawDecorationList(node, maxX, sink, flag);
		// The message and the rename label are added only if the decoration list wrote nothing and
		// the point lies past the lanes.
		if (sink.getLength() <= start && !this.fitsHeight(node, maxX)) {
			// The status provider comes from the current selection, or is null when nothing is
			// selected; the flag tells whether the last paint overflowed this row.
			CommitGraphController.writeTruncatedMessage(node.getInfo(), this.owner.selection != null ? this.owner.selection.getStatusProvider() : null, this.colorScheme, this.overflowRows.contains(node), sink);
			this.addLabel(node, sink);
		}
	}

	public void appendCommitText(CommitNode node, StringBuilder sink) {
		// Writes the superclass label first, then the plain text that the commit formatter
		// collects for the node.
		super.appendLabel(node, sink);
		StyledTextBuilder ctx = new StyledTextBuilder();
		this.commitFormatter.collectText(node, false, ctx);
		sink.append(ctx.getText());
	}
}
