/*
 * Shows the diff for the file selected in a ChangedFilesPanel by turning each ChangeStatusInfo
 * into a ChangeDiffSource, then building its header, badge document and context-menu actions.
 * install connects three listeners: a log-selection listener that decides whether to skip, reset
 * or scroll; a NodeCacheListener that resets revert confirmation; and a ChangesPaintListener for
 * per-line painting. The base class reaches node logic through the Object-typed overrides at the
 * end, each of which casts to ChangeStatusInfo. A null diffPainter turns off badges and reveal
 * menu items, and the diff document is then EditSet.EMPTY.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangesPanel extends AbstractChangesView
{
	/**
	 * A shared preference, read again each time a header needs the fallback description.
	 */
	private static final StringProperty DESCRIPTION = new ChangesDescriptionProp();

	final NodeCacheSource cacheHost;
	final ChangedFilesPanel selectionModel;
	final @Nullable RepositoryViewContext diffPainter;
	private final DateFormatFactory settings;
	final ColorTheme paintContext;

	public ChangesPanel(NodeCacheSource cacheHost, ComparePreferences options, ChangedFilesPanel selectionModel, DelegatingEnvironmentProvider environmentProvider, DocumentFactory documentFactory, CompareExecutorContext compareContext, @Nullable RepositoryViewContext diffPainter, DateFormatFactory settings, ColorTheme paintContext, TaskQueue taskQueue, ShellScope shellScope, FontProvider fontProvider, @NotNull UsageStats usageStats, Preferences preferences, @NotNull CompareContext undoManager, boolean isPrimary, CursorManager cursorManager)
	{
		super(options, environmentProvider, documentFactory, compareContext, taskQueue, shellScope, fontProvider, usageStats, preferences, undoManager, isPrimary, cursorManager);
		if (usageStats == null)
			$$$reportNull$$$0(0);
		if (undoManager == null)
			$$$reportNull$$$0(1);
		this.cacheHost = cacheHost;
		this.selectionModel = selectionModel;
		this.diffPainter = diffPainter;
		this.settings = settings;
		this.paintContext = paintContext;
	}

	@Override
	protected @NotNull String getHeader()
	{
		ChangeStatusInfo node = getCurrentSelection();
		if (node == null)
			return "Changes";

		String name = node.getPath();
		ResetScope mode = node.getMode();
		CommitHolder target = node.getTarget();
		String description;
		// With a mode, the header reads "left vs. right". For example, index mode without a target
		// gives "HEAD vs." followed by the workspace description for the index mode.
		if (mode != null)
		{
			StringBuilder sb = new StringBuilder();
			if (target != null)
				sb.append(FileLocation.describe(target, mode));
			else
				sb.append((mode == ResetScope.index) ? "HEAD" : FileLocation.describe(FileLocation.WORKSPACE, ResetScope.index));

			sb.append(" vs. ").append(FileLocation.describe(FileLocation.WORKSPACE, mode));
			description = sb.toString();
		}
		else if ((target == null) || node.isRenamed())
		{
			description = StringUtils.emptyToNull(DESCRIPTION.getValue());
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(FileLocation.describe(target, null));
			sb.append(" vs. ").append(FileLocation.describe(node.getKind(), mode));
			description = sb.toString();
		}

		// A null title from HistoryLabels ends in IllegalStateException rather than a null header.
		String result = HistoryLabels.getChangesTitle(node.getRef().getName(), name, description);
		if (result == null)
			$$$reportNull$$$0(2);
		return result;
	}

	protected @NotNull FsPath pathOf(@NotNull ChangeStatusInfo node)
	{
		if (node == null)
			$$$reportNull$$$0(3);
		FsPath ref;
		if ((ref = node.getRef()) == null)
			$$$reportNull$$$0(4);
		return ref;
	}

	protected @NotNull RepoPaths getRepositoryOf(@NotNull ChangeStatusInfo node)
	{
		if (node == null)
			$$$reportNull$$$0(5);
		RepoPaths repositories;
		if ((repositories = node.getRepo()) == null)
			$$$reportNull$$$0(6);
		return repositories;
	}

	protected void applyNode(@NotNull ChangeStatusInfo node, @NotNull ChangeDiffSource source)
	{
		if (node == null)
			$$$reportNull$$$0(7);
		if (source == null)
			$$$reportNull$$$0(8);
		// Label set and deferred runner are both chosen from the node's mode; the source argument
		// only passes the null check.
		installNavigation(node);
		setDeferredRunner(selectRestoreAction(node));
	}

	@Override
	protected boolean isVisibleChange(TaskContext context)
	{
		ChangeStatusInfo node = getCurrentSelection();
		return (node != null) && node.getRef().equals(context.getRefName());
	}

	@Nullable
	@Override
	protected ChangeStatusInfo findNextEntry(int offset)
	{
		ResetScope mode = selectionModel.getMode();
		// When no file has focus but files exist, the first visible file is selected and shown,
		// whatever the offset.
		if ((selectionModel.getFocusedFile(false) == null) && (selectionModel.getFileCount() > 0))
		{
			FileItem item = (FileItem) selectionModel.getVisibleFiles().getFirst();
			selectionModel.selectFile(item);
			return ChangeStatusInfo.fromEntry(item, mode);
		}

		FileItem entry = findNextChange(offset);
		if (entry != null)
		{
			selectionModel.selectFile(entry);
			return ChangeStatusInfo.fromEntry(entry, mode);
		}

		return null;
	}

	protected @NotNull CommitSource createSource(@NotNull ChangeStatusInfo node)
	{
		if (node == null)
			$$$reportNull$$$0(9);
		// The date format comes from the settings' default file name each time a source is
		// created.
		return new ChangeDiffSource(node, node.getRepo(), this.settings.getDefaultFileName().getDateFormat());
	}

	protected @NotNull EditSet buildDiffDocument(@NotNull ChangeStatusInfo node)
	{
		if (node == null)
			$$$reportNull$$$0(10);
		if (diffPainter == null)
		{
			EditSet result = EditSet.EMPTY;
			if (result == null)
				$$$reportNull$$$0(11);
			return result;
		}

		EditSetBuilder documentBuilder = new EditSetBuilder();
		RepoPaths repository = node.getRepo();
		List<TextSegment> paneZero = new ArrayList<>();
		List<TextSegment> paneOne = new ArrayList<>();
		// Each side's badges are added only if that side is selectable for the repository. They
		// are also copied to a list so the text supplier below can replay them.
		if (diffPainter.isSelectable(repository, CompareSide.LEFT))
		{
			for (TextSegment docItem : diffPainter.getRefBadges(node, CompareSide.LEFT))
			{
				documentBuilder.add3(docItem.length(), docItem, ComparisonSide.LEFT);
				paneZero.add(docItem);
			}
		}

		if (diffPainter.isSelectable(repository, CompareSide.RIGHT))
		{
			for (TextSegment docItem : diffPainter.getRefBadges(node, CompareSide.RIGHT))
			{
				documentBuilder.add3(docItem.length(), docItem, ComparisonSide.RIGHT);
				paneOne.add(docItem);
			}
		}

		// The text form is "FILE: " plus the ref, then "@revision" when a source exists, then a
		// newline, with a LEFT or RIGHT separator line before each badge.
		EditSet result = documentBuilder.build(() ->
		{
			StringBuilder sb = new StringBuilder();
			sb.append("FILE: ");
			sb.append(node.getRef());
			ChangeRef source = node.getSource();
			if (source != null)
			{
				sb.append("@");
				sb.append(source.getRevision());
			}

			sb.append("\n");
			for (TextSegment docItem : paneZero)
			{
				sb.append("LEFT --------------\n");
				docItem.appendTo(sb);
			}

			for (TextSegment docItem : paneOne)
			{
				sb.append("RIGHT -------------\n");
				docItem.appendTo(sb);
			}

			return sb.toString();
		});
		if (result == null)
			$$$reportNull$$$0(12);
		return result;
	}

	@Override
	protected void addMenuItems(@NotNull DiffView pane, int line, @NotNull PaneMode mode, MenuBuilder contextMenu)
	{
		if (pane == null)
			$$$reportNull$$$0(13);
		if (mode == null)
			$$$reportNull$$$0(14);
		contextMenu.markSeparatorNeeded();
		ChangeStatusInfo node = getCurrentSelection();
		// Base menu items appear only for workspace nodes, but the separator request is made for
		// every node.
		if ((node != null) && (node.getKind() == FileLocation.WORKSPACE))
			super.addMenuItems(pane, line, mode, contextMenu);

		if (diffPainter == null)
			return;

		SourceSelection paneModel = getPaneModel();
		if (paneModel == null)
			return;

		ChangesLineModel lineModel = pane.getModel();
		Object docItem;
		// Unified mode reads the item from the merged line model; split modes read it from the
		// left or right side state.
		if (mode == PaneMode.unified)
		{
			docItem = lineModel.getValue(line);
		}
		else
		{
			ChangeLineSource paneSourceView = pane.getSideState(ComparisonSide.of(mode == PaneMode.left));
			docItem = paneSourceView.getValue(line);
		}

		ChangeDiffSource documentSource = (ChangeDiffSource)getBlockFor(pane);
		boolean isLeft;
		int revealLine;
		int offset;
		if (mode == PaneMode.unified)
		{
			SideChoice paneSourceEx = lineModel.getSide(line);
			isLeft = paneSourceEx == SideChoice.left;
			// A unified left line maps to its data index, while a right line uses the next line
			// index. The offset is the length of the line's text.
			revealLine = isLeft ? lineModel.toDataIndex(line) : lineModel.getNextLineIndex(line);
			offset = lineModel.getText(line).length();
		}
		else
		{
			isLeft = (mode == PaneMode.left);
			ChangeLineSource paneSourceView = pane.getSideState(ComparisonSide.of(mode == PaneMode.left));
			revealLine = paneSourceView.toDataIndex(line);
			offset = paneSourceView.getText(line).length();
		}

		if (diffPainter.isSelectable(paneModel.getSource(), isLeft ? CompareSide.LEFT : CompareSide.RIGHT))
		{
			// A plain line with no item offers a reveal at revealLine; a badge line offers the
			// badge-specific entries instead.
			if (docItem == null)
				diffPainter.paintRevelation(paneModel, documentSource.getSelection(), revealLine, offset, contextMenu, isLeft);

			if (docItem instanceof TextSegment)
				diffPainter.prepareRevelation(paneModel, (TextSegment)docItem, contextMenu);
		}
	}

	@Nullable
	ChangeStatusInfo getCurrentSelection()
	{
		return (ChangeStatusInfo) getCurrentNode();
	}

	protected boolean isIndexNode(@NotNull ChangeStatusInfo node)
	{
		if (node == null)
			$$$reportNull$$$0(15);
		// Index-mode nodes are the ones hasChanges reports as true.
		return (node.getMode() == ResetScope.index);
	}

	@Override
	protected void rebuild()
	{
	}

	public void install(LogWindowSelection selection, CaretStatusTracker tracker, CursorManager cursorManager)
	{
		setLinePainter(new ChangesPaintListener(this));

		selection.addListener(() ->
		{
			// Each stage returns early: on disposal, when both selections are null, or when the
			// view matches and the content is unchanged. A missing cache or a null proposal resets
			// the view. A proposal from another repository is ignored.
			if (isDisposed())
				return;

			ChangeStatusInfo proposed = selectionModel.getStatusInfo();
			ChangeStatusInfo current = getCurrentSelection();
			if ((proposed == null) && (current == null))
				return;

			if ((proposed != null) && (current != null) && isSameView(proposed, current) && !isCurrentContentChanged())
				return;

			RepositoryLog nodeCache = this.cacheHost.getNodeCache();
			if (nodeCache == null || proposed == null)
			{
				resetView();
				return;
			}

			RepoPaths repository = nodeCache.getRepository();
			if (!FilePath.isSameLocation(proposed.getRepo(), repository))
				return;

			ScrollTarget scroll;
			if (current == null)
			{
				// The first selection scrolls to the first change. Later selections choose an
				// anchor from whether the location stayed the same and from the mode and staged
				// state of both nodes.
				scroll = ScrollTarget.TO_FIRST_CHANGE;
			}
			else
			{
				boolean isSameKind = isSameLocation(proposed, current);
				scroll = chooseAnchorMode(isSameKind, current.getMode() != ResetScope.index, proposed.getMode() != ResetScope.index, current.isStaged(), proposed.isStaged());
				if (!isSameKind)
				{
					boolean sourceAvailable = (proposed.getSource() != null);

					// A location change reconfigures the view; the selection is cleared when the
					// new node has no source.
					configure(!sourceAvailable);
					if (!sourceAvailable)
						resetSelection();
				}
			}
			scrollTo(proposed, scroll);
		});

		// The cache listener, caret painter and layout are attached after the selection listener,
		// so install is meant to be called once per panel.
		selectionModel.addListener(new NodeCacheListener(this));
		setPainter(tracker.getCaretListener());
		registerLayout(cursorManager);
	}

	public void refreshDiff()
	{
		// Must run on the SWT thread; the document is rebuilt and the view refreshed only when it
		// differs.
		DisplayManager.checkSwtThread();
		ChangeStatusInfo node = getCurrentSelection();
		if (node != null)
		{
			EditSet anchor = buildDiffDocument(node);
			refreshIfChanged(anchor);
		}
	}

	public Action createToggle(boolean zoom)
	{
		return new DeferredToggle(this, zoom);
	}

	private @Nullable FileItem findNextChange(int offset)
	{
		List<FileItem> items = selectionModel.getVisibleFiles();
		FileItem selectedItem = selectionModel.getFocusedFile(false);
		// The result is the item offset steps from the focused one. For example, with 5 items,
		// focus at index 3 and offset +1 gives index 4, while +2 gives 5, which is out of range
		// and returns null. An unfocused list also returns null.
		int index = items.indexOf(selectedItem);
		if (index < 0)
			return null;

		index += offset;
		if (RangeUtils.isInRange(0L, index, items.size() - 1))
			return items.get(index);

		return null;
	}

	private Consumer selectRestoreAction(ChangeStatusInfo node)
	{
		// Only working-tree nodes get a revert handler for their ref; other modes run immediately.
		if (node.getMode() == ResetScope.wt)
		{
			return createRevertHandler(node.getRef());
		}
		return immediateRunner;
	}

	private void installNavigation(ChangeStatusInfo node)
	{
		ResetScope mode = node.getMode();
		// Find labels change only for working-tree and index modes; any other mode keeps the
		// previous labels.
		if (mode == ResetScope.wt)
			setFindState(new WorkTreeLabels(this));
		else if (mode == ResetScope.index)
			setFindState(new IndexLabels(this));
	}

	private boolean isSameLocation(ChangeStatusInfo first, ChangeStatusInfo second)
	{
		// Same repository location, ref and kind count as one location, even if the mode differs.
		return FilePath.isSameLocation(first.getRepo(), second.getRepo()) && Objects.equals(first.getRef(), second.getRef()) && Objects.equals(first.getKind(), second.getKind());
	}

	private boolean isSameView(ChangeStatusInfo first, ChangeStatusInfo second)
	{
		// Mode, display, origin and target must also match before a selection counts as the same
		// view and the reload is skipped.
		return isSameLocation(first, second) && Objects.equals(first.getMode(), second.getMode()) && Objects.equals(first.getDisplay(), second.getDisplay()) && Objects.equals(first.getOrigin(), second.getOrigin()) && Objects.equals(first.getTarget(), second.getTarget());
	}

	final @Nullable SourceSelection getPaneModel()
	{
		// Null is returned whenever the cache, its state or its repository is missing.
		RepositoryLog repository = cacheHost.getNodeCache();
		GraphSource driver = (repository != null) ? repository.getState() : null;
		return (driver != null) ? SourceSelection.fromProvider(driver.getRepository()) : null;
	}

	@Override
	protected @NotNull EditSet getDefaultAnchor(Object input)
	{
		return buildDiffDocument((ChangeStatusInfo)input);
	}

	@Override
	protected boolean hasChanges(@NotNull Object node)
	{
		return isIndexNode((ChangeStatusInfo)node);
	}

	@Override
	protected void applyInput(@NotNull Object node, @NotNull Object source)
	{
		applyNode((ChangeStatusInfo)node, (ChangeDiffSource)source);
	}

	@Override
	protected @NotNull CommitSource getSnapshotFor(@NotNull Object node)
	{
		return createSource((ChangeStatusInfo)node);
	}

	@Override
	protected @NotNull RepoPaths getDiffSource(@NotNull Object node)
	{
		return getRepositoryOf((ChangeStatusInfo)node);
	}

	@Override
	protected @NotNull FsPath getPathFor(@NotNull Object node)
	{
		return pathOf((ChangeStatusInfo)node);
	}

	@SuppressWarnings({"ConstantConditions", "RedundantSuppression"})
	private static void $$$reportNull$$$0(int index)
	{
		String format;
		switch (index)
		{
			case 2:
			case 4:
			case 6:
			case 11:
			case 12:
				format = "@NotNull method must not return null";
				break;
			default:
				format = "Argument %s for @NotNull parameter must not be null";
				break;
		}

		int length;
		switch (index)
		{
			case 2:
			case 4:
			case 6:
			case 11:
			case 12:
				length = 0;
				break;
			default:
				length = 1;
				break;
		}

		Object[] args = new Object[length];
		switch (index)
		{
			case 1:
				args[0] = "14";
				break;
			case 2:
			case 4:
			case 6:
			case 11:
			case 12:
				break;
			case 3:
			case 5:
			case 7:
			case 9:
			case 10:
			case 13:
			case 15:
				args[0] = "0";
				break;
			case 8:
				args[0] = "1";
				break;
			case 14:
				args[0] = "2";
				break;
			default:
				args[0] = "12";
				break;
		}

		String message = String.format(format, args);
		RuntimeException exception;
		switch (index)
		{
			case 2:
			case 4:
			case 6:
			case 11:
			case 12:
				exception = new IllegalStateException(message);
				break;
			default:
				exception = new IllegalArgumentException(message);
				break;
		}

		throw exception;
	}
}
