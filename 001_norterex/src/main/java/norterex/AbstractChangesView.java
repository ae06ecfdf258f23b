/*
 * Base class for a changes panel that shows a two-sided file comparison. It loads contents on a
 * serial background queue and writes edits through a separate file-writer queue. Selecting an
 * entry in applyKey records it as currentKey and queues a LoadComparisonTask. applySyntax queues a
 * ChangesViewRefreshTask against the loaded contents, and triggerSave hands a SaveFileTask to the
 * writer. Those tasks call back into the package-private fields and helpers here, such as
 * lastResult guarded by lock, changeManager, showError and refresh. Subclasses supply the diff
 * source, the snapshot and the change checks for a key.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.StringProperty;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractChangesView extends AbstractDiffView implements ChangedKeysListener {
	static final Logger2 LOG = Log.getLogger("norterex.changes");

	/**
	 * Read by chooseAnchorMode when the sameLength and hasCacheLeft flags disagree; the two
	 * properties below configure image detection.
	 */
	private static final BooleanProperty preservePositionProp = new PreservePositionProperty();
	static final BooleanProperty imageSupportProp = new ImageSupportProperty();
	private static final StringProperty imageExtensionsProp = new ImageExtensionsProperty();

	private final CompareExecutorContext context;
	private final TaskQueue fileWriter;
	/**
	 * Monitor guarding lastResult, which SaveFileTask reads and writes from the writer queue.
	 */
	final Object lock;
	private final ShellScope owner;
	private final SerialTaskQueue queue;
	@NotNull private final UsageStats prefs;
	final RepositoryClientFactory environmentFactory;
	final TextconvContentFactory changeManager;
	private final CursorManager listener;
	private final CompareContext registry;
	private final boolean hasSideWindow;

	ConflictBanner detailPanel;
	SubmoduleComparePanel blockModel;
	private Action gutterPainter;

	/**
	 * Last index produced by a save; it is replaced only under lock, and only when it is null or
	 * keyed the same as the new result.
	 */
	@Nullable KeyedIndex lastResult;
	/**
	 * Stays true until a revert is confirmed through RevertConfirmTask; resetRevertConfirm sets it
	 * back.
	 */
	boolean confirmRevert;
	private FsPath currentFile;
	/**
	 * Entry currently shown; applyKey compares it by reference, and showError uses it to drop
	 * reports about entries no longer shown.
	 */
	@Nullable Object currentKey;

	@NotNull
	protected abstract RepoPaths getDiffSource(@NotNull Object key);

	@NotNull
	protected abstract CommitSource getSnapshotFor(@NotNull Object key);

	protected abstract void applyInput(@NotNull Object selected, @NotNull Object model);

	protected abstract boolean isVisibleChange(TaskContext change);

	protected abstract boolean hasChanges(@NotNull Object key);

	protected abstract void rebuild();

	/**
	 * Reports a change if the name or key reference differs by identity, or if exactly one side
	 * has a mode, or if either mode id (getId(true) or getId(false)) differs. Two null modes with
	 * identical refs count as unchanged.
	 */
	protected static boolean isDifferent(@NotNull DetailedEntry before, @NotNull DetailedEntry after) {
		if (before.getNameRef() != after.getNameRef()) {
			return true;
		}
		if (before.getKeyRef() != after.getKeyRef()) {
			return true;
		}
		IndexNode beforeMode = before.getMode();
		IndexNode afterMode = after.getMode();
		if (beforeMode == null || afterMode == null) {
			return beforeMode != afterMode;
		}
		return !Objects.equals(beforeMode.getId(true), afterMode.getId(true))
				|| !Objects.equals(beforeMode.getId(false), afterMode.getId(false));
	}

	/**
	 * Picks how to scroll after a reload. A cached right side without overall cache always goes to
	 * the first change. Otherwise, with preservePosition on, equal sameLength and hasCacheLeft
	 * keep the position: for example true, false, false gives PRESERVE. When those two flags
	 * differ, the property decides between mapping the position across sides and going to the
	 * first change.
	 */
	protected static ScrollTarget chooseAnchorMode(
			boolean preservePosition,
			boolean sameLength,
			boolean hasCacheLeft,
			boolean hasCacheRight,
			boolean hasCache) {
		if (hasCacheRight && !hasCache) {
			return ScrollTarget.TO_FIRST_CHANGE;
		}
		if (preservePosition && sameLength == hasCacheLeft) {
			return ScrollTarget.PRESERVE;
		} else if (preservePosition && preservePositionProp.getValueSynchronized()) {
			return hasCacheLeft ? ScrollTarget.PRESERVE_RIGHT_FROM_LEFT : ScrollTarget.PRESERVE_LEFT_FROM_RIGHT;
		} else {
			return ScrollTarget.TO_FIRST_CHANGE;
		}
	}

	protected AbstractChangesView(
			ComparePreferences settings,
			RepositoryClientFactory environmentFactory,
			DocumentFactory documentFactory,
			CompareExecutorContext context,
			TaskQueue fileWriter,
			ShellScope owner,
			FontProvider fontProvider,
			@NotNull UsageStats prefs,
			Preferences model,
			CompareContext registry,
			boolean hasSideWindow,
			CursorManager listener) {
		super(context, fontProvider, settings, model);
		this.lock = new Object();
		this.confirmRevert = true;
		this.context = context;
		this.fileWriter = fileWriter;
		this.environmentFactory = environmentFactory;
		this.owner = owner;

		// Background loads and syntax refreshes run one at a time on this queue, which is built on
		// the context's executor.
		final SerialTaskQueue worker = new SerialTaskQueue(context.getExecutor(), 5);
		this.queue = worker;

		this.prefs = prefs;
		this.registry = registry;
		this.hasSideWindow = hasSideWindow;
		// The content factory becomes this view's model, so clearComparison and release, which
		// both clear it, also empty what the view shows.
		this.changeManager = new TextconvContentFactory(getPanels(), documentFactory, getSettings(), ActivationMode.ACTIVE);
		this.listener = listener;
		this.setModel(changeManager);
	}

	@Override
	public void event(@NotNull Set set) {
		// Any change to the set of changed keys reschedules a refresh; the set itself is not
		// inspected.
		scheduleRefresh();
	}

	@Override
	protected Control buildViewContents(DiffColorScheme colorScheme, Composite parent) {
		super.buildViewContents(colorScheme, parent);
		Composite holder = getContainer();

		// blockModel is null until buildViewContents has run, and scrollTo and applyPair call it
		// without a null check.
		blockModel = new SubmoduleComparePanel(registry, colorScheme, holder, listener);
		return holder;
	}

	@Override
	protected void attachListeners(PanelSwitcher panels) {
		super.attachListeners(panels);

		if (hasSideWindow) {
			// Without a side window, detailPanel stays null, and resetView, showMessage and
			// setDiffListener then skip it.
			detailPanel = (ConflictBanner) panels.addItem(new ConflictBanner());
		}
	}

	@Override
	protected final void triggerSave(DiffView view, @NotNull ComparisonSide side) {
		LOG.debug("Triggering save of " + view);
		// The lookup is prepared on the calling thread before the write is queued, so it reflects
		// the view at the moment of saving.
		KeyLookup lookup = changeManager.prepareSave(view, side);
		fileWriter.submit(new SaveFileTask(this, lookup, side, view));
	}

	@Override
	public void resetView() {
		super.resetView();

		if (detailPanel != null) {
			detailPanel.setConflict((TreeEntryInfo) null, (String) null);
		}
	}

	@Override
	protected void clearComparison() {
		changeManager.clear();
		// currentKey is cleared after the refresh, so the next applyKey treats any key as a
		// change.
		refresh();
		currentKey = null;
	}

	@Override
	protected void scrollTo(ScrollTarget target, boolean flag) {
		super.scrollTo(target, flag);

		blockModel.refresh();
	}

	@Override
	protected void applyKey(@NotNull Object selected, @NotNull ScrollTarget flags,
			@NotNull Language model, boolean changed) {
		RepoPaths source = getDiffSource(selected);

		// Compared by identity, not equals: a new but equal key object still counts as changed.
		boolean keyChanged = currentKey != selected;
		currentKey = selected;

		final Path rootPath = source.getRootPath();
		queue.submit(new LoadComparisonTask(
				this,
				rootPath,
				queue,
				selected,
				source,
				changed,
				model,
				keyChanged,
				flags
		));
	}

	@Override
	protected void applySyntax(@NotNull Language mode) {
		SettingsKey blob = changeManager.getContents();
		// Nothing is loaded yet, so there is nothing to re-highlight.
		if (blob == null) {
			return;
		}

		// Expects the loaded request to be a RevisionKey; the root path of its location is handed
		// to the refresh task.
		RepoPaths key = ((RevisionKey) blob.getRequest()).getChangedEvent().getLocation();
		final Path root = key.getRootPath();
		queue.submit(new ChangesViewRefreshTask(this, root, queue, mode));
	}

	@Override
	protected boolean isEditingEnabled() {
		return true;
	}

	@Override
	protected void addMenuItems(@NotNull DiffView kv, int count, @NotNull PaneMode fc, MenuBuilder panel) {
		super.addMenuItems(kv, count, fc, panel);
		if (gutterPainter != null) {
			panel.add(gutterPainter);
		}
	}

	@Override
	public void release() {
		super.release();
		changeManager.clear();
	}

	@NotNull
	protected EditSet getDefaultAnchor(@NotNull Object changePos) {
		return EditSet.EMPTY;
	}

	@Nullable
	public Integer getVisibleLine(TaskContext change) {
		// Null when the view is hidden or the subclass rejects the change; otherwise the nearest
		// change line.
		if (!getContainer().isVisible()) {
			return null;
		} else if (!isVisibleChange(change)) {
			return null;
		} else {
			return findNearestChange();
		}
	}

	protected final void refreshIfChanged(@NotNull EditSet revisionState) {
		// Refreshes only when the selection actually changed; runWithSide gets no side here.
		if (!changeManager.setSelection(revisionState)) {
			return;
		}
		runWithSide(this::refresh, null);
	}

	protected final CommitSource getBlockFor(@NotNull DiffView kv) {
		return changeManager.getContentData(kv);
	}

	@NotNull
	protected Consumer createRevertHandler(FsPath file) {
		// The handler runs the revert directly or asks first; confirming clears confirmRevert, so
		// later reverts skip the question until resetRevertConfirm is called.
		return (Consumer<Runnable>) runnable -> {
			if (!confirmRevert) {
				runnable.run();
			} else {
				(new OptionDialog(
					"sgLocalChangesFormTakeBlockListenerRevertWorkingTreeFile",
					"Revert Working Tree File",
					"Do you really want to revert changes in the working tree file?",
					"You are about to apply lines from the Index to the working tree file '" +
							PathConverter.toRelativePath(file)
							+ "'. The modifications will be saved immediately.",
					"Revert",
					false,
					owner)).show(new RevertConfirmTask(this, runnable));
			}
		};
	}

	protected void resetRevertConfirm() {
		confirmRevert = true;
	}

	public void setDiffListener(ActionRegistry actions) {
		if (detailPanel != null) {
			detailPanel.createButtons(actions);
		}
	}

	public void setGutterPainter(Action paint2) {
		gutterPainter = paint2;
	}

	@Nullable
	public ComparePair getState() {
		// Null when nothing is loaded; the flag after the side states is true only when a node is
		// selected and the subclass reports changes for it.
		if (!hasContent()) {
			return null;
		}

		Object selected = getCurrentNode();
		boolean e = selected != null && hasChanges(selected );
		return new ComparePair(
				getSideState(ComparisonSide.LEFT),
				getSideState(ComparisonSide.RIGHT),
				e,
				!isReadOnly());
	}

	/**
	 * Reports a failed operation on the entry with the given source key; nothing is shown when
	 * another entry is shown by now.
	 */
	void showError(@NotNull String message, @NotNull Object key) {
		// Compares the shown entry's snapshot key with the key passed in by the failed task; when
		// no entry is shown, the dialog is suppressed as well.
		if (currentKey == null || !Objects.equals(getSnapshotFor(currentKey).getKey(), key)) {
			return;
		}
		MessageDialogs.showError("sgChangesViewOperationFailed", "Changes", message, null, false, owner);
	}

	void showMessage(@Nullable TreeEntryInfo ref, @Nullable String text) {
		if (detailPanel != null) {
			if (ref != null) {
				// Flags are reset only when a conflict entry is shown, not when the message is
				// cleared with a null ref.
				resetFlags();
			}
			detailPanel.setConflict(ref, text);
		}
	}

	void updateSyntax(Object selected ) {
		FsPath file = getPathFor(selected );
		// Usage is recorded once per file switch; loading the same file again adds nothing.
		if (!Objects.equals(file, currentFile)) {
			currentFile =  file;

			Language syntax = context.getFilePatterns().findLanguage(file.getName());
			// A file with no detected language is counted under a fixed placeholder id, and the id
			// is lowercased with the default locale.
			String typeId = syntax != Language.None ? syntax.getLabel() : "<unknown>";
			prefs.recordInvocation("changesview.syntax." + typeId.toLowerCase());
		}
	}

	void applyPair(SnapshotPair pair) {
		// The text comparison is cleared before switching to the block panel, so no old text
		// content stays in the model behind it.
		clearComparison();
		blockModel.update(pair);
		switchView(blockModel.getControl());
		refresh();
	}

	@Nullable
	private static ImagePair loadSides(@NotNull FsPath file, @NotNull FileSourcePair pair)
			throws IOException {
		// Names that are not images skip reading entirely; when neither side can be read, the
		// result is null as well.
		if (!isImageFile(file.getName())) {
			return null;
		}

		ImageContent before = readSide(pair.leftView);
		ImageContent after = readSide(pair.rightView);

		if (before == null && after == null) {
			return null;
		} else {
			return new ImagePair(before, after, file);
		}
	}

	private static boolean isImageFile(String fileName) {
		String extension = FileNames.getExtension(fileName.toLowerCase(Locale.ROOT));
		if (extension == null) {
			return false;
		}

		// Entries must be separated by exactly a comma and a space, as in the property's default.
		// An extension matches only when spelled identically, and the file name is lowercased
		// first.
		String extList = imageExtensionsProp.getNonNullValue();
		String[] exts = extList.split(", ");
		for (String e : exts) {
			if (extension.equals(e)) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	private static ImageContent readSide(@Nullable InputStreamSource source) throws IOException {
		// A missing side yields no image rather than an error.
		if (source == null) {
			return null;
		}
		return (ImageContent) source.consumeWith(ImageContent::fromStream);
	}
}
