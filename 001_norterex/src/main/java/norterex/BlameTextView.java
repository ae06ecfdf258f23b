/*
 * Shows per-line blame beside a text editor: each row is an ItemRef holding its position and a
 * TreeItemState, and a canvas draws the blame data next to the text. updateFromModel is the entry
 * point, and it compares the model's objects by reference with those seen last to choose a full
 * reload, an in-place swap of line states, or a repaint. Selection flows both ways through
 * BranchSelectionModel: highlighted canvas rows publish their BlameEntry set, and model changes
 * highlight matching lines. Layout state is cached per path, and the tooltip and menus read the
 * same line items.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameTextView extends EditorPanelBase {

    private static final Logger2 log = Log.getLogger("deepgit.blame");
    /**
     * Read once when the class loads; when false, fillTooltip writes nothing at all.
     */
    private static final boolean tooltipEnabled = SystemProperties.getBoolean("blame.tooltipEnabled", true);
    private static final int maxToolTipWidth = SystemProperties.getInt("blame.maxToolTipWidth", 10, 1000, 400);
    private final BranchSelectionModel selectionModel;
    private final EntryTreeRenderer dataSource;
    private final RowColorProvider rowRenderer;
    final ColorPalette dataModel;
    /**
     * Layout saved per path when updateFromModel leaves a path, and removed when a later reload
     * finds the blame file's model root.
     */
    private final Map<CheckoutParams, LayoutCell> menuCache = new HashMap<>();
    private final Tooltip tooltip;
    /**
     * One ItemRef per blame line, rebuilt by reload; its order matches the row indexes used by the
     * editor and canvas.
     */
    private List<ItemRef> lines = new ArrayList<>();
    AbstractRowTable canvas;
    /**
     * This field and the next three hold what the last updateFromModel call saw, and are compared
     * by identity to decide what to refresh.
     */
    @Nullable private CheckoutParams currentPath;
    @Nullable private List<?> previousLines;
    @Nullable private List<TreeItemState> previousHistory;
    @Nullable private BlameData previousBlame;
    /**
     * Version of the last seen BlameData, or 0 when there was none; a change with otherwise
     * identical references only repaints.
     */
    private long dataVersion;

    /**
     * Creates a new blame view.
     */
    public static BlameTextView create(Composite parent, ColorPalette dataModel, BranchSelectionModel selectionModel, DateFormatFactory formats, CompareColorScheme currentColors) {
        return new BlameTextView(parent, dataModel, selectionModel, formats, currentColors);
    }

    /**
     * Collects the distinct non-null BlameEntry of each line's state, skipping lines without one,
     * so three lines from the same entry give a one-element set. A null collection throws
     * IllegalArgumentException through failNotNull.
     */
    @NotNull
    public static Set<BlameEntry> collectBlames(@NotNull Collection<ItemRef> collection) {
        if (collection == null) {
            failNotNull(0);
        }
        Set<BlameEntry> set = new HashSet<>();
        for (ItemRef item : collection) {
            BlameEntry entry = item.getRef().getRepository();
            if (entry != null) {
                set.add(entry);
            }
        }

        if (set == null) {
            failNotNull(1);
        }
        return set;
    }

    private BlameTextView(Composite parent, ColorPalette dataModel, BranchSelectionModel selectionModel, DateFormatFactory formats, CompareColorScheme currentColors) {
        super(parent.getDisplay());
        this.selectionModel = selectionModel;
        dataSource = new EntryTreeRenderer(parent, dataModel);
        this.dataModel = dataModel;
        rowRenderer = new RowColorProvider(this, dataSource);
        // The tooltip and listeners below use canvas, which createPanel assigns, so it has to be
        // set by the time they are created.
        initView(parent, dataSource, currentColors);

        LineTextEditor view = getView();
        StripeBar stripeBar = Assertions.requireNotNull(view.getSideControl());
        // Clicking a change stripe scrolls its line into view and focuses the editor; the stripe's
        // item is cast to ItemRef.
        stripeBar.addChangeStripeListener(changed -> {
            ItemRef item = (ItemRef) changed;
            view.revealItem(item, true);
            view.focus();
        });

        tooltip = new Tooltip(canvas, maxToolTipWidth);
        // Maps the pointer's y position to a row; a position with no line index or a row without
        // an item leaves the tooltip empty.
        tooltip.setProvider((point, content) -> {
            Integer index = view.getLineIndexAt(point.y);
            if (index == null) {
                return;
            }
            ItemRef item = (ItemRef) view.getRow(index);
            if (item == null) {
                return;
            }
            fillTooltip(item, content, formats);
        });
        tooltip.setDelay(10000);

        // Mirrors the outside selection into the canvas: each line whose BlameEntry is in the
        // selected set is highlighted, and a null selection clears highlighting by passing an
        // empty list.
        selectionModel.addListener(event -> {
            BranchSelectionState selection = selectionModel.getSelected();
            List<ItemRef> list = new ArrayList<>();
            if (selection != null) {
                Set<?> branches = selection.getBranches();
                for (ItemRef item : lines) {
                    if (branches.contains(item.getRef().getRepository())) {
                        list.add(item);
                    }
                }
            }
            canvas.setSelectedItems(list);
        });
    }

    /**
     * Builds the canvas and makes every canvas change publish the highlighted lines as a
     * selection; an empty highlight publishes null through createSelection.
     */
    @Override
    @NotNull
    protected ListCanvas createPanel(@NotNull Composite composite, @NotNull LineTextEditor view) {
        if (composite == null) {
            failNotNull(2);
        }
        if (view == null) {
            failNotNull(3);
        }
        canvas = new HostingTreeNode(this, composite, view);
        canvas.addChangeListener(event -> selectionModel.setSelected(createSelection(getSelectedCommits())));
        AbstractRowTable canvasRef = canvas;
        if (canvasRef == null) {
            failNotNull(4);
        }

        return canvasRef;
    }

    /**
     * A line counts as selectable when its state already carries a selection or reports itself
     * selectable; isAcceptable delegates here.
     */
    protected boolean isSelectable(@NotNull ItemRef line) {
        if (line == null) {
            failNotNull(5);
        }
        TreeItemState state = line.getRef();
        return (state.getSelection() != null) || state.isSelectable();
    }

    /**
     * Light refresh used by setShowDetails, updateLines and data-version changes: recolors,
     * reapplies highlights to the current lines and notifies listeners, without touching the text.
     */
    @Override
    public void onReady() {
        LineTextEditor view = getView();
        view.updateColors();
        view.setHighlights(lines, rowRenderer);
        fireChanged();
    }

    /**
     * Only registers the listener on the canvas; no style is changed here.
     */
    public void setTextStyle(final HyperlinkListener listener) {
        canvas.addHyperlinkListener(listener);
    }

    /**
     * A null contributor leaves the canvas without a menu; otherwise each call creates a new Menu,
     * installs it and attaches a BlameMenuListener.
     */
    public void attachContextMenu(ChangeItemMenuContributor menuContributor) {
        if (menuContributor == null) {
            return;
        }

        final Menu menu = new Menu(canvas);
        canvas.setMenu(menu);
        menu.addMenuListener(new BlameMenuListener(this, menu, menuContributor));
    }

    public void attachRowMenu(ChangeItemMenuContributor menuContributor) {
        LineTextEditor view = getView();
        // Selection support is installed even when no contributor is given.
        view.installSelectionSupport(RowSelectionSupport.create(view));

        if (menuContributor == null) {
            return;
        }
        view.addMenuItemProvider((row, index, cell) -> {
            List<ItemRef> list;
            Point point = view.getLines().getSelection();
            if (point.x == point.y) {
                list = new ArrayList<>(1);
                ItemRef rowItem = (ItemRef) view.getRow(row);
                if (rowItem != null) {
                    list.add(rowItem);
                }
            } else {
                int startIndex = view.getLines().getLineAtOffset(point.x);
                int endIndex = view.getLines().getLineAtOffset(point.y);
                list = new ArrayList<>(endIndex - startIndex + 1);
                for (int i = startIndex; i <= endIndex; i++) {
                    ItemRef item = (ItemRef) view.getRow(i);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }

            if (list.isEmpty()) {
                return;
            }
            menuContributor.fillMenu(cell, list);
        });
    }

    /**
     * Passes false when enabled and null otherwise, then refreshes the margin and reapplies the
     * highlights.
     */
    public void setLineSelectionEnabled(boolean enabled) {
        canvas.setShowLineNumbers(enabled ? false : null);
        LineTextEditor view = getView();
        view.refreshMargin();
        view.setHighlights(lines, rowRenderer);
    }

    /**
     * Updates the blame view from the given model.
     */
    public void updateFromModel(BlameModel model) {

        // Saves the layout of the path now shown before switching; skipped while the view is not
        // ready or no path is shown.
        if (isReady() && currentPath != null) {
            LayoutCell spec = getSpec();
            menuCache.put(currentPath, spec);
        }

        List<?> modelLines = model.getRevisionList();
        BlameNode root = model.getBlameFile();
        List<TreeItemState> history = model.getBlameLines();
        BlameData modelBlame = model.getBlameStats();
        Integer selectedIndex = model.getLineSelection().getIndex();

        // Three exclusive cases: a different path or revision-list object reloads everything;
        // otherwise a different history or blame object swaps line states in place; otherwise a
        // changed data version only repaints. Identity is compared, so a new list with equal
        // content still counts as changed.
        if (!Objects.equals(model.getLineSelection().getPath(), currentPath) || modelLines != previousLines) {
            // lines changed
            log.info("Updating blame view from model (lines changed)");
            // If any of the three inputs is missing, the view is emptied and made read-only, and
            // previousLines is cleared.
            if (modelLines != null && history != null && modelBlame != null) {
                boolean wasReady = isReady();
                setEditable(true);
                reload(modelLines, history, modelBlame);
                // attempt to restore cell state from cache
                if (root != null) {
                    // The cached layout is removed whenever it is found, but the caret is restored
                    // from it only when the model requests no particular line.
                    LayoutCell spec = menuCache.remove(root.getModelRoot());
                    if (selectedIndex == null && spec != null) {
                        restoreCaret(spec, true);
                    }
                }
                // Focus is restored only on the load that makes the view ready for the first time.
                if (!wasReady && getView().hasFocusControl()) {
                    WidgetUtils.restoreFocus(getView().getTextWidget());
                }
                currentPath = model.getLineSelection().getPath();
                previousLines = modelLines;
            } else {
                setEditable(false);
                reload(new ArrayList<>(), new ArrayList<>(), BlameData.empty());
                previousLines = null;
            }
        } else if (previousHistory != history || previousBlame != modelBlame) {
            // datas changed
            log.info("Updating blame view from model (datas changed)");
            // In this case both history and blame have to be non-null; requireNotNull enforces
            // that.
            updateLines(Assertions.requireNotNull(history),
                Assertions.requireNotNull(modelBlame));
        } else if (modelBlame != null && dataVersion != modelBlame.getVersion()) {
            log.info("Updating blame view from model (data version changed)");
            onReady();
        }

        // Applied after any reload so the index refers to the new rows; skipped when that index is
        // already selected.
        if (selectedIndex != null && selectedIndex != getSelectedIndex()) {
            selectItem(selectedIndex);
        }

        // Recorded on every call, whichever case ran, so the next call compares against this
        // model.
        previousHistory = history;
        previousBlame = modelBlame;
        dataVersion = (modelBlame != null ? modelBlame.getVersion() : 0);
    }

    /**
     * The flag is read by the renderer, so a repaint through onReady is enough to show or hide the
     * details.
     */
    public void setShowDetails(boolean showDetails) {
        dataSource.changeMarked = showDetails;
        onReady();
    }

    @Nullable
    public List<ItemRef> getSelectedLines() {
        LineTextEditor view = getView();
        Point point = view.getLines().getSelection();
        int startIndex = view.getLines().getLineAtOffset(point.x);
        int endIndex = view.getLines().getLineAtOffset(point.y);
        List<ItemRef> list = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            ItemRef item = (ItemRef) view.getRow(i);
            if (item == null) {
                return null;
            }
            list.add(item);
        }
        return list;
    }

    private Set<ItemRef> getSelectedCommits() {
        return canvas.getHighlightedItems();
    }

    /**
     * Replaces lines with new ItemRefs numbered 0 to n-1, one per state. lines is rebuilt first
     * because setContent and setHighlights use the new list; the canvas then gets the states and
     * blame, and listeners are notified last.
     */
    private void reload(List<?> list, List<TreeItemState> itemStates, BlameData blame) {
        lines = new ArrayList<>();
        for (int i = 0; i < itemStates.size(); i++) {
            TreeItemState state = itemStates.get(i);
            ItemRef item = new ItemRef(i);
            item.setRef(state);
            lines.add(item);
        }

        LineTextEditor view = getView();
        setContent(list, lines);
        canvas.setData((List) itemStates, blame);
        view.refreshMargin();
        view.setHighlights(lines, rowRenderer);
        fireChanged();
    }

    /**
     * Keeps the existing ItemRef objects and swaps only their states, so the list must have
     * exactly as many entries as the view has items. Otherwise it throws LocalizedException with
     * new size, lines size and item count joined by semicolons, e.g. "12;10;10".
     */
    private void updateLines(@NotNull List<TreeItemState> list, @NotNull BlameData blame) {
        if (list == null) {
            failNotNull(6);
        }
        if (blame == null) {
            failNotNull(7);
        }

        int itemCount = getItemCount();
        if (list.size() != itemCount) {
            throw new LocalizedException(list.size() + ";" + lines.size() + ";" + itemCount);
        }
        for (int i = 0; i < itemCount; i++) {
            ItemRef item = (ItemRef) getItem(i);
            item.setRef(list.get(i));
        }
        canvas.setData((List) list, blame);
        onReady();
        getView().setHighlights(lines, rowRenderer);
        fireChanged();
    }

    /**
     * Writes nothing unless tooltips are enabled and the line's entry has both a current and an
     * originating commit. The first paragraph shows the originating commit's short id in bold,
     * then its date and author when they exist; setIndex(2) follows each paragraph.
     */
    private void fillTooltip(ItemRef line, StyledTextSink sink, DateFormatFactory formats) {
        DateFormat format = formats.getDefaultFileName().getDateFormat();
        TreeItemState state = line.getRef();
        BlameEntry entry = (state != null) ? state.getRepository() : null;
        RepositoryRef currentRef = (entry != null) ? entry.getCommit() : null;
        RepositoryRef originRef = (entry != null) ? entry.getOriginatingCommit() : null;

        if ((currentRef != null) && (originRef != null) && tooltipEnabled) {
            Commit2 commit = originRef.getOwner();
            sink.setBold(true);
            sink.getLogger(ObjectIds.toShortString(commit.getId()));
            sink.setBold(false);
            Date date = commit.getAuthorDate();
            if (date != null) {
                sink.getLogger(" - ");
                sink.getLogger(format.format(date));
            }
            String authorName = Commit2.authorNameOf(commit);
            if (authorName != null) {
                sink.getLogger(" - ");
                sink.getLogger(authorName);
            }
            sink.setIndex(2);

            RepositoryRef scope = line.getRef().getScope();
            CheckoutParams refPath = currentRef.getKey();
            CheckoutParams entryPath = entry.getBlockKey();
            // A file path paragraph, relative via PathConverter, appears only when the entry's
            // path differs from the path of the line's scope.
            if ((entryPath != null) && !Objects.equals(entryPath.getPath(), scope.getKey().getPath())) {
                sink.getLogger("File path: ");
                sink.setBold(true);
                sink.getLogger(PathConverter.toRelativePath(entryPath.getPath()));
                sink.setBold(false);
                sink.setIndex(2);
            }

            // When the current ref's key differs from the entry's block key, the line is marked
            // (M) with the owner commit of the current ref: short id, date and author.
            if (!Objects.equals(refPath, entryPath)) {
                Commit2 mergeCommit = currentRef.getOwner();
                sink.setBold(true);
                sink.getLogger("(M)");
                sink.setBold(false);
                sink.getLogger(" merged through ");
                sink.setBold(true);
                sink.getLogger(ObjectIds.toShortString(mergeCommit.getId()));
                sink.setBold(false);
                Date mergeDate = mergeCommit.getAuthorDate();
                if (mergeDate != null) {
                    sink.getLogger(" - ");
                    sink.getLogger(format.format(mergeDate));
                }
                String mergeName = Commit2.authorNameOf(mergeCommit);
                if (mergeName != null) {
                    sink.getLogger(" - ");
                    sink.getLogger(mergeName);
                }
                sink.setIndex(2);
            }

            // The (~) and (+) markers each need the primary predecessor to have a commit, and a
            // line may get both when it is rewritten and its state is expanded.
            if (entry.isRewritten()) {
                BlameEntry predecessor = entry.getPrimaryPreviousFromNode();
                RepositoryRef olderRef = (predecessor != null) ? predecessor.getCommit() : null;
                if (olderRef != null) {
                    sink.setBold(true);
                    sink.getLogger("(~)");
                    sink.setBold(false);
                    sink.getLogger(" line replaces an older line at " + ObjectIds.toShortString(olderRef.getKey().getCommitId()) + ".");
                    sink.setIndex(2);
                }
            }

            if (state.isExpanded()) {
                BlameEntry predecessor = entry.getPrimaryPreviousFromNode();
                RepositoryRef olderRef = (predecessor != null) ? predecessor.getCommit() : null;
                if (olderRef != null) {
                    sink.setBold(true);
                    sink.getLogger("(+)");
                    sink.setBold(false);
                    sink.getLogger(" line has been added (and is not replacing another line)");
                    sink.setIndex(2);
                }
            }

            // The message is shortened and trimmed first, so a blank message adds nothing;
            // newlines are normalized before writing.
            String normalizedMessage = StringUtils.trimToNull(CommitMessageUtils.shortenToMediumLimit(commit.getMessage()));
            if (normalizedMessage != null) {
                normalizedMessage = StringUtils.normalizeNewlines(normalizedMessage);
                sink.getLogger(normalizedMessage);
            }
        }
    }

    /**
     * Returns null for a null or empty set, so the model is told there is no selection rather than
     * an empty one.
     */
    @Nullable
    private static BranchSelectionState createSelection(Set<ItemRef> set) {
        if (set == null || set.isEmpty()) {
            return null;
        }
        Set<BlameEntry> blames = collectBlames(set);
        return BranchSelectionState.create(blames);
    }

    @Override
    protected boolean isAcceptable(@NotNull Object o) {
        return isSelectable((ItemRef) o);
    }

    private static void failNotNull(int i) {
        String format;
        switch (i) {
            case 1:
            case 4:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argCount;
        switch (i) {
            case 1:
            case 4:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }
        Object[] args = new Object[argCount];
        switch (i) {
            case 1:
            case 4:
                break;
            case 3:
            case 7:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
                break;
        }
        String message = String.format(format, args);
        RuntimeException exception;
        switch (i) {
            case 1:
            case 4:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }
        throw exception;
    }
}
