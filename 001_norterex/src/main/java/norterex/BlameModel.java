/*
 * Holds the state behind a blame display: the options that shape a blame computation, the file
 * position being blamed, the computed blame rows and line texts, the commit file list, and the
 * origin candidates matched for the selected line. Most setters return early when the value is
 * unchanged. Otherwise they update fields, often re-key positions through refreshFileState or
 * rebuild derived state, and then publish "model-changed" with one or more mutation names through
 * the EventRouter. Results computed elsewhere arrive through applyBlameData, setLinesMatch,
 * setOriginData and setOriginMatch. From these the model derives row lists, the line selection and
 * the markings on origin lines. Most mutators first call flushUiTasks, and runOrDispatch runs work
 * directly when no display has started.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameModel {

	/**
	 * Every logMessage call goes through this logger at info level and appends the current
	 * suspendDepth.
	 */
	private static final Logger2 LOG = Log.getLogger("deepgit.model");
	// time budget (in milliseconds) for the inline-change detection of the origin contents
	private static final int timeoutMillis = new InnerlineChangeDurationProp().getValue();

	private final SessionRegistry blameSource;
	private final EventRouter events;
	private final DateFormatFactory options;

	/**
	 * Holds the object that ComparePreferences.wrapInEditor returns as the second element of its
	 * pair, not necessarily the preferences passed to the constructor. The ignore-whitespace
	 * option is stored here rather than in a field of its own.
	 */
	@NotNull private final ComparePreferences diffOptions;

	private @Nullable Charset charset;
	private boolean followRenames;
	private ParentMode copyMode;
	private boolean extendLineToBlock;
	private boolean optimizeCreationOrigins;
	/**
	 * Starts as TagGroupingConfig.EMPTY. It is replaced by setBlameAlgorithm and by every
	 * applyBlameData call, which adopts the algorithm the data was computed with.
	 */
	private @NotNull TagGroupingConfig blameAlgorithm = TagGroupingConfig.EMPTY;
	private BlameViewKind view = BlameViewKind.blame;
	private boolean preferSimpleBlamePerspective = true;
	private boolean logVisible;
	private boolean lineHistoryVisible;
	/**
	 * Incremented only when setBlameTarget accepts a new position with copyState set, at the same
	 * moment the registry's sessions are cleared.
	 */
	private int blameGeneration;
	private AnchoredRef blameTarget;
	/**
	 * Combines the commit, the file revision, the selected line index and a BlameKey built from
	 * the current options. refreshFileState swaps the key, and setLineSelection swaps the index.
	 */
	private CommitKey blamePosition = new CommitKey(null, null, null, null);
	/**
	 * Increases on each accepted setBlameTarget call and on each option change that re-keys
	 * positions.
	 */
	private int changeCount;
	/**
	 * Holds the index from the latest applyBlameData call. The log target follows the data only
	 * when a higher index arrives.
	 */
	private int revisionIndex;
	private Sha1Digest fileContents;

	/**
	 * Target of the most recently applied blame data. It is null after a full reset or while
	 * compare contents stand in for blame data.
	 */
	private @Nullable AnchoredRef loadedTarget;
	/**
	 * Position of the loaded blame data plus the selected row index. Origin markings are applied
	 * only while this equals matchPosition.
	 */
	private CommitKey lineSelection = new CommitKey(null, null, null, null);
	private @Nullable BlameBuilder blameData;
	private @Nullable BlameNode blameFile;
	/**
	 * Decoded texts of the blamed revision without the empty text after the final line break. It
	 * can also be the after-lines of the compare contents when those stand in for blame data.
	 */
	private @Nullable List revisionList;
	private @Nullable List blameLines;
	private @Nullable BlameData blameStats;
	private @Nullable RevisionDiffResult originResult;
	private @NotNull RefProvider blameFilter = RefProvider.EMPTY;

	private BlameTarget logTarget = new BlameTarget(null, null, null);
	private @Nullable List lineTexts;
	private @Nullable List lineDetails;

	private BlameTarget commitTarget = new BlameTarget(null, null, null);
	private @Nullable List commitFiles;
	private @Nullable FileDiff commitFile;
	/**
	 * Position that the current setLinesMatch results belong to. resetOriginState copies its
	 * commit and key into comparePosition.
	 */
	private CommitKey matchPosition = new CommitKey(null, null, null, null);
	/**
	 * Derived in resetOriginState from the chosen candidate or candidate file. Any other origin
	 * change sets it back to an empty key.
	 */
	private CommitKey comparePosition = new CommitKey(null, null, null, null);
	private @Nullable CheckoutParams matchCommit;
	private @Nullable List originCandidates;
	private @Nullable CommitItem originCandidate;
	private @Nullable BlameLineOrigin originMatch;
	private @Nullable List originCandidateFiles;
	private @Nullable FileDiff originCandidateFile;
	private @Nullable FileDiff originDiffFile;
	private @Nullable ChangeHunks originLineMatch;
	private @Nullable CheckoutParams originBeforeRevision;
	private @Nullable CheckoutParams originAfterRevision;
	private @Nullable ConfidenceLevel originPriority;
	private @Nullable RowLayout linesMatch;
	/**
	 * -1 means no origin calculation is in progress. reportProgress sets other values, and
	 * setLinesMatch and a full blame reset restore -1.
	 */
	private int originProgress = -1;
	private CommitKey originPosition = new CommitKey(null, null, null, null);
	/**
	 * With candidate, the origin comes from the selected candidate's file content. With any other
	 * mode, it comes from the selected candidate file diff. setViewKind forces candidate again
	 * when leaving the origins view.
	 */
	private TargetKind originMode = TargetKind.candidate;
	private @Nullable FileDiff originContentFile;
	private @Nullable RevisionDiffResult originContents;
	private @Nullable VersionedEntries originLines;

	private @Nullable FileDiff compareFile;
	private @Nullable RevisionDiffResult compareContents;
	/**
	 * Raised and lowered by beginUpdate and endUpdate. In this class it is only read by
	 * logMessage, so nesting shows up in the log but no event is held back.
	 */
	private int suspendDepth;
	private boolean detectMovedLines;


	/**
	 * Consults DisplayManager only after the display has started. Before that the call does
	 * nothing, so the model also works with no display at all.
	 */
	public static void flushUiTasks() {
		if (DisplayManager.isStarted())
			DisplayManager.checkSwtThread();
	}

	/**
	 * Without a started display the runnable executes at once on the calling thread, and both
	 * asynch and the disposal condition are ignored. Otherwise DisplayManager runs it
	 * asynchronously or synchronously under the given condition.
	 */
	public static void runOrDispatch(final Runnable runnable, final DisposalCondition condition, final boolean asynch) {
		if (!DisplayManager.isStarted()) {
			runnable.run();
			return;
		}
		if (asynch)
			DisplayManager.asyncExec(runnable, condition);
		else
			DisplayManager.syncExec(runnable, condition);
	}


	public BlameModel(
			@NotNull SessionRegistry blameSource, @NotNull EventRouter events,
			@NotNull DateFormatFactory options, @NotNull ComparePreferences diffOptions) {
		this.blameSource = blameSource;
		this.events = events;
		this.options = options;
		this.diffOptions = (ComparePreferences) ComparePreferences.wrapInEditor(diffOptions).getSecond();
	}

	public @NotNull SessionRegistry getBlameSource() {
		return blameSource;
	}

	public @NotNull EventRouter getEvents() {
		return events;
	}

	/**
	 * Objects.equals lets null, meaning no explicit charset, compare without failing. A real
	 * change re-keys the blame and log positions before announcing the new options.
	 */
	public void setCharset(@Nullable Charset value) {
		if (Objects.equals(charset, value)) return;
		charset = value;
		refreshFileState();
		postEvent("model-changed", "model-options-changed");
	}

	public @Nullable Charset getCharset() {
		return charset;
	}

	public void setFollowRenames(boolean value) {
		if (followRenames == value) return;
		followRenames = value;
		refreshFileState();
		postEvent("model-changed", "model-options-changed");
	}

	public boolean isFollowRenames() {
		return followRenames;
	}

	/**
	 * Compares by identity. Setting the current mode again neither re-keys positions nor publishes
	 * an event.
	 */
	public void setCopyMode(ParentMode value) {
		if (copyMode == value) return;
		copyMode = value;
		refreshFileState();
		postEvent("model-changed", "model-options-changed");
	}

	public ParentMode getCopyMode() {
		return copyMode;
	}

	public @NotNull TagGroupingConfig getBlameAlgorithm() {
		return blameAlgorithm;
	}

	/**
	 * Compares by identity, so a distinct but equal configuration still re-keys positions and
	 * publishes an options event.
	 */
	public void setBlameAlgorithm(@NotNull TagGroupingConfig value) {
		if (blameAlgorithm == value) return;
		blameAlgorithm = value;
		refreshFileState();
		postEvent("model-changed", "model-options-changed");
	}

	/**
	 * The ignore-whitespace flag is part of both the blame key and the blame config, so toggling
	 * it re-keys positions like the other options.
	 */
	public void setIgnoreWhitespace(boolean value) {
		// The flag is read from and written to the shared preferences object, so this early return
		// also covers changes made through that object directly.
		if (value == diffOptions.isIgnoreWhitespaces()) return;
		diffOptions.setIgnoreWhitespaces(value);
		refreshFileState();
		postEvent("model-changed", "model-options-changed");
	}

	public boolean isIgnoreWhitespace() {
		return diffOptions.isIgnoreWhitespaces();
	}

	/**
	 * Builds a fresh settings object from the preferences on each call. buildOriginResult uses it
	 * for the inline-change diff.
	 */
	public LineCompareOptions getDiffSettings() {
		return diffOptions.createSettings();
	}

	public void setExtendLineToBlock(boolean value) {
		if (extendLineToBlock == value) return;
		extendLineToBlock = value;
		refreshFileState();
		postEvent("model-changed", "model-options-changed");
	}

	public boolean isExtendLineToBlock() {
		return extendLineToBlock;
	}

	public void setOptimizeCreationOrigins(boolean value) {
		if (optimizeCreationOrigins == value) return;
		optimizeCreationOrigins = value;
		refreshFileState();
		postEvent("model-changed", "model-options-changed");
	}

	public boolean isOptimizeCreationOrigins() {
		return optimizeCreationOrigins;
	}

	/**
	 * Carries only four of the options: extendLineToBlock and optimizeCreationOrigins are part of
	 * the BlameKey but not of this config. setBlameTarget passes it to findSession when looking up
	 * a parent session.
	 */
	public BlameOptions buildBlameConfig() {
		return new BlameOptions(followRenames, copyMode, diffOptions.isIgnoreWhitespaces(), charset);
	}

	public @NotNull BlameViewKind getViewKind() {
		return view;
	}

	/**
	 * Leaving the origins view while a non-candidate origin mode is active switches back to
	 * candidate mode and recomputes the origin state. The local array named events shadows the
	 * router field only inside this method, and postEvent still reaches the field. When log
	 * visibility flips, a second mutation name is announced.
	 */
	public void setViewKind(@NotNull BlameViewKind value) {
		if (view == value) return;
		view = value;
		boolean reset = false;
		if (view != BlameViewKind.origins) {
			reset = originMode != TargetKind.candidate;
			originMode = TargetKind.candidate;
		}
		boolean logVis = view == BlameViewKind.log;
		String[] events = logVis != logVisible
				? new String[] {"model-view-changed", "model-log-visible-changed"}
				: new String[] {"model-view-changed"};
		logVisible = logVis;
		if (reset)
			resetOriginState();
		postEvent("model-changed", events);
	}

	/**
	 * Returns null when the given view is not the origins view, or when origins can be inspected.
	 * Otherwise it returns a message paired with a flag. Example: called with origins while the
	 * model shows blame yields the switch-view message and false. With candidates present but none
	 * carrying a non-creation content, it yields the not-a-real-change message and true.
	 */
	public @Nullable Pair getPerspectiveState(BlameViewKind currentView) {
		if (currentView != BlameViewKind.origins) return null;
		if (view == BlameViewKind.log || view == BlameViewKind.diff || view == BlameViewKind.blame)
			return new Pair("In order to inspect available Origins, switch to Blame+Origins view first.", false);
		if (originCandidates != null && !originCandidates.isEmpty()) {
			boolean hasCandidate = false;
			for (CommitItem it: (List<CommitItem>) originCandidates) {
				BlameLineOrigin lc = it.getFileContent();
				if (lc != null && lc.getType() != CopyDetection.CREATION) {
					hasCandidate = true;
					break;
				}
			}
			if (!hasCandidate)
				return new Pair("Selected origin candidate can't be investigated because it doesn't reflect a real change.", true);
			return null;
		}
		// Without candidates the hint depends on whether a commit is already set: with none, the
		// user is told to open a file first.
		StringBuilder sb = new StringBuilder();
		sb.append("In order to inspect available Origins, they have to be evaluated first.");
		if (blamePosition.getCommit() == null)
			sb.append(" First, select the file you want to investigate using File|Open and select a line in it.");
		else
			sb.append(" Select a line in the Blame view.");
		sb.append(" Then wait until the calculation of possible Origins has finished.");
		return new Pair(sb.toString(), true);
	}

	public boolean isPreferSimpleBlamePerspective() {
		return preferSimpleBlamePerspective;
	}

	public void setPreferSimpleBlamePerspective(boolean value) {
		if (preferSimpleBlamePerspective == value) return;
		preferSimpleBlamePerspective = value;
		postEvent("model-changed", "model-view-changed");
	}

	public boolean isLogVisible() {
		return logVisible;
	}

	public boolean isLineHistoryVisible() {
		return lineHistoryVisible;
	}

	public void setLineHistoryVisible(boolean value) {
		if (lineHistoryVisible == value) return;
		lineHistoryVisible = value;
		postEvent("model-changed", "model-view-changed");
	}

	public @Nullable Sha1Digest getFileContents() {
		return fileContents;
	}

	public void setFileContents(@NotNull Sha1Digest value) {
		this.fileContents = value;
	}

	public int getBlameGeneration() {
		return blameGeneration;
	}

	public void setBlameTarget(@NotNull AnchoredRef value, @Nullable Integer line,
			boolean detectMovedLines, boolean copyState) {
		// A negative line is treated the same as no line.
		flushUiTasks();
		if (line != null && line < 0)
			line = null;
		WorkflowPath position = value.getAnchor();
		WorkflowPath parentPosition = position.getParent();
		CheckoutParams file = value.getRef();
		// When the anchor's parent refers to the same task location and a session for the parent
		// already knows this file, the target is redirected to the parent anchor. newPosition is
		// still built from the original anchor's task.
		if (parentPosition != null && FilePath.isSameLocation(parentPosition.getTask(), position.getTask())) {
			BlameBuilder parentSession = blameSource.findSession(parentPosition, buildBlameConfig(), blameAlgorithm);
			if (parentSession != null && parentSession.getPosition(file) != null)
				value = new AnchoredRef(parentPosition, file);
		}
		BlameKey fileKey = createBlameKey(value);
		CommitKey newPosition = new CommitKey(position.getTask(), file, line, fileKey);
		// An identical position, including line and key, changes nothing and posts no event.
		if (Objects.equals(blamePosition, newPosition))
			return;
		// When only the line index differs, the change becomes a line selection on the already
		// loaded data, and the target and counters stay untouched.
		if (CommitKey.isSameExceptIndex(blamePosition, newPosition)) {
			if (line != null)
				setLineSelection(line);
			return;
		}
		logMessage("Set blame position to " + value + ", line " + (line != null ? line : "<null>"));
		// Bumping the generation and clearing the registry's sessions happen before any new blame
		// work is requested for this position.
		if (copyState) {
			++blameGeneration;
			blameSource.clearSessions();
		}
		blameTarget = value;
		blamePosition = newPosition;
		this.detectMovedLines = detectMovedLines;
		++changeCount;
		// copyState discards every piece of derived blame, commit, origin and compare state, so
		// nothing from the previous file can leak into the next one.
		if (copyState) {
			loadedTarget = null;
			lineSelection = new CommitKey(null, null, null, null);
			blameData = null;
			blameFile = null;
			revisionList = null;
			blameLines = null;
			blameStats = null;
			originResult = null;
			lineTexts = null;
			lineDetails = null;
			blameFilter = RefProvider.EMPTY;
			commitTarget = new BlameTarget(null, null, null);
			commitFiles = null;
			commitFile = null;
			matchPosition = new CommitKey(null, null, null, null);
			originCandidates = null;
			originCandidate = null;
			originCandidateFiles = null;
			originCandidateFile = null;
			originDiffFile = null;
			originLineMatch = null;
			originBeforeRevision = null;
			originAfterRevision = null;
			linesMatch = null;
			originProgress = -1;
			originMode = TargetKind.candidate;
			originContentFile = null;
			originContents = null;
			originLines = null;
			compareFile = null;
			compareContents = null;
		}
		else if ((compareFile != null) && (compareContents != null) && (compareContents.getAfterCommit() != null)
				&& Objects.equals(compareFile.getFile(), file)) {
			// When the compare view already holds this file with an after side, its after-lines
			// stand in as the revision texts with empty statistics until blame data is applied.
			blameData = null;
			blameFile = null;
			revisionList = compareContents.getAfterLines();
			blameLines = null;
			blameStats = BlameData.empty();
			originResult = null;
			loadedTarget = null;
			lineSelection = new CommitKey(null, null, null, null);
			lineDetails = null;
			lineTexts = null;
			blameFilter = RefProvider.EMPTY;
		}
		// Published in both cases above and also when neither reset applies, in which case only
		// the target, position and counters changed.
		postEvent("model-changed", "model-data-changed", "blame-position-changed");
	}

	/**
	 * Without a current blame target there is nothing to rebase, so the call is ignored. Otherwise
	 * the workflow anchor is rebased from the current ref onto the new one within the same task,
	 * and setBlameTarget does the rest.
	 */
	public void setBlameRevision(@NotNull CheckoutParams target, @Nullable Integer line,
			boolean copyState) {
		if (blameTarget == null)
			return;
		WorkflowPath workflowPosition = blameTarget.getAnchor();
		WorkflowPath newPosition = WorkflowPath.rebase(
				workflowPosition,
				blameTarget.getRef(),
				workflowPosition.getTask(),
				target);
		setBlameTarget(new AnchoredRef(newPosition, target), line, copyState, false);
	}

	public @NotNull BlameTarget getLogTarget() {
		return logTarget;
	}

	public void setLogTarget(@NotNull BlameTarget value) {
		flushUiTasks();
		// An equal target is ignored, so repeated calls post no event.
		if (Objects.equals(value, logTarget))
			return;
		logMessage("Set log target position " + value);
		logTarget = value;
		postEvent("model-changed", "model-data-changed");
	}

	public @Nullable AnchoredRef getBlameTarget() {
		return blameTarget;
	}

	public int getChangeCount() {
		return changeCount;
	}

	public int getRevisionIndex() {
		return revisionIndex;
	}

	public @NotNull CommitKey getBlamePosition() {
		return blamePosition;
	}

	public @Nullable AnchoredRef getLoadedTarget() {
		return loadedTarget;
	}

	public @NotNull CommitKey getLineSelection() {
		return lineSelection;
	}

	/**
	 * Returns a read-only view over the model's own list, not a copy.
	 */
	public @Nullable List getBlameLines() {
		return blameLines != null ? Collections.unmodifiableList(blameLines) : null;
	}

	public @Nullable List getLineTexts() {
		return lineTexts != null
				? Collections.unmodifiableList(lineTexts)
				: null;
	}

	public @Nullable List getLineDetails() {
		return lineDetails != null
				? Collections.unmodifiableList(lineDetails)
				: null;
	}

	public @Nullable BlameData getBlameStats() {
		return blameStats;
	}

	public @Nullable BlameNode getBlameFile() {
		return blameFile;
	}

	/**
	 * Unlike the list getters above, this returns the stored list itself without a read-only
	 * wrapper.
	 */
	public @Nullable List getRevisionList() {
		return revisionList;
	}

	public @Nullable BlameBuilder getBlameData() {
		return blameData;
	}

	public @Nullable RevisionDiffResult getOriginResult() {
		return originResult;
	}

	public @NotNull RefProvider getBlameFilter() {
		return blameFilter;
	}

	public @Nullable VersionedEntries getOriginLines() {
		return originLines;
	}

	public @Nullable RevisionDiffResult getOriginContents() {
		return originContents;
	}

	/**
	 * Expects the position's commit and path to match the target's task and ref. The blame rows
	 * are rebuilt before the line details, because refreshBlameLines reads the rows and the
	 * selection that updateBlameData sets. Example: with revisionIndex 3, data at index 2 leaves
	 * the log target alone but still stores 2, while index 4 moves the log target to the new
	 * commit.
	 */
	public void applyBlameData(@NotNull BlameBuilder data, @NotNull CommitKey position,
			@NotNull AnchoredRef target, int revistionIndex, @NotNull TagGroupingConfig algorithm,
			@NotNull RefProvider blameFilter) {
		flushUiTasks();
		Assertions.assertTrue(Objects.equals(position.getCommit(), target.getAnchor().getTask()));
		Assertions.assertTrue(Objects.equals(position.getPath(), target.getRef()));
		updateBlameData(data, position, target);
		refreshBlameLines();
		if (revistionIndex > this.revisionIndex)
			logTarget = new BlameTarget(
					target.getAnchor().getTask(),
					Assertions.requireNotNull(position.getPath()).getCommitId(),
					position.getSource());
		this.revisionIndex = revistionIndex;
		this.blameFilter = blameFilter;
		blameAlgorithm = algorithm;
		postEvent("model-changed", "model-data-changed", "blame-position-changed");
	}

	/**
	 * The index must lie within the loaded file's rows when a file is loaded, and null clears the
	 * selection. The same index is written into blamePosition so both positions agree, and the
	 * selected line's detail entries are then rebuilt.
	 */
	public void setLineSelection(@Nullable Integer index) {
		flushUiTasks();
		if (lineSelection != null && Objects.equals(lineSelection.getIndex(), index))
			return;
		logMessage("Set blame line index to " + index);
		Assertions.assertTrue(blameFile == null || index == null || (index >= 0 && index < blameFile.size()));
		lineSelection = new CommitKey(lineSelection.getCommit(), lineSelection.getPath(),
				index, lineSelection.getSource());
		blamePosition = new CommitKey(blamePosition.getCommit(), blamePosition.getPath(),
				index, blamePosition.getSource());
		refreshBlameLines();
		postEvent("model-changed", "model-data-changed");
	}

	public @Nullable FileDiff getCommitFile() {
		return commitFile;
	}

	/**
	 * Compares by identity. A file that is not in the current list is logged and turned into a
	 * cleared selection rather than rejected, and the event is still posted.
	 */
	public void setCommitFile(@Nullable FileDiff fileDiff) {
		flushUiTasks();
		if (fileDiff == commitFile)
			return;
		if (fileDiff != null && (commitFiles != null) && !commitFiles.contains(fileDiff)) {
			LOG.warn("Commit file " + fileDiff + " not contained in " + commitFiles);
			fileDiff = null;
		}
		logMessage("Set commit file " + fileDiff);
		commitFile = fileDiff;
		postEvent("model-changed", "model-data-changed");
	}

	public @NotNull BlameTarget getCommitTarget() {
		return commitTarget;
	}

	public @Nullable List getCommitFiles() {
		return commitFiles != null ? Collections.unmodifiableList(commitFiles) : null;
	}

	/**
	 * Keeps the previous selection by matching repository paths, falling back to commitFileName,
	 * then to the first entry. Example: with file b selected and a new list a, c, the selection
	 * falls to a; an empty list leaves no selection.
	 */
	public void setCommitFileList(@NotNull BlameTarget target, @Nullable FsPath commitFileName,
			@NotNull List fileDiffs) {
		flushUiTasks();
		logMessage("Set commit files for " + target);
		commitTarget = target;
		commitFiles = fileDiffs;
		FsPath toSelect = commitFile != null ? commitFile.getRepository() : commitFileName;
		commitFile = null;
		if (toSelect != null) {
			for (Iterator it = fileDiffs.iterator(); it.hasNext(); ) {
				FileDiff diff = (FileDiff) it.next();
				if (diff.getRepository().equals(toSelect)) {
					commitFile = diff;
					break;
				}
			}
		}
		if (commitFile == null && fileDiffs.size() > 0)
			commitFile = (FileDiff) fileDiffs.getFirst();
		postEvent("model-changed", "model-data-changed");
	}

	public @Nullable CommitItem getOriginCandidate() {
		return originCandidate;
	}

	/**
	 * A candidate outside the current candidate list is logged and becomes no selection. Origin
	 * state is then recomputed from the new candidate, and the rows are re-matched.
	 */
	public void setOriginCandidate(@Nullable CommitItem commitItem) {
		flushUiTasks();
		if (commitItem == originCandidate)
			return;
		if (commitItem != null && (originCandidates != null) && !originCandidates.contains(commitItem)) {
			LOG.warn("Origin candidate " + commitItem + " not contained in " + originCandidates);
			commitItem = null;
		}
		logMessage("Set origin candidate " + commitItem);
		originCandidate = commitItem;
		resetOriginState();
		refreshRows();
		postEvent("model-changed", "model-data-changed");
	}

	public @NotNull CommitKey getMatchPosition() {
		return matchPosition;
	}

	public @NotNull CommitKey getComparePosition() {
		return comparePosition;
	}

	public @Nullable CheckoutParams getMatchCommit() {
		return matchCommit;
	}

	public @Nullable List getOriginCandidates() {
		return originCandidates != null
				? Collections.unmodifiableList(originCandidates)
				: null;
	}

	/**
	 * Any mode change recomputes compare position, diff file and revisions for the new mode.
	 */
	public void setOriginMode(@NotNull TargetKind targetKind) {
		flushUiTasks();
		if (targetKind == originMode)
			return;
		originMode = targetKind;
		resetOriginState();
		postEvent("model-changed", "model-data-changed");
	}

	public @Nullable List getOriginCandidateFiles() {
		return originCandidateFiles != null
				? Collections.unmodifiableList(originCandidateFiles)
				: null;
	}

	public @Nullable FileDiff getOriginCandidateFile() {
		return originCandidateFile;
	}

	public void setOriginCandidateFile(@Nullable FileDiff originFile) {
		flushUiTasks();
		if (originFile == originCandidateFile)
			return;
		if (originFile != null && (originCandidateFiles != null) && !originCandidateFiles.contains(originFile)) {
			LOG.warn("Origin candidate file " + originFile + " not contained in " + originCandidateFiles);
			originFile = null;
		}
		logMessage("Set origin candidate file " + originFile);
		originCandidateFile = originFile;
		resetOriginState();
		postEvent("model-changed", "model-data-changed");
	}

	public @Nullable FileDiff getOriginDiffFile() {
		return originDiffFile;
	}

	public @Nullable ChangeHunks getOriginLineMatch() {
		return originLineMatch;
	}

	public @Nullable CheckoutParams getOriginBeforeRevision() {
		return originBeforeRevision;
	}

	public @Nullable CheckoutParams getOriginAfterRevision() {
		return originAfterRevision;
	}

	public @Nullable BlameLineOrigin getOriginMatch() {
		return originMatch;
	}

	public @Nullable ConfidenceLevel getConfidence() {
		return originPriority;
	}

	public @Nullable RowLayout getLinesMatch() {
		return linesMatch;
	}

	/**
	 * Returns the value last given to reportProgress, or -1 when no origin calculation is running.
	 */
	public int getHunkCount() {
		return originProgress;
	}

	/**
	 * Has no equality check, so every call posts a progress event.
	 */
	public void reportProgress(int value) {
		flushUiTasks();
		originProgress = value;
		postEvent("model-changed", "model-origin-progress-changed");
	}

	/**
	 * The candidate list must be stored before computeOriginPriority, which reads the field. The
	 * candidate and the candidate file must be chosen before resetOriginState derives the compare
	 * state from them. Progress returns to -1 because the results are complete.
	 */
	public void setLinesMatch(@NotNull CommitKey position, @Nullable CheckoutParams commit,
			@NotNull List originCandidates, @NotNull List originFiles, @Nullable RowLayout match) {
		flushUiTasks();
		logMessage("Set commit lines matches for " + position);
		matchPosition = position;
		matchCommit = commit;
		this.originCandidates = originCandidates;
		originCandidate = pickOriginCandidate(originCandidates);
		originCandidateFiles = originFiles;
		originCandidateFile = originFiles.size() > 0 ? (FileDiff) originFiles.getFirst() : null;
		originPriority = computeOriginPriority();
		linesMatch = match;
		originProgress = -1;
		resetOriginState();
		refreshRows();
		postEvent("model-changed", "model-data-changed");
	}

	public @NotNull CommitKey getOriginPosition() {
		return originPosition;
	}

	/**
	 * updateOriginContents runs first because updateOriginLines returns early without originLines.
	 * The content file's own blocks serve as the line match here.
	 */
	public void setOriginData(@NotNull CommitKey position, @Nullable Sha1Digest contents,
			@Nullable RevisionDiffResult contentFile, @Nullable FileDiff originFile,
			@Nullable BlameLineOrigin match) {
		flushUiTasks();
		originPosition = position;
		updateOriginContents(contents, contentFile, originFile);
		updateOriginLines(match, contentFile != null ? contentFile.getBlocks() : null);
		refreshRows();
		postEvent("model-changed", "model-data-changed");
	}

	/**
	 * Keeps the origin contents and re-marks the origin rows and blame rows for the new match and
	 * hunks only.
	 */
	public void setOriginMatch(@NotNull CommitKey position, @Nullable BlameLineOrigin match,
			@Nullable ChangeHunks lineMatch) {
		flushUiTasks();
		originPosition = position;
		updateOriginLines(match, lineMatch);
		refreshRows();
		postEvent("model-changed", "model-data-changed");
	}

	public @Nullable FileDiff getCompareFile() {
		return compareFile;
	}

	public @Nullable RevisionDiffResult getCompareContents() {
		return compareContents;
	}

	/**
	 * Compares both arguments by identity, so new but equal contents still replace the old ones
	 * and post an event.
	 */
	public void setCompareContents(@Nullable RevisionDiffResult contents, @Nullable FileDiff file) {
		flushUiTasks();
		if (contents == compareContents && file == compareFile)
			return;
		if (file == null)
			logMessage("Clearing compare file contents");
		else
			logMessage("Updating compare file contents for " + file);
		compareFile = file;
		compareContents = contents;
		postEvent("model-changed", "model-data-changed");
	}


	/**
	 * Only changes the depth shown in log lines and does not suppress or batch events.
	 */
	public void beginUpdate() {
		++suspendDepth;
	}

	public void endUpdate() {
		--suspendDepth;
	}


	/**
	 * A null target yields a key with no task and no repository but still carrying all current
	 * option values.
	 */
	private BlameKey createBlameKey(AnchoredRef value) {
		FilePath task = value != null ? value.getAnchor().getTask() : null;
		CheckoutParams repo = value != null ? value.getRef() : null;
		return new BlameKey(task, repo, followRenames, diffOptions.isIgnoreWhitespaces(),
				extendLineToBlock, optimizeCreationOrigins, charset);
	}


	// re-keys the blame and log positions after an option change
	private void refreshFileState() {
		BlameKey fileKey = createBlameKey(blameTarget);
		blamePosition = new CommitKey(blamePosition.getCommit(), blamePosition.getPath(),
				blamePosition.getIndex(), fileKey);
		// Increments the change count even though commit, path and index are kept, so observers
		// that compare counts see the new key.
		++changeCount;
		logTarget = new BlameTarget(
				logTarget.getRepository(), logTarget.getPath(), fileKey);
	}


	/**
	 * Derives the compare position, the diff file and the before and after revisions for the
	 * current origin mode. It starts from cleared fields, so any branch that returns early leaves
	 * the remaining ones empty.
	 */
	private void resetOriginState() {
		comparePosition = new CommitKey(null, null, null, null);
		originDiffFile = null;
		originLineMatch = null;
		originBeforeRevision = null;
		originAfterRevision = null;
		// In file mode the compare position points at row 0 of the candidate file. The after
		// revision is null when the diff removes the file.
		if (originMode != TargetKind.candidate) {
			originMatch = null;
			if (originCandidateFile != null) {
				comparePosition = new CommitKey(
						matchPosition.getCommit(), originCandidateFile.getFile(),
						0, matchPosition.getSource());
				originDiffFile = originCandidateFile;
				originLineMatch = originCandidateFile.getHunks();
				originBeforeRevision = originCandidateFile.getOldFile();
				originAfterRevision = (originCandidateFile.getChangeType() != FileDiffChangeType.REMOVAL)
						? originCandidateFile.getFile()
						: null;
				Assertions.assertTrue((originBeforeRevision == null)
						|| Objects.equals(originBeforeRevision, originCandidateFile.getOldFile()));
				Assertions.assertTrue((originAfterRevision == null)
						|| Objects.equals(originAfterRevision, originCandidateFile.getFile()));
			}
		}
		else {
			// In candidate mode the compare position uses the current range's position of the
			// candidate's content. Example: a content whose current position is 12 yields a
			// compare position at row 12 of the candidate's file.
			originMatch = (originCandidate != null) ? originCandidate.getFileContent() : null;
			originDiffFile = (originCandidate != null) ? originCandidate.getFile() : null;
			if (originMatch != null) {
				FileDiff diff = Assertions.requireNotNull(originCandidate).getFile();
				comparePosition = new CommitKey(matchPosition.getCommit(), diff.getFile(),
						originMatch.getCurrent().getPosition(), matchPosition.getSource());
				originBeforeRevision = originMatch.getBefore().toLocation();
				CopyDetection change = originMatch.getType();
				// A creation has no separate before and after side, so both revisions are the same
				// location and no diff file type is consulted.
				if (change == CopyDetection.CREATION) {
					originAfterRevision = originBeforeRevision;
					return;
				}
				Assertions.assertTrue(
						(change == CopyDetection.IN_PLACE) || (change == CopyDetection.SIMILARITY));
				originAfterRevision = (Assertions.requireNotNull(originDiffFile).getChangeType() != FileDiffChangeType.REMOVAL)
						? originDiffFile.getFile()
						: null;
			}
		}
	}


	/**
	 * Re-applies the origin hunks to the blame rows and origin rows only when every condition
	 * below holds. In every other case both sides are detached.
	 */
	private void refreshRows() {
		BlameLineOrigin currentCandidateContents =
				(originCandidate != null) ? originCandidate.getFileContent() : null;
		CheckoutParams current = (currentCandidateContents != null)
				? currentCandidateContents.getCurrent().toLocation()
				: null;
		CheckoutParams before = (currentCandidateContents != null)
				? currentCandidateContents.getBefore().toLocation()
				: null;
		BlameLineOrigin selected = (originLines != null) ? originLines.getSelection() : null;
		RepositoryRef originRepo = (originContents != null) ? originContents.getBeforeCommit() : null;
		CheckoutParams selectedOrigin = (originRepo != null) ? originRepo.getKey() : null;
		// The selection index was bounded in updateBlameData, so this lookup stays within the
		// rows.
		TreeItemState item = (blameLines != null && (lineSelection.getIndex() != null))
				? (TreeItemState) blameLines.get(lineSelection.getIndex())
				: null;
		BlameEntry entry = (item != null) ? item.getRepository() : null;
		CheckoutParams blamePositionCommit = (entry != null) ? entry.getBlockKey() : null;
		List oldContents = (originContents != null) ? originContents.getBeforeLines() : null;

		// the hunks are only applied when the selected candidate matches the selected blame line and origin view
		if ((currentCandidateContents != null)
				&& (currentCandidateContents.getType() != CopyDetection.CREATION)
				&& (currentCandidateContents == selected)
				&& (current != null) && Objects.equals(current, blamePositionCommit)
				&& (before != null) && Objects.equals(before, selectedOrigin)
				&& (oldContents != null)
				&& Objects.equals(lineSelection, matchPosition)) {
			HunkApplier.applyHunks(
					currentCandidateContents,
					Assertions.requireNotNull(revisionList), blameLines, oldContents,
					originLines.getEntries(), diffOptions);
			return;
		}
		HunkApplier.detachBoth(blameLines, originLines != null ? originLines.getEntries() : null);
	}


	/**
	 * Returns null when there are no candidates, high when exactly one candidate scores above 0.9
	 * and no other has a score, and low otherwise. Example: similarities 0.95 and 0.5 give low,
	 * and a single candidate gives high.
	 */
	private @Nullable ConfidenceLevel computeOriginPriority() {
		return (originCandidates != null && !originCandidates.isEmpty())
				? (hasSingleHighScore(originCandidates) ? ConfidenceLevel.high : ConfidenceLevel.low)
				: null;
	}


	/**
	 * Every mutation goes out under the event name given by the caller, and each listed mutation
	 * name is passed along with it.
	 */
	private void postEvent(@NotNull String name, @NotNull String... mutations) {
		events.publish(name, mutations);
	}


	/**
	 * Returns without touching any state when the session has no node for the position's revision.
	 * blameReloaded is true when the new data covers the same root commit, revision and options as
	 * the loaded data, and in that case the position's own index is used.
	 */
	private void updateBlameData(@NotNull BlameBuilder blameSession, @NotNull CommitKey position,
			@NotNull AnchoredRef target) {
		CheckoutParams revision = position.getPath();
		BlameNode newBlameFile = (revision != null) ? blameSession.getPosition(revision) : null;
		if (newBlameFile == null)
			return;
		FilePath rootCommit = blameSession.getRootCommit().getTask();
		boolean blameReloaded =
				FilePath.isSameLocation(rootCommit, position.getCommit())
						&& Objects.equals(revision, lineSelection.getPath())
						&& (blameData != null)
						&& Objects.equals(blameSession.getOptions(), blameData.getOptions());
		blameData = blameSession;
		// Texts are decoded again only when the node object changes.
		if (newBlameFile != blameFile)
			revisionList = BlameNode.decodeAll(newBlameFile, blameSession.getCharset());
		blameFile = newBlameFile;
		blameLines = buildBlameRows(blameFile, blameSession);
		Assertions.assertTrue(blameFile.size() == blameLines.size());
		// The empty text after the file's final line break is no line of the file (git blame lists
		// none), so neither the texts nor the rows show it.
		if (!revisionList.isEmpty() && ((String) revisionList.getLast()).isEmpty())
			revisionList = revisionList.subList(0, blameFile.size() - 1);
		// Cuts the rows to the trimmed text count so rows and texts stay the same length.
		blameLines = blameLines.subList(0, revisionList.size());
		blameStats = BlameData.create(blameLines, blameFile.getModel(),
				options.getDefaultFileName().getDateFormat());
		originResult = buildOriginResult(blameFile, blameSession);
		Integer index = position.getIndex();
		if (!blameReloaded) {
			// otherwise take over the previous line, mapping it to the new revision if moved lines are followed
			Integer previousIndex = lineSelection.getIndex();
			CheckoutParams from = lineSelection.getPath();
			Integer mappedLine = ((detectMovedLines && (from != null) && blameSession.isFinished())
					&& (previousIndex != null))
					? ((blameSession.getPosition(revision) != null)
							&& (blameSession.getPosition(from) != null))
					? new LineMapper(blameSession).mapLine(previousIndex, from, revision)
					: null
					: null;
			Integer blameIndex = blamePosition.getIndex();
			index = ((blameIndex != null) && (blameIndex < newBlameFile.size()))
					? blameIndex
					: mappedLine;
		}
		// Any index outside the rows, mapped or not, ends as no selection.
		if ((index != null) && ((index < 0) || (index >= blameLines.size())))
			index = null;
		lineSelection = new CommitKey(rootCommit, revision, index, createBlameKey(blameTarget));
		loadedTarget = target;
	}


	/**
	 * Without blame data or rows, the per-line lists are cleared and the statistics are left as
	 * they are.
	 */
	private void refreshBlameLines() {
		if (blameData == null || blameLines == null) {
			lineTexts = null;
			lineDetails = null;
			return;
		}
		Charset charSet = blameData.getCharset();
		Integer index = (lineSelection != null) ? lineSelection.getIndex() : null;
		// Holds the builder's monitor while reading entries, the same lock that buildBlameRows and
		// buildOriginResult take.
		synchronized (blameData) {
			if (index == null) {
				lineTexts = null;
				lineDetails = null;
			}
			else {
				lineTexts = new ArrayList();
				lineDetails = new ArrayList();
				boolean finished = blameData.isFinished();
				RepositoryRef commit = Assertions.requireNotNull(blameFile).getModel();
				// Produces one text and one detail row for each entry related to the selected
				// row's entry. The entry itself is attached only once the builder is finished.
				List branches =
						BlameEntry.collectRelated(Collections.singleton(blameFile.getEntry(index)), false);
				for (Iterator it = branches.iterator(); it.hasNext(); ) {
					BlameEntry branch = (BlameEntry) it.next();
					boolean isValid = !branch.isRewritten();
					RepositoryRef rev = branch.getCommit();
					boolean isTip = (rev != null) && Objects.equals(blameFile.getModelRoot(), rev.getKey());
					Commit2 owner = (rev != null) ? rev.getOwner() : null;
					TreeItemState item = new TreeItemState(
							finished ? branch : null, owner, true, false, 0, commit, isValid, isTip, false,
							false);
					lineTexts.add(branch.getText(charSet));
					lineDetails.add(item);
				}
			}
			// The statistics are rebuilt from a copy of the rows, so BlameData.create does not
			// receive the model's list.
			blameStats = BlameData.create(
					new ArrayList(blameLines),
					Assertions.requireNotNull(blameFile).getModel(),
					options.getDefaultFileName().getDateFormat());
		}
	}


	/**
	 * Missing before-lines or a missing before-commit clear the origin rows and every blame-row
	 * match. A fresh row state is built per before-line only when the key, the contents and the
	 * origin file are all present.
	 */
	private void updateOriginContents(Sha1Digest contentsKey, RevisionDiffResult contents, FileDiff originFile) {
		originContentFile = originFile;
		List oldContents = (contents != null) ? contents.getBeforeLines() : null;
		RepositoryRef repo = (contents != null) ? contents.getBeforeCommit() : null;
		if ((oldContents == null) || (repo == null)) {
			if (originLines != null)
				logMessage("Clearing origin lines");
			originLines = null;
			clearBlameMatches();
		}
		originContents = contents;
		if ((contentsKey != null) && (contents != null) && (originFile != null)
				&& (oldContents != null) && (repo != null)) {
			logMessage("Set origin file contents for " + originContentFile + " (content=" + contents + ")");
			List entries = new ArrayList();
			for (int index = 0; index < Assertions.requireNotNull(contents.getBeforeLines()).size(); index++)
				entries.add(new MergeState(index));
			originLines = new VersionedEntries(repo, contentsKey, entries);
		}
	}


	/**
	 * Does nothing until origin rows and contents exist. A match whose before-location differs
	 * from the origin rows' owner is dropped. The contents are re-wrapped whenever the hunks
	 * object differs, so getOriginContents reflects the latest line match.
	 */
	private void updateOriginLines(BlameLineOrigin match, ChangeHunks lineMatch) {
		if ((originLines == null) || (originContents == null))
			return;
		logMessage("Update origin datas for " + originContentFile + " (match=" + match + ")");
		CheckoutParams repo = originLines.getOwner().getKey();
		if ((match != null) && !Objects.equals(repo, match.getBefore().toLocation())) {
			LOG.warn("LinesMatch commit does not correspond to origin view commit.");
			match = null;
		}
		if (originContents.getBlocks() != lineMatch) {
			originContents = new RevisionDiffResult(
					originContents.getBeforeLines(),
					originContents.getAfterLines(),
					lineMatch,
					originContents.getBeforeCommit(),
					originContents.getAfterCommit());
		}

		Assertions.assertTrue((lineMatch == null) || lineMatch.getNewFile().equals(repo));
		originLines.setSelection(match);
		List lines = originLines.getEntries();
		Assertions.assertTrue(Assertions.requireNotNull(originContents.getBeforeLines()).size() == lines.size());
		// Every origin row is reset before the hunks are marked, so markings from an earlier match
		// never survive.
		for (Iterator it = lines.iterator(); it.hasNext(); )
			Assertions.requireNotNull((MergeState) it.next()).setEntries(
					null, null, null, false, false, false);
		if (lineMatch != null) {
			for (Iterator i = lineMatch.getHunks().iterator(); i.hasNext(); ) {
				Chunk hunk = (Chunk) i.next();
				boolean oursEmpty = hunk.getLength1() == 0;
				boolean theirsEmpty = hunk.getLength2() == 0;
				int start = hunk.getStart1();
				// An insertion hunk, with length1 zero, marks row start in the theirsType slot and
				// the following row, when it exists, in the baseType slot.
				if (oursEmpty) {
					updateOriginRow(start,
							null, null, MergeSideChangeType.added,
							false, false,
							null, null,
							null,
							false, false, false);
					if (start + 1 < lines.size()) {
						updateOriginRow(start + 1,
								null, MergeSideChangeType.added, null,
								false, false,
								null, null,
								null,
								false, false, false);
					}
					continue;
				}
				// Other hunks mark each row from start1 to end1 as removed when the other side is
				// empty and as modified otherwise. The first-row and last-row flags go into the
				// ourseEmpty and baseEmpty slots. Example: start1 4, end1 6, length2 0 marks rows
				// 4 to 6 as removed.
				for (int row = start; row <= hunk.getEnd1(); row++) {
					updateOriginRow(row,
							theirsEmpty
									? MergeSideChangeType.removed
									: MergeSideChangeType.modified,
							null, null,
							row == start, row == hunk.getEnd1(),
							null, null,
							null,
							false, null, null);
				}
			}
		}
		// Copy modes and blame-row matches are rewritten only when there is no match or when the
		// selection still matches the computed position. Otherwise the older markings stay.
		if ((match == null) || Objects.equals(lineSelection, matchPosition)) {
			for (Iterator it = lines.iterator(); it.hasNext(); ) {
				Assertions.requireNotNull((MergeState) it.next()).setModes(
						(CopyMode) null, (CopyMode) null, (CopyMode) null,
						false, false, false);
			}
			if (match == null) {
				clearBlameMatches();
				return;
			}
			BlameRange to = match.getCurrent();
			int startColumn = to.getStart();
			int lastLine = to.getEnd();
			int selectedLine = to.getPosition();
			for (int line = 0; line < Assertions.requireNotNull(blameLines).size(); ++line) {
				TreeItemState item = (TreeItemState) blameLines.get(line);
				if (item != null) {
					// Example: a current range of 3 to 5 at position 4 marks rows 3, 4 and 5, with
					// row 4 as the selected line and rows 3 and 5 as first and last. Every other
					// row is cleared.
					if ((line >= startColumn) && (line <= lastLine)) {
						item.setSelection(match.getType(),
								line == selectedLine,
								line == startColumn,
								line == lastLine);
					}
					else
						item.setSelection(null, false, false, false);
				}
			}
			BlameRange from = match.getBefore();
			startColumn = from.getStart();
			lastLine = from.getEnd();
			selectedLine = from.getPosition();
			boolean oursEmpty = match.isRemoved();
			CopyDetection copyType = match.getType();
			CopyMode baseMode;
			// SIMILARITY and IN_PLACE map to their copy modes, and any other type is shown as
			// creation.
			if (copyType == CopyDetection.SIMILARITY)
				baseMode = CopyMode.similarity;
			else if (copyType == CopyDetection.IN_PLACE)
				baseMode = CopyMode.inPlace;
			else
				baseMode = CopyMode.creation;
			// A removed match has no lines to mark, so the gap is shown on row start via
			// theirsCopy and on the next row via baseCopy. updateOriginRow ignores a next row past
			// the end.
			if (oursEmpty) {
				updateOriginRow(startColumn,
						null, null, null,
						null, null,
						null, null,
						baseMode,
						false, false, false);
				updateOriginRow(startColumn + 1,
						null, null, null,
						null, null,
						null, baseMode,
						null,
						false, false, false);
				return;
			}
			for (int i = startColumn; i <= lastLine; ++i) {
				updateOriginRow(i,
						null, null, null,
						null, null,
						baseMode, null,
						null,
						i == selectedLine, i == startColumn, i == lastLine);
			}
		}
	}


	/**
	 * Logs only when at least one row actually had a match before.
	 */
	private void clearBlameMatches() {
		if (blameLines == null)
			return;
		boolean clearedSomething = false;
		for (Iterator it = blameLines.iterator(); it.hasNext(); ) {
			TreeItemState item = (TreeItemState) it.next();
			clearedSomething |= item.getSelection() != null;
			item.setSelection(null, false, false, false);
		}
		if (clearedSomething)
			logMessage("cleared blame data match types");
	}


	// null arguments keep the row's current values
	private void updateOriginRow(int index, @Nullable MergeSideChangeType oursType,
			@Nullable MergeSideChangeType baseType, @Nullable MergeSideChangeType theirsType,
			@Nullable Boolean ourseEmpty, @Nullable Boolean baseEmpty,
			@Nullable CopyMode oursCopy, @Nullable CopyMode baseCopy,
			@Nullable CopyMode theirsCopy,
			Boolean fromCopy, @Nullable Boolean toCopy, @Nullable Boolean inPlace) {
		List entries =
				Assertions.requireNotNull(originLines).getEntries();
		// Indices outside the rows are ignored silently, which lets callers pass start plus 1 at
		// the end of the file.
		if ((index < 0) || (index >= entries.size()))
			return;
		MergeState line = Assertions.requireNotNull(
				(MergeState) entries.get(index));
		line.setEntries(
				(oursType != null) ? oursType : line.getBase(),
				(baseType != null) ? baseType : line.getOurs(),
				(theirsType != null) ? theirsType : line.getTheirs(),
				false,
				(ourseEmpty != null) ? (boolean) ourseEmpty : line.isAdded(),
				(baseEmpty != null) ? baseEmpty : line.isDeleted());
		line.setModes(
				(oursCopy != null) ? oursCopy : line.getBaseMode(),
				(baseCopy != null) ? baseCopy : line.getOursMode(),
				(theirsCopy != null) ? theirsCopy : line.getTheirsMode(),
				(fromCopy != null) ? fromCopy : line.isRenamed(),
				(toCopy != null) ? (boolean) toCopy : line.isModified(),
				(inPlace != null) ? inPlace : line.isConflicted());
	}


	/**
	 * Example: "Set commit file x" at depth 2 is logged as "Set commit file x [2]".
	 */
	private void logMessage(String text) {
		LOG.info((text) + " [" + suspendDepth + "]");
	}


	/**
	 * Decodes the blamed revision and, when a parent node exists, its texts as the before side.
	 * Without a parent the result has only an after side. Without a charset list there are no
	 * hunks. When the inline diff runs over the time budget, the ChangeHunks are still built but
	 * carry no blocks.
	 */
	private RevisionDiffResult buildOriginResult(@NotNull BlameNode blameFile, @NotNull BlameBuilder blameData) {
		synchronized (blameData) {
			List originLines =
					BlameNode.decodeAll(blameFile, blameData.getCharset());
			BlameNode originFile =
					blameFile.getParentOf(true);
			if (originFile == null)
				return new RevisionDiffResult(null, originLines, null, null, blameFile.getModel());
			List oursLines = BlameNode
					.decodeAll(originFile, blameData.getCharset());
			List lineMatch = blameFile.getCharsetList();
			ChangeHunks wordMatch;
			if (lineMatch != null) {
				DiffBlockApplier blocks = null;
				try {
					// The start time is captured once, and each callback invocation throws
					// DiffCancelledException when the elapsed time reaches timeoutMillis.
					long time = System.currentTimeMillis();
					blocks = (DiffBlockApplier) ModificationsPopulator
							.diffTexts(
									oursLines,
									originLines,
									lineMatch,
									getDiffSettings(),
									() -> {
										// cancels the detection once the time budget is used up
										if (System.currentTimeMillis() - time >= timeoutMillis)
											throw new DiffCancelledException();
									})
							.second;
				}
				catch (DiffCancelledException e) {
					LOG.warn("Expensive inline-change detection postponed for " + blameFile.getModelRoot());
				}
				wordMatch = new ChangeHunks(lineMatch, blameFile.getModelRoot(),
						originFile.getModelRoot(), blocks);
			}
			else
				wordMatch = null;
			return new RevisionDiffResult(
					oursLines,
					originLines,
					wordMatch,
					originFile.getModel(),
					blameFile.getModel());
		}
	}


	/**
	 * Builds one row per entry. A group starts whenever the originating commit differs from the
	 * previous row's, and the group parity drives alternate shading only once the builder is
	 * finished. Example: commits A, A, B, A give groups 1, 1, 2, 3 and the shading flags true,
	 * true, false, true.
	 */
	private static @NotNull List buildBlameRows(@NotNull BlameNode blameFile,
			@NotNull BlameBuilder blameData) {
		List rows = new ArrayList();
		RepositoryRef blameCommit = blameFile.getModel();
		synchronized (blameData) {
			boolean finished = blameData.isFinished();
			TreeItemState item = null;
			BlameEntry lastEntry = null;
			boolean lastLine = false;
			int group = 0;
			for (int i = 0; i < blameFile.size(); ++i) {
				BlameEntry entry = blameFile.getEntry(i);
				// On the first row item is still null, so the comparison short-circuits before
				// lastEntry is read.
				boolean hasGroup = item == null || !Objects.equals(lastEntry.getOriginatingCommit(), entry.getOriginatingCommit());
				if (hasGroup)
					++group;
				boolean diff = finished && (group % 2) == 1;
				boolean isValid = !entry.isRewritten();
				RepositoryRef entryCommit = entry.getOriginatingCommit();
				boolean isTip = (entryCommit != null)
						&& Objects.equals(entryCommit.getKey(), blameFile.getModelRoot());
				// onTopLevel marks a tip row that follows a non-tip row. onSameLevel marks a tip
				// row whose next row's block key differs from the model root.
				boolean onTopLevel = !lastLine && isTip;
				boolean onSameLevel = isTip && (i < blameFile.size() - 1)
						&& !Objects.equals(blameFile.getEntry(i + 1).getBlockKey(), blameFile.getModelRoot());
				RepositoryRef repo = entry.getOriginatingCommit();
				Commit2 owner = repo != null ? repo.getOwner() : null;
				item = new TreeItemState(
						finished
								? entry
								: null,
						owner,
						hasGroup,
						diff,
						group,
						blameCommit,
						isValid,
						isTip,
						onTopLevel,
						onSameLevel);
				rows.add(item);
				lastEntry = entry;
				lastLine = isTip;
			}
		}
		return rows;
	}


	/**
	 * Sorts candidates into at most one in-place, at most one creation and any number of
	 * similarity candidates, skipping those without content. The in-place candidate wins when its
	 * similarity is at least the best similarity score. Example: in-place 0.8 against similarity
	 * candidates 0.9 and 0.7 picks the 0.9 one. With no similarity candidates, in-place is
	 * preferred over creation, and an empty list yields null.
	 */
	private static @Nullable CommitItem pickOriginCandidate(@NotNull List candidates) {
		CommitItem inPlaceCandidate = null;
		CommitItem newFileCandidate = null;
		List refactored = new ArrayList();
		for (Iterator it = candidates.iterator(); it.hasNext(); ) {
			CommitItem candidate = (CommitItem) it.next();
			BlameLineOrigin change = candidate.getFileContent();
			if (change == null)
				continue;
			CopyDetection type = change.getType();
			if (type == CopyDetection.IN_PLACE) {
				Assertions.assertTrue(inPlaceCandidate == null);
				inPlaceCandidate = candidate;
			}
			else if (type == CopyDetection.CREATION) {
				Assertions.assertTrue(newFileCandidate == null);
				newFileCandidate = candidate;
			}
			else {
				Assertions.assertTrue(type == CopyDetection.SIMILARITY);
				refactored.add(candidate);
			}
		}
		// most similar first
		refactored.sort((Comparator<CommitItem>) (left, right) -> -Comparators.compareNullable(
				Assertions.requireNotNull(left.getFileContent()).getSimilarity(),
				Assertions.requireNotNull(right.getFileContent()).getSimilarity()));
		if (refactored.size() > 0) {
			CommitItem mostSimilar = (CommitItem) refactored.getFirst();
			return ((inPlaceCandidate != null)
					&& (inPlaceCandidate.getFileContent().getSimilarity() != null)
					&& (inPlaceCandidate.getFileContent().getSimilarity() >= (Assertions.requireNotNull(
					Assertions.requireNotNull(mostSimilar.getFileContent())
							.getSimilarity()))))
					? inPlaceCandidate
					: mostSimilar;
		}
		return (inPlaceCandidate != null) ? inPlaceCandidate : newFileCandidate;
	}


	/**
	 * Lists with fewer than two items count as a single high score. Items without content or
	 * similarity are ignored. The result is true only when exactly one item scores strictly above
	 * 0.9 and no counted item scores at or below it. Example: 0.95 and 0.9 give false.
	 */
	private static boolean hasSingleHighScore(List items) {
		if ((items == null) || (items.size() < 2))
			return true;
		List firstItems = new ArrayList();
		List otherItems = new ArrayList();
		for (Iterator it = items.iterator(); it.hasNext(); ) {
			CommitItem item = (CommitItem) it.next();
			BlameLineOrigin diff = item.getFileContent();
			if (diff == null)
				continue;
			Double similarity = diff.getSimilarity();
			if (similarity == null)
				continue;
			if (similarity > 0.9)
				firstItems.add(item);
			else
				otherItems.add(item);
		}
		return (firstItems.size() == 1) && otherItems.isEmpty();
	}

}
