package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes model.
 */
public abstract class ChangesModel {
    // ========================================================================
    // Constants
    // ========================================================================

    /**
     * Maximum file size.
     */
    private static final IntegerProperty maximumFileSize = new MaximumFileSizeProperty();

    private static final BooleanProperty mixedEndingsOption = new BinaryFilesDiffProperty();

    protected static final Logger2 log8 = Log.getLogger("sc.changesview.model");

    // ========================================================================
    // Variables
    // ========================================================================

    @NotNull
    private final ComparePreferences source;

    /**
     * Thread safety aid utility.
     */
    @NotNull
    final ActivationMode threadGuard;

    /**
     * Generic lock.
     */
    final Object lock;

    /**
     * Compare settings.
     */
    @NotNull
    CompareOptions state;

    /**
     * Comparison computation result.
     */
    @Nullable
    SettingsKey contents;

    // ========================================================================
    // Constructor
    // ========================================================================

    /**
     * Creates new model.
     *
     * @param lines        Lines.
     * @param source       Compare settings source.
     * @param threadGuard  Thread guard, never {@code null}.
     */
    protected ChangesModel(
        @NotNull List lines,
        @NotNull ComparePreferences source,
        @NotNull ActivationMode threadGuard
    ) {
        lock = new Object();
        this.source = source;
        this.threadGuard = threadGuard;
        this.state = new CompareOptions(lines, source.createSettings(), Language.None, false, CompactSettings.DEFAULT, true);
    }

    // ========================================================================
    // Protected methods
    // ========================================================================

    /**
     * Applies the maximum file size to given source.
     *
     * @param source  Input source. (Optional)
     * @return  Size limited input source.
     */
    @Nullable
    public static InputStreamSource limitSize(@Nullable InputStreamSource source) {
        return InputStreamSource.withLimit(source, maximumFileSize.getValue());
    }

    /**
     * Builds input for given reader factory.
     *
     * @param factory     Document factory.
     * @param leftInput   Left content reader.
     * @param rightInput  Right content reader.
     * @param leftEncoding  Left content writer.
     * @param rightEncoding  Right content writer.
     * @param leftSource  Left resource source.
     * @param rightSource  Right resource source.
     * @param leftEnding  Left end-of-line type.
     * @param rightEnding  Right end-of-line type.
     * @param leftFallback  Left fallback end-of-line type.
     * @param rightFallback  Right fallback end-of-line type.
     * @param mergeLeft  Left merge allowed.
     * @param mergeRight  Right merge allowed.
     * @param progress    Progress flag.
     * @param createOptions     Create options, never {@code null}.
     * @param skipFileInfo  Skip file info completely (for creation).
     * @return  Comparison input.
     * @throws IOException         Exception.
     * @throws CancelledIOException  Computation was cancelled.
     */
    protected static DiffRequest buildContents(
        @NotNull DocumentFactory factory,
        @NotNull ReaderFactory leftInput,
        @NotNull ReaderFactory rightInput,
        @Nullable WriterFactory leftEncoding,
        @Nullable WriterFactory rightEncoding,
        @Nullable InputStreamSource leftSource,
        @Nullable InputStreamSource rightSource,
        @Nullable LineEndingType leftEnding,
        @Nullable LineEndingType rightEnding,
        @Nullable LineEndingType leftFallback,
        @Nullable LineEndingType rightFallback,
        boolean mergeLeft,
        boolean mergeRight,
        @NotNull Flag progress,
        @NotNull CreateOptions createOptions,
        boolean skipFileInfo
    ) throws IOException, CancelledIOException {
        return createFileContents(
            leftEncoding,
            rightEncoding,
            leftEnding,
            rightEnding,
            leftFallback,
            rightFallback,
            mergeLeft,
            mergeRight,
            createOptions,
            skipFileInfo,
            createSideInput(factory, leftInput, leftSource, leftEnding, progress, skipFileInfo),
            createSideInput(factory, rightInput, rightSource, rightEnding, progress, skipFileInfo)
        );
    }

    /**
     * Returns text length of line.
     *
     * @param lineSource  Line source.
     * @param line        Line number.
     * @return  Text length of line.
     */
    public static int getTextLength(@NotNull ChangeLineSource lineSource, int line) {
        DiffBlockList side = (DiffBlockList)lineSource;
        MergedLineDiffResult diff = side.data;
        ComparisonSide lr = side.side;
        int length = 0;
        // Sums the text length of all source lines before the given line on this side, i.e. the
        // character offset of that line's start.
        for (int i = 0; i < side.leftLineNumbers[line]; i++) {
            length += diff.lineText(diff.sourceIndex(i, lr), lr).length();
        }
        return length;
    }

    /**
     * Asserts that given changes span continuously.
     *
     * @throws LocalizedException  Changes are not continuous.
     */
    public static void checkContinuous(List changes) {
        //
        // Check if list of changes spans continuously from first to last change
        //
        int prevLeftTo = 0;
        int prevRightTo = 0;

        for (Iterator i = changes.iterator(); i.hasNext(); ) {
            ChangeSpan change = (ChangeSpan)i.next();
            int leftFrom = change.getLeftStart();
            int leftTo = change.getLeftEnd();
            int rightFrom = change.getRightStart();
            int rightTo = change.getRightEnd();

            // Each change must start exactly where the previous one ended on both sides and be
            // non-empty on at least one side; e.g. (0-3, 0-3) followed by (3-3, 3-5) is valid,
            // (3-3, 3-3) is not.
            boolean ok =
                leftFrom == prevLeftTo
                    && (leftTo > leftFrom || leftTo == leftFrom && rightTo > rightFrom)
                    && rightFrom == prevRightTo
                    && (rightTo > rightFrom || rightTo == rightFrom && leftTo > leftFrom);

            // Previous ends are updated before the check fails, but the throw makes that
            // irrelevant; the dump marks the offending change with "!".
            prevLeftTo = leftTo;
            prevRightTo = rightTo;

            if (!ok) {
                StringBuilder details = new StringBuilder();
                for (Iterator j = changes.iterator(); j.hasNext(); ) {
                    ChangeSpan change2 = (ChangeSpan)j.next();
                    details.append("\n");

                    if (change2 == change) {
                        details.append("!");
                    }

                    details
                        .append("leftFrom=").append(change2.getLeftStart())
                        .append(";leftTo=").append(change2.getLeftEnd())
                        .append(";rightFrom=").append(change2.getRightStart())
                        .append(";rightTo=").append(change2.getRightEnd());
                }

                throw new LocalizedException("assertContinuous", details.toString());
            }
        }
    }

    /**
     * Creates side view for given side. No side view by default.
     *
     * @param side      Side.
     * @param contents  Comparison input.
     * @return  Side view, or {@code null}.
     */
    @Nullable
    protected DiffOptions createSideView(@NotNull ComparisonSide side, @NotNull DiffRequest contents) {
        return null;
    }

    /**
     * @return  {@code true} if compact mode is active.
     */
    public final boolean isCompact() {
        threadGuard.checkUiThread();
        boolean compact;
        synchronized (lock) {
            compact = state.compact;
        }
        return compact;
    }

    /**
     * Switches compact mode and updates current contents layout.
     *
     * @param compact  New compact mode.
     */
    public final void setCompact(boolean compact) {
        threadGuard.checkUiThread();
        synchronized (lock) {
            if (state.compact == compact) {
                return;
            }

            // Compact mode only changes the layout, so existing contents are rebuilt with a new
            // layout instead of being recomputed.
            state = new CompareOptions(state.lines, state.settings, state.language, compact, state.compactParams, state.enabled);
            if (contents == null) {
                return;
            }

            setContents(
                createContentsState(
                    contents.diff,
                    contents.request,
                    contents.selection,
                    contents.compareState,
                    contents,
                    contents.revision,
                    contents.leftInput,
                    contents.rightInput,
                    createLayout(contents, state),
                    state
                ),
                contents
            );
        }
    }

    /**
     * Clears current contents.
     */
    public void clear() {
        log8.info("Clearing contents");
        threadGuard.checkUiThread();
        synchronized (lock) {
            setContents((SettingsKey)null, (SettingsKey)null);
        }
    }

    /**
     * @return  Current contents, or {@code null}.
     */
    @Nullable
    public SettingsKey getContents() {
        threadGuard.checkUiThread();
        SettingsKey current;
        synchronized (lock) {
            current = this.contents;
        }
        return current;
    }

    /**
     * @return  Diff of the current contents, or {@code null}.
     */
    @Nullable
    public DiffView getDiff() {
        SettingsKey current = getContents();
        return current != null ? new TextDiffView(current) : null;
    }

    /**
     * @return  Current compare language.
     */
    @NotNull
    public Language getLanguage() {
        threadGuard.checkUiThread();
        Language language;
        synchronized (lock) {
            language = state.language;
        }
        return language;
    }

    /**
     * Expands the context of current contents layout.
     *
     * @param kind  Expansion kind.
     * @param from  First position.
     * @param to    Second position.
     */
    public void expandContext(PaneMode kind, int from, int to) {
        threadGuard.checkUiThread();
        synchronized (lock) {
            if (contents == null) {
                return;
            }

            // Expansion changes only the layout; diff and selection are reused.
            ContextualDiffRanges layout = contents.layout.expandRange(from, to, kind);
            setContents(
                createContentsState(
                    contents.diff,
                    contents.request,
                    contents.selection,
                    contents.compareState,
                    contents,
                    contents.revision,
                    contents.leftInput,
                    contents.rightInput,
                    layout,
                    state
                ),
                contents
            );
        }
    }

    /**
     * Changes selection of current contents.
     *
     * @param selection  New selection.
     * @return  {@code true} if contents have been updated.
     */
    public final boolean setSelection(@NotNull EditSet selection) {
        threadGuard.checkUiThread();
        synchronized (lock) {
            if (contents == null) {
                return false;
            }

            EditSet newSelection = restrictSelection(selection, contents.request);
            // An unchanged selection after restriction leaves the contents untouched.
            if (EditSet.sameContent(newSelection, contents.selection)) {
                return false;
            }

            setContents(
                createContentsState(
                    MergedLineDiffResult.withAnnotations(contents.diff, newSelection),
                    contents.request,
                    newSelection,
                    contents.compareState,
                    contents,
                    contents.revision,
                    contents.leftInput,
                    contents.rightInput,
                    contents.layout,
                    state
                ),
                contents
            );
            return true;
        }
    }

    /**
     * Changes compare language and recomputes current contents.
     *
     * @param language  New language.
     * @return  {@code true} if contents have been recomputed.
     * @throws CancelledIOException  Computation was cancelled.
     */
    public final boolean setLanguage(@NotNull Language language) throws CancelledIOException {
        threadGuard.checkBackgroundThread();
        CompareOptions newState;
        SettingsKey currentContents;
        synchronized (lock) {
            LineCompareOptions settings = source.createSettings();
            // Nothing to do if neither the compare settings nor the language changed; the new
            // state is stored even when there are no contents.
            if (settings.equals(state.settings) && language == state.language) {
                return false;
            }

            newState = new CompareOptions(state.lines, settings, language, state.compact, state.compactParams, state.enabled);
            state = newState;
            // The contents are captured under the lock, then computed outside it so the UI thread
            // is not blocked; setContents later discards the result if the contents changed
            // meanwhile.
            currentContents = this.contents;
            if (currentContents == null) {
                return false;
            }
        }

        SettingsKey newContents = computeContents(
            currentContents.getRequest(),
            currentContents.selection,
            newState,
            currentContents,
            currentContents.revision,
            newState.language,
            newState.settings,
            null,
            Flag.NONE
        );
        synchronized (lock) {
            setContents(newContents, currentContents);
        }
        return true;
    }

    /**
     * Reads and computes new contents.
     *
     * @param reader     Contents reader, or {@code null} to clear contents.
     * @param selection  Selection.
     * @param language   Compare language, or {@code null} to keep the current one.
     * @param refresh    Passed to the reader.
     * @param force      Recompute even if contents are unchanged.
     * @param progress   Cancellation flag.
     * @return  {@code true} if contents have been updated.
     * @throws IOException          Exception.
     * @throws CancelledIOException  Computation was cancelled.
     */
    protected final boolean updateContents(
        @Nullable ContentsReader reader,
        @NotNull EditSet selection,
        @Nullable Language language,
        boolean refresh,
        boolean force,
        @NotNull Flag progress
    ) throws IOException, CancelledIOException {
        threadGuard.checkBackgroundThread();
        SettingsKey previous;
        CompareOptions currentState;
        synchronized (lock) {
            previous = this.contents;
            // A null reader clears the contents; the result tells whether anything was there
            // before.
            if (reader == null) {
                boolean hadContents = this.contents != null;
                setContents((SettingsKey)null, (SettingsKey)null);
                return hadContents;
            }

            if (language == null) {
                language = this.state.language;
            }

            this.state = new CompareOptions(this.state.lines, source.createSettings(), language, this.state.compact, this.state.compactParams, this.state.enabled);
            currentState = this.state;
        }

        DiffRequest request = reader.read(refresh);
        DiffRequest previousRequest = previous != null ? previous.getRequest() : null;
        // The recomputation is skipped when the input, its editability and the settings are
        // unchanged, unless forced.
        if (previousRequest != null && request != null && isSameContents(request, previousRequest)
            && request.leftEditable == previousRequest.leftEditable && request.rightEditable == previousRequest.rightEditable
            && LineCompareOptions.sameOptions(previous.compare.settings, this.state.settings)
            && !force) {
            return false;
        }

        threadGuard.checkBackgroundThread();
        // Fresh reads always start at revision 0; saves carry the previous revision forward.
        int revision = 0;
        SettingsKey newContents;
        if (request != null) {
            newContents = computeContents(request, selection, currentState, previous, revision, language, this.state.settings, null, progress);
        } else {
            newContents = null;
        }

        log8.info("Updating contents to " + newContents);
        synchronized (lock) {
            setContents(newContents, previous);
        }
        return true;
    }

    /**
     * Computes contents after save.
     *
     * @param request      Comparison input, or {@code null} to clear contents.
     * @param selection    Selection.
     * @param language     Compare language.
     * @param initializer  Layout initializer. (Optional)
     * @param previous     Contents before save.
     * @param progress     Cancellation flag.
     * @return  New contents, or {@code null}.
     * @throws CancelledIOException  Computation was cancelled.
     */
    @Nullable
    protected final SettingsKey updateContentsAfterSave(
        @Nullable DiffRequest request,
        @NotNull EditSet selection,
        @NotNull Language language,
        @Nullable LayoutInitializer initializer,
        @NotNull SettingsKey previous,
        @NotNull Flag progress
    ) throws CancelledIOException {
        threadGuard.checkBackgroundThread();
        CompareOptions currentState;
        synchronized (lock) {
            // A null request clears the contents, but only if they are still the ones before the
            // save.
            if (request == null) {
                setContents(null, previous);
                return null;
            }

            currentState = this.state;
        }

        SettingsKey newContents = computeContents(request, selection, currentState, previous, previous.revision, language, source.createSettings(), initializer, progress);
        // A cancelled computation is not published and null is returned.
        if (progress.isRaised()) {
            return null;
        }

        log8.info("Updating contents after save to " + newContents);
        synchronized (lock) {
            setContents(newContents, previous);
        }
        return newContents;
    }

    /**
     * @return  Current contents, or {@code null}.
     */
    @Nullable
    protected final SettingsKey getCurrentContents() {
        SettingsKey current;
        synchronized (lock) {
            current = this.contents;
        }
        return current;
    }

    /**
     * Computes contents for given comparison input.
     *
     * @param request      Comparison input.
     * @param selection    Selection.
     * @param options      Compare options.
     * @param previous     Previous contents. (Optional)
     * @param revision     Revision number.
     * @param language     Compare language.
     * @param settings     Compare algorithm settings.
     * @param initializer  Layout initializer. (Optional)
     * @param progress     Cancellation flag.
     * @return  Computed contents.
     * @throws CancelledIOException  Computation was cancelled.
     */
    private SettingsKey computeContents(
        @NotNull DiffRequest request,
        @NotNull EditSet selection,
        @NotNull CompareOptions options,
        @Nullable SettingsKey previous,
        int revision,
        @NotNull Language language,
        @NotNull LineCompareOptions settings,
        @Nullable LayoutInitializer initializer,
        @NotNull Flag progress
    ) throws CancelledIOException {
        threadGuard.checkBackgroundThread();
        NullablePair alignment = computeAlignment(request, language, settings, progress);
        TextLines leftLines = request.getLeft().getLines();
        TextLines rightLines = request.getRight().getLines();
        try {
            StyleKind[][] leftTokens = SyntaxHighlighter.getTokens(leftLines, language);
            StyleKind[][] rightTokens = SyntaxHighlighter.getTokens(rightLines, language);
            List changes = ((ConfigurableItems)alignment.first).getItems();
            int leftCount = leftLines.size();
            int rightCount = rightLines.size();
            List[] leftDetails = newListArray(leftCount);
            List[] rightDetails = newListArray(rightCount);
            DiffBlockApplier mapper = (DiffBlockApplier)alignment.second;
            // Without a mapper the per-line detail lists stay null.
            if (mapper != null) {
                mapper.applyTo(
                    (line, details) -> leftDetails[line] = details,
                    (line, details) -> rightDetails[line] = details,
                    leftCount,
                    rightCount
                );
            }

            EditSet newSelection = restrictSelection(selection, request);
            ConfigurableItems items = new ConfigurableItems(changes, ((ConfigurableItems)alignment.first).getConfig());
            MergedLineDiffResult diff = MergedLineDiffResult.create(leftLines, rightLines, leftTokens, rightTokens, changes, leftDetails, rightDetails, language, newSelection);
            // The diff must keep the input lines of each side unchanged.
            Assertions.assertTrue(TextLines.fromList(diff.textsFor(ComparisonSide.LEFT)).equals(leftLines));
            Assertions.assertTrue(TextLines.fromList(diff.textsFor(ComparisonSide.RIGHT)).equals(rightLines));
            DiffOptions leftView = getSideView(request, ComparisonSide.LEFT);
            DiffOptions rightView = getSideView(request, ComparisonSide.RIGHT);
            ContextualDiffRanges layout = ContextualDiffRanges.fromChanges(diff, changes, options.compact, options.compactParams);
            if (initializer != null) {
                layout = initializer.initialize(diff, layout);
            }

            return createContentsState(diff, request, newSelection, items, previous, revision, leftView, rightView, layout, options);
        } catch (LocalizedException e) {
            throw e;
        } catch (RuntimeException e) {
            log8.error("Failure for " + request);
            throw createFailure("computeContents", request.getLeft().getLines(), request.getRight().getLines(), options, e);
        }
    }

    /**
     * Makes the contents after an edit of a side the current ones, unless the contents changed
     * meanwhile.
     *
     * @param expected     Contents the edit was applied to.
     * @param newContents  Contents after the edit.
     * @return  {@code true} if the new contents have been set.
     */
    final boolean applyEdit(@NotNull SettingsKey expected, @NotNull SettingsKey newContents) {
        synchronized (lock) {
            if (this.contents != expected) {
                return false;
            }
            setContents(newContents, expected);
            return true;
        }
    }

    /**
     * Sets contents, unless the expected contents are obsolete. Must be called while holding the lock.
     *
     * @param newContents  New contents. (Optional)
     * @param expected     Contents the new ones were computed from. (Optional)
     */
    private void setContents(@Nullable SettingsKey newContents, @Nullable SettingsKey expected) {
        // Callers must hold the lock so the obsolete check and the assignment are atomic.
        Assertions.assertTrue(Thread.holdsLock(lock));
        if (log8.isDebugEnabled()) {
            // Debug logging shows up to five caller frames, dropping this method's own frame.
            List<StackTraceElement> stack = Arrays.asList(new Exception().getStackTrace());
            if (stack.size() > 1) {
                stack = stack.subList(1, stack.size());
            }
            if (stack.size() > 5) {
                stack = stack.subList(0, 5);
            }
            log8.debug("Setting contents " + newContents + " [" + stack.stream().map(element -> {
                String className = element.getClassName();
                return className.substring(className.lastIndexOf(".") + 1) + "." + element.getMethodName() + ":"
                    + element.getLineNumber();
            }).collect(Collectors.joining(",")) + "]");
        }

        // An update computed from contents that have since been replaced is dropped, so a slow
        // background computation cannot overwrite newer contents.
        if (expected != null && expected != this.contents) {
            log8.warn("Skipping update of obsolete contents " + expected + ", current contents: " + this.contents);
            return;
        }

        this.contents = newContents;
    }

    /**
     * Returns side view for given side if the side is editable and a plain comparison.
     *
     * @param request  Comparison input.
     * @param side     Side.
     * @return  Side view, or {@code null}.
     */
    @Nullable
    private DiffOptions getSideView(DiffRequest request, @NotNull ComparisonSide side) {
        if (side.isLeft() && !request.leftEditable || side.isRight() && !request.rightEditable) {
            return null;
        }

        if (!(side.isLeft() ? request.left : request.right).isPlainComparison()) {
            return null;
        }

        return createSideView(side, request);
    }

    /**
     * Translates provided options into file contents.
     *
     * @param leftEncoding  Left content writer. (Optional)
     * @param rightEncoding  Right content writer. (Optional)
     * @param leftEnding  Left end-of-line type. (Optional)
     * @param rightEnding  Right end-of-line type. (Optional)
     * @param leftFallback  Left fallback end-of-line type. (Optional)
     * @param rightFallback  Right fallback end-of-line type. (Optional)
     * @param mergeLeft  Is merge into left enabled.
     * @param mergeRight  Is merge into right enabled.
     * @param createOptions  Create options, never {@code null}.
     * @param skipFileInfo  Skip file info completely (for creation).
     * @param leftInput   Left text comparison options.
     * @param rightInput  Right text comparison options.
     * @return  File contents of provided options.
     */
    private static DiffRequest createFileContents(
        @Nullable WriterFactory leftEncoding,
        @Nullable WriterFactory rightEncoding,
        @Nullable LineEndingType leftEnding,
        @Nullable LineEndingType rightEnding,
        @Nullable LineEndingType leftFallback,
        @Nullable LineEndingType rightFallback,
        boolean mergeLeft,
        boolean mergeRight,
        @NotNull CreateOptions createOptions,
        boolean skipFileInfo,
        TextComparisonOptions leftInput,
        TextComparisonOptions rightInput
    ) {
        LineEndingType leftEnding2 = leftInput.pathFilter;
        LineEndingType rightEnding2 = rightInput.pathFilter;
        LineSeparator leftLineSeparator = leftEnding2.supplyLineSeparatorWriter();
        LineSeparator rightLineSeparator = rightEnding2.supplyLineSeparatorWriter();
        if (isSingleEnding(leftInput)) {
            if (leftLineSeparator == null && leftFallback != null) {
                leftLineSeparator = leftFallback.supplyLineSeparatorWriter();
            }
            if (leftLineSeparator == null && rightLineSeparator != null) {
                leftLineSeparator = rightLineSeparator;
            }
        }

        if (isSingleEnding(rightInput)) {
            if (rightLineSeparator == null && rightFallback != null) {
                rightLineSeparator = rightFallback.supplyLineSeparatorWriter();
            }
            if (rightLineSeparator == null && leftLineSeparator != null) {
                rightLineSeparator = leftLineSeparator;
            }
        }

        // Merging into a side needs a known separator on both sides and is disabled when that side
        // trims whitespace.
        boolean hasSeparator = leftLineSeparator != null && rightLineSeparator != null;
        // Mixed line endings on either side make the comparison not editable.
        String editIssue = leftEnding2 == LineEndingType.MIXED || rightEnding2 == LineEndingType.MIXED
            ? "Not editable because of mixed line-endings."
            : null;

        // An explicitly given line ending wins over the detected one.
        LineEndingType effectiveLeftEnding = leftEnding != null ? leftEnding : leftEnding2;
        LineEndingType effectiveRightEnding = rightEnding != null ? rightEnding : rightEnding2;
        return createOptions.createFileContents(leftInput, rightInput,
            !leftInput.trimWhitespace && hasSeparator && mergeLeft,
            !rightInput.trimWhitespace && hasSeparator && mergeRight, editIssue,
            leftEncoding, rightEncoding,
            leftLineSeparator, rightLineSeparator,
            leftEnding2, rightEnding2,
            effectiveLeftEnding, effectiveRightEnding,
            skipFileInfo);
    }

    /**
     * Builds string comparison input for given string reader factory.
     *
     * @param factory  Document factory.
     * @param input    String reader factory.
     * @param source   Input source. (Optional)
     * @param ending   End-of-line type. (Optional)
     * @param progress Progress flag.
     * @param skipFileInfo  Skip file info completely (for creation).
     * @return  String comparison input.
     * @throws IOException         Exception.
     * @throws CancelledIOException  Computation was cancelled.
     */
    @NotNull
    private static TextComparisonOptions createSideInput(
        @NotNull DocumentFactory factory,
        @NotNull ReaderFactory input,
        @Nullable InputStreamSource source,
        @Nullable LineEndingType ending,
        @NotNull Flag progress,
        boolean skipFileInfo
    ) throws IOException, CancelledIOException {
        // In creation mode no size limit (0) and no file source is used.
        int sizeLimit = skipFileInfo ? 0 : maximumFileSize.getValue();
        FileComparisonDetails contents = FileComparisonDetails.loadComparison(
            input,
            source,
            ending,
            skipFileInfo ? null : factory.detect(input, source),
            false,
            sizeLimit,
            progress
        );

        return new TextComparisonOptions(
            contents.getLines(),
            contents.isFileInfoPresent(),
            contents.isReadFailed(),
            !contents.isSourceAvailable(),
            contents.getContentStatus()
        );
    }

    /**
     * Creates new comparison contents state.
     *
     * @param diff  Diff.
     * @param contents  Contents.
     * @param newSelection  Selection.
     * @param alignment  Alignment.
     * @param oldState     Old state to use as basis for caching.
     * @param revision  Revision number.
     * @param leftInput      Left side view. Optional.
     * @param rightInput      Right side view. Optional.
     * @param layout            Comparison layout.
     * @param compare        Compare options.
     * @return  Comparison contents state.
     */
    @NotNull
    static SettingsKey createContentsState(
        @NotNull MergedLineDiffResult diff,
        @NotNull DiffRequest contents,
        @NotNull EditSet newSelection,
        ConfigurableItems alignment,
        @Nullable SettingsKey oldState,
        int revision,
        @Nullable DiffOptions leftInput,
        @Nullable DiffOptions rightInput,
        @NotNull ContextualDiffRanges layout,
        @NotNull CompareOptions compare
    ) {
        List alignmentItems = alignment.getItems();

        TextComparisonOptions left = contents.getLeft();
        TextComparisonOptions right = contents.getRight();

        boolean sameContents =
            oldState != null && oldState.request.isSameAs(contents);

        LineView leftView = diff.viewFor(ComparisonSide.LEFT);
        LineView rightView = diff.viewFor(ComparisonSide.RIGHT);
        LineView combinedView = diff.unifiedView();

        // Region tables are reused only for the same request, so scroll/region positions survive
        // recomputation of identical input.
        DiffLineTable leftResult = buildSide(leftView, layout, sameContents ? oldState.leftLayout.index : new RegionTable(compare.lines), true, false);
        DiffLineTable rightResult = buildSide(rightView, layout, sameContents ? oldState.rightLayout.index : new RegionTable(compare.lines), false, true);
        DiffLineTable combinedResult = buildSide(combinedView, layout, sameContents ? oldState.centerLayout.index : new RegionTable(compare.lines), true, true);

        // Side tables only fill their own side mapping, which must agree with the combined
        // old-to-new mapping.
        Assertions.assertTrue(Arrays.equals(leftResult.rightNumbers, leftResult.leftCompact));
        Assertions.assertTrue(Arrays.equals(rightResult.rightNumbers, rightResult.rightCompact));

        List sideChanges = computeSideChanges(alignmentItems, leftResult, rightResult);
        List sideChangesWithoutUnchanged = (List)sideChanges.stream()
            .filter(c -> ((ChangeSpan)c).getType() != LineChangeType.unchanged)
            .collect(Collectors.toList());

        List lineChanges = computeLineChanges(alignmentItems, combinedResult);
        List lineChangesWithoutUnchanged = (List)lineChanges.stream()
            .filter(c -> ((LineChange)c).getType() != LineChangeType.unchanged)
            .collect(Collectors.toList());

        MultiMap leftChanges = indexChanges(sideChangesWithoutUnchanged, ComparisonSide.LEFT, leftResult.lines.length);
        MultiMap rightChanges = indexChanges(sideChangesWithoutUnchanged, ComparisonSide.RIGHT, rightResult.lines.length);

        DiffBlockList left2 = new DiffBlockList(
            leftResult.segments,
            leftResult.leftNumbers,
            Assertions.requireNotNull(leftResult.flags),
            Assertions.requireNotNull(leftResult.rightNumbers),
            leftResult.lines,
            leftResult.lineData,
            leftChanges,
            leftInput != null,
            ComparisonSide.LEFT,
            sideChanges,
            Assertions.requireNotNull(leftResult.regionTable),
            diff
        );

        DiffBlockList right2 = new DiffBlockList(
            rightResult.segments,
            rightResult.leftNumbers,
            Assertions.requireNotNull(rightResult.flags),
            Assertions.requireNotNull(rightResult.rightNumbers),
            rightResult.lines,
            rightResult.lineData,
            rightChanges,
            rightInput != null,
            ComparisonSide.RIGHT,
            sideChanges,
            Assertions.requireNotNull(rightResult.regionTable),
            diff
        );

        DiffResult center = new DiffResult(
            combinedResult.segments,
            combinedResult.leftNumbers,
            combinedResult.flags,
            combinedResult.rightNumbers,
            combinedResult.lines,
            combinedResult.lineData,
            lineChanges,
            lineChangesWithoutUnchanged,
            Assertions.requireNotNull(combinedResult.regionTable),
            diff
        );

        boolean trimWhitespace = left.isTrimWhitespace() || right.isTrimWhitespace();
        boolean ignoreCase = left.isIgnoreCase() || right.isIgnoreCase();
        boolean ignoreComments = left.isIgnoreComments() || right.isIgnoreComments();
        return new SettingsKey(
            contents,
            alignment,
            diff.getLanguage(),
            diff,
            newSelection,
            revision,
            trimWhitespace,
            ignoreCase,
            ignoreComments,
            contents.getDisplayName(),
            contents.getLeftDescription(),
            contents.getRightDescription(),
            sideChangesWithoutUnchanged,
            sideChanges,
            left2,
            right2,
            center,
            leftInput,
            rightInput,
            layout,
            compare
        );
    }

    /**
     * Creates change index for given side.
     *
     * @param changes         List of changes for index.
     * @param side           Side.
     * @param maxLeftPosition  Maximum line position.
     * @return  Change index for side.
     */
    private static MultiMap indexChanges(
        @Nullable List changes,
        @NotNull ComparisonSide side,
        int maxLeftPosition) {
        MultiMap index = MultiMap.newSetMultimap();

        if (changes == null) {
            return index;
        }

        for (Iterator i = changes.iterator(); i.hasNext(); ) {
            ChangeSpan change = (ChangeSpan)i.next();
            int start = change.startFor(side);
            int end = change.endFor(side);

            Assertions.assertTrue(
                start >= 0 && start <= maxLeftPosition && end >= 0 && end <= maxLeftPosition
            );

            // Empty spans are indexed at the line after and the line before the gap so either
            // neighbour finds them; positions outside the side are skipped.
            if (end <= start) {
                //
                // Empty line span
                // Use start, end-1 as visible start, end positions.
                //
                if (start < maxLeftPosition) {
                    index.put(Integer.valueOf(start), change);
                }

                if (end > 0) {
                    index.put(Integer.valueOf(end - 1), change);
                }
            } else {
                for (int j = start; j < end; j++) {
                    index.put(Integer.valueOf(j), change);
                }
            }
        }

        return index;
    }

    /**
     * Trims to plain comparison.
     *
     * @param selection  Current selection.
     * @param contents      Input source contents.
     * @return  Plain comparison.
     */
    private static EditSet restrictSelection(
        @NotNull EditSet selection,
        @NotNull DiffRequest contents
    ) {
        // A selection with additions on a non-plain left side, or removals on a non-plain right
        // side, is dropped entirely.
        return !contents.left.isPlainComparison() && !selection.getAdded().isEmpty()
            || !contents.right.isPlainComparison() && !selection.getRemoved().isEmpty()
            ? EditSet.EMPTY
            : selection;
    }

    /**
     * Returns if specified text lines have just single ending.
     *
     * @param lines The lines.
     * @return {@code true} if lines are empty or consist of a single line without line separator.
     */
    private static boolean isSingleEnding(TextComparisonOptions lines) {
        TextLines texts = lines.getLines();
        // Empty content or a single line without separator has no own line ending, so it borrows
        // one from the fallback or the other side.
        return texts.isEmpty()
            || texts.size() == 1 && !LineEndingType.hasLineSeparator(texts.getLine(0));
    }

    /**
     * Tests if side is all the same.
     *
     * @param strings1 Left string comparison options.
     * @param strings2 Right string comparison options.
     * @return {@code true} if side is same.
     */
    private static boolean isSameSide(
        TextComparisonOptions strings1,
        TextComparisonOptions strings2
    ) {
        return strings1.lines.equals(strings2.lines)
            && strings1.isTrimWhitespace() == strings2.isTrimWhitespace()
            && strings1.isIgnoreCase() == strings2.isIgnoreCase()
            && strings1.isIgnoreComments() == strings2.isIgnoreComments();
    }

    /**
     * Tests if contents has same contents.
     *
     * @param oldContents  Old contents.
     * @param newContents  New contents.
     * @return {@code true} if contents is same otherwise {@code false}.
     */
    private static boolean isSameContents(
        DiffRequest oldContents,
        DiffRequest newContents
    ) {
        if (!Objects.equals(oldContents.getKey(), newContents.getKey())) {
            return false;
        }

        TextComparisonOptions oldLeft = oldContents.getLeft();
        TextComparisonOptions newLeft = newContents.getLeft();
        TextComparisonOptions oldRight = oldContents.getRight();
        TextComparisonOptions newRight = newContents.getRight();
        return isSameSide(oldLeft, newLeft) && isSameSide(oldRight, newRight);
    }

    /**
     * Computes alignment for provided contents.
     *
     * @param contents   String comparison options.
     * @param compareMode Compare mode.
     * @param settings    Compare algorithm settings.
     * @param progress    Cancellation flag.
     * @return  Alignment.
     * @throws CancelledIOException  Computation was cancelled.
     */
    @NotNull
    private static NullablePair computeAlignment(
        @NotNull DiffRequest contents,
        @NotNull Language compareMode,
        @NotNull LineCompareOptions settings,
        @NotNull Flag progress
    ) throws CancelledIOException {
        TextComparisonOptions leftContents = contents.getLeft();
        TextComparisonOptions rightContents = contents.getRight();

        boolean ignoreComments =
            leftContents.isIgnoreComments() || rightContents.isIgnoreComments();
        // Ignoring comments, trimming whitespace with the option off, or trimming on only one side
        // skips alignment; the result then has no block changes and the whole file is treated as
        // one unchanged span.
        if (ignoreComments) {
            return new NullablePair(
                new ConfigurableItems(null, settings),
                null);
        }

        boolean trim = leftContents.isTrimWhitespace() || rightContents.isTrimWhitespace();
        if (!mixedEndingsOption.getValueSynchronized() && trim) {
            return new NullablePair(
                new ConfigurableItems(null, settings),
                null);
        }

        boolean trimAny = leftContents.isTrimWhitespace() != rightContents.isTrimWhitespace();
        if (trimAny) {
            return new NullablePair(
                new ConfigurableItems(null, settings),
                null);
        }

        TextLines linesLeft = leftContents.getLines();
        TextLines linesRight = rightContents.getLines();

        TextLinesPair sequences = new TextLinesPair(linesLeft, linesRight);

        WhitespaceNormalizer quickHashes = settings.toComparisonSettings();
        BlockDiffer differ = new BlockDiffer(
            sequences,
            quickHashes,
            () -> {
                // Cancellation is checked during block building and comparison; the internal
                // exception is translated to the checked one at the end.
                if (progress.isRaised()) {
                    throw new DiffCancelledException();
                }
            },
            settings.getCompareBlockBuildOptions().getCoalesceNearbyChangeBlocks()
        );

        try {
            Pair alignment_ = CompareBlockBuilder.compare(
                linesLeft,
                linesRight,
                compareMode,
                differ.getBlocks(),
                settings,
                true,
                () -> {
                    if (progress.isRaised()) {
                        throw new DiffCancelledException();
                    }
                }
            );

            return new NullablePair(
                new ConfigurableItems((List)alignment_.first, settings),
                (DiffBlockApplier)alignment_.second
            );
        } catch (DiffCancelledException yi) {
            throw new CancelledIOException(yi);
        }
    }

    /**
     * Computes file layout from comparison contents and context settings.
     *
     * @param state State.
     * @param settings  Compare settings.
     * @return  File layout to apply.
     */
    @NotNull
    private static ContextualDiffRanges createLayout(SettingsKey state, CompareOptions settings) {
        ContextualDiffRanges result = ContextualDiffRanges.fromChanges(
            state.diff,
            state.compareState.getItems(),
            settings.compact,
            settings.compactParams
        );

        return result;
    }

    /**
     * Builds diff lines structure for given line source.
     *
     * @param view  Line view.
     * @param ranges       Contextual ranges.
     * @param previousRegionTable  Previous region table. (Optional)
     * @param populateLeft  If valid left positions should be generated.
     * @param populateRight  If valid right positions should be generated.
     * @return  Diff lines structure.
     */
    @NotNull
    private static DiffLineTable buildSide(
        @NotNull LineView view,
        @NotNull ContextualDiffRanges ranges,
        @Nullable RegionTable previousRegionTable,
        boolean populateLeft,
        boolean populateRight
    ) {
        int linesOnSide = view.size();
        List layoutKinds = new ArrayList();
        List sourceIndices = new ArrayList();
        List lines = new ArrayList();
        List annotations = new ArrayList();

        int[] newToOldLeft = populateLeft ? filledArray(view.leftCount(), -1) : null;
        int[] newToOldRight = populateRight ? filledArray(view.rightCount(), -1) : null;
        int[] oldToNewCombined = filledArray(view.size(), -1);
        int blockStart = -1;
        boolean hasLayoutNew = false;

        for (int combinedIndex = 0; combinedIndex < linesOnSide; combinedIndex++) {
            int sourceIndex = view.sourceIndex(combinedIndex);
            // Lines outside the visible context ranges are collected into a collapsed block, which
            // is emitted as a single meta line once a visible line or the end is reached.
            if (!ranges.contains(sourceIndex)) {
                //
                // Remember region start.
                //
                if (blockStart == -1) {
                    blockStart = combinedIndex;
                }
            } else {
                //
                // Add region.
                //
                addChangedBlock(
                    blockStart,
                    combinedIndex,
                    linesOnSide,
                    layoutKinds,
                    sourceIndices,
                    lines,
                    annotations,
                    view,
                    newToOldLeft,
                    newToOldRight,
                    oldToNewCombined
                );

                // Side mappings are set before the line is appended, so lines.size() is the index
                // the line is about to get.
                mapSide(
                    combinedIndex,
                    view,
                    newToOldLeft,
                    lines.size(),
                    ComparisonSide.LEFT
                );

                mapSide(
                    combinedIndex,
                    view,
                    newToOldRight,
                    lines.size(),
                    ComparisonSide.RIGHT
                );

                //
                // Add line.
                //
                oldToNewCombined[combinedIndex] = lines.size();
                Object[] metaBlocks = view.annotations(combinedIndex);
                String text = view.text(combinedIndex);
                boolean addNewline;
                // A line other than the last must end with a line break; only the final line of
                // one side may lack it, and then a newline is added so the next displayed line
                // starts on its own row.
                if (combinedIndex < linesOnSide - 1 && !endsWithLineBreak(text)) {
                    Assertions.assertTrue(
                        view.leftLineNumber(combinedIndex) == -1
                            || view.leftLineNumber(combinedIndex) == view.leftCount() - 1
                            || view.rightLineNumber(combinedIndex) == -1
                            || view.rightLineNumber(combinedIndex) == view.rightCount() - 1
                    );
                    addNewline = true;
                } else {
                    // On the last line a newline is only added when meta lines follow, so they do
                    // not join its text.
                    addNewline = metaBlocks.length > 0 && !endsWithLineBreak(text);
                }

                layoutKinds.add(SegmentKind.text);
                sourceIndices.add(Integer.valueOf(sourceIndex));
                appendLine(text, lines, addNewline);
                annotations.add(null);

                int metaCount = metaBlocks.length;
                for (int i = 0; i < metaCount; i++) {
                    Object meta = metaBlocks[i];

                    layoutKinds.add(SegmentKind.meta);
                    sourceIndices.add(Integer.valueOf(-1));
                    // Meta lines get a separator except for the very last line of the whole
                    // output.
                    appendLine("", lines, i < metaCount - 1 || combinedIndex < linesOnSide - 1);
                    annotations.add(meta);

                    hasLayoutNew = true;
                }

                blockStart = -1;
            }
        }

        //
        // Add region.
        //
        addChangedBlock(
            blockStart,
            linesOnSide,
            linesOnSide,
            layoutKinds,
            sourceIndices,
            lines,
            annotations,
            view,
            newToOldLeft,
            newToOldRight,
            oldToNewCombined
        );

        int lineCountNew = layoutKinds.size();
        // Meta lines occupy new lines with no old line, so duplicates/holes are allowed only when
        // meta lines were added.
        int[] newToOldCombined = invertMapping(oldToNewCombined, lineCountNew, hasLayoutNew);

        RegionTable rt2;
        // A region table is only remapped when the request is unchanged; otherwise there is
        // nothing to carry over.
        if (previousRegionTable != null) {
            rt2 = remapPositions(
                previousRegionTable,
                lineCountNew,
                oldToNewCombined,
                newToOldCombined
            );
        } else {
            rt2 = null;
        }

        return new DiffLineTable(
            lineCountNew,
            (SegmentKind[])layoutKinds.toArray((count) -> new SegmentKind[count]),
            sourceIndices.stream().mapToInt((x) -> (Integer)x).toArray(),
            newToOldCombined,
            oldToNewCombined,
            (String[])lines.toArray((count) -> new String[count]),
            annotations.toArray((count) -> new Object[count]),
            newToOldLeft,
            newToOldRight,
            rt2
        );
    }

    /**
     * Converts region table with source positions into positions for side view.
     *
     * @param regions   Region table with source positions.
     * @param lineCount  Number if new lines (not source lines).
     * @param oldToNew  Map from old to new line numbers.
     * @param newToOld  Map from new to old line numbers.
     * @return  Region table with adjusted positions for side view.
     */
    @NotNull
    private static RegionTable remapPositions(
        @NotNull RegionTable regions,
        int lineCount,
        @NotNull int[] oldToNew,
        int[] newToOld
    ) {
        RegionTable mappedRegions = new RegionTable(regions.keys);
        for (Iterator i = regions.keys.iterator(); i.hasNext(); ) {
            LineKey lk = (LineKey)i.next();
            Position region = regions.findRegion(lk);
            if (region == null) {
                continue;
            }

            // Clamps the region start to the last mapped source line so a region past the end of
            // the old table still maps, e.g. index 12 with 10 old lines uses line 9.
            int sourceLine = Math.min(region.index, oldToNew.length - 1);
            int regionIndex = oldToNew[sourceLine];
            Assertions.assertTrue(regionIndex < lineCount);
            int regionOldLength = region.length;
            int regionNewLength = regionOldLength;
            // Walks forward over new lines with no old counterpart (-1 in newToOld), consuming the
            // region length, so the region lands after inserted meta lines instead of on them.
            for (; regionIndex < newToOld.length - 1; regionIndex++, regionNewLength--) {
                if (regionNewLength <= 0
                    || newToOld[regionIndex + 1] != -1) {
                    break;
                }
            }

            // The region keeps its source line and original length; only the start index is moved
            // into the new line numbering.
            mappedRegions.addRegion(lk, regionIndex, sourceLine, regionOldLength);
        }

        return mappedRegions;
    }

    /**
     * Inverts generated mapping.
     *
     * @param oldToNew         Old-to-new line numbers.
     * @param lineCountNew       Total count of lines in generated output.
     * @param allowDuplicateOld  Allow duplicates in old indices
     * @return  New-to-old line numbers.
     */
    private static int[] invertMapping(
        int[] oldToNew,
        int lineCountNew,
        boolean allowDuplicateOld
    ) {
        int[] newToOld = filledArray(lineCountNew, -1);
        for (int i = 0; i < oldToNew.length; i++) {
            int newIndex = oldToNew[i];
            Assertions.assertTrue(newIndex >= 0);
            Assertions.assertTrue(
                allowDuplicateOld || i == 0 || oldToNew[i] <= oldToNew[i - 1] + 1);
            // With duplicates allowed the first old line wins, so a collapsed block maps back to
            // its first hidden line.
            if (newToOld[newIndex] == -1) {
                newToOld[newIndex] = i;
            }
        }

        // Each new line must map to a strictly increasing old line; -1 is accepted only when meta
        // lines are allowed.
        for (int i = 1; i < newToOld.length; i++) {
            int newToOld2 = newToOld[i];
            Assertions.assertTrue(
                allowDuplicateOld && newToOld2 == -1 || newToOld2 >= 0 && newToOld[i - 1] < newToOld2);
        }

        return newToOld;
    }

    /**
     * Maps given index on side.
     *
     * @param line        Source line index.
     * @param view      Line view.
     * @param mapping  Mapping array.
     * @param value     Mapping value.
     * @param side      Mapping side.
     */
    private static void mapSide(
        int line,
        @NotNull LineView view,
        @Nullable int[] mapping,
        int value,
        @NotNull ComparisonSide side
    ) {
        if (mapping == null) {
            return;
        }

        if (line < 0 || line >= view.size()) {
            return;
        }

        int index = side.isLeft() ? view.leftLineNumber(line) : view.rightLineNumber(line);
        if (index < 0) {
            return;
        }

        // Each side line may be mapped only once; a second mapping means the view visited it
        // twice.
        Assertions.assertTrue(mapping[index] == -1);
        mapping[index] = value;
    }

    /**
     * Adds changed block.
     *
     * @param start    Changed block start.
     * @param end         Changed block end.
     * @param linesInView  Count of lines in view.
     * @param kinds   Layout kind list.
     * @param sourceIndices  Source index list.
     * @param lines        Line list.
     * @param annotations        Annotations list.
     * @param view      Line view.
     * @param leftMapping   Source><view left mapping.
     * @param rightMapping   Source><view right mapping.
     * @param viewMapping   Source><view mapping.
     */
    private static void addChangedBlock(
        int start,
        int end,
        int linesInView,
        @NotNull List kinds,
        @NotNull List sourceIndices,
        @NotNull List lines,
        @NotNull List annotations,
        @NotNull LineView view,
        @Nullable int[] leftMapping,
        @Nullable int[] rightMapping,
        @NotNull int[] viewMapping
    ) {
        // No pending block (-1) or an empty range produces no meta line.
        if (start == -1 || end - start < 1) {
            return;
        }

        boolean addNewline = end < linesInView;

        //
        // Connect changed block with preceding lines
        //
        int mappedValue = lines.size();
        // All side lines in a collapsed block map to the single meta line standing in for it, so
        // navigation into hidden lines lands on the block.
        if (leftMapping != null) {
            for (int i = start; i < end; i++) {
                int index = view.leftLineNumber(i);
                if (index >= 0) {
                    leftMapping[index] = mappedValue;
                }
            }
        }

        if (rightMapping != null) {
            for (int i = start; i < end; i++) {
                int index = view.rightLineNumber(i);
                if (index >= 0) {
                    rightMapping[index] = mappedValue;
                }
            }
        }

        //
        // View lines are mapped to block
        //
        for (int i = start; i < end; i++) {
            viewMapping[i] = mappedValue;
        }

        //
        // Add & connect block
        //
        kinds.add(SegmentKind.meta);
        sourceIndices.add(Integer.valueOf(-1));
        appendLine("", lines, addNewline);
        // The annotation records the hidden line count and the view range so the block can be
        // expanded later.
        annotations.add(new MetaBlock(end - start, start, end));
    }

    /**
     * Checks if string ends with line-break.
     *
     * @param line Line text.
     * @return {@code true} if string ends with line-break.
     */
    private static boolean endsWithLineBreak(String line) {
        // The "\r\n" test is already covered by the "\n" test; all three endings count.
        return line.endsWith("\n")
            || line.endsWith("\r")
            || line.endsWith("\r\n");
    }

    /**
     * Appends line to list, and ensure, that it's properly terminated.
     *
     * @param line              Line text.
     * @param texts         Destination list.
     * @param separatorPresent  Whether line-separator(s) must be appended.
     */
    private static void appendLine(
        String line,
        List texts,
        boolean separatorPresent
    ) {
        if (texts.isEmpty()) {
            if (!separatorPresent) {
                texts.add(line);
            } else {
                texts.add(line + "\n");
            }

            return;
        }

        // New lines reuse the separator of the previous line so the output keeps one line-ending
        // style; the first line falls back to "\n".
        String prevSeparator = LineEndings.getTrailingNewlines((String)texts.getLast());
        if (separatorPresent) {
            texts.add(line + prevSeparator);
            return;
        } else {
            //
            // For SWT StyledText compatibility, a "\n" line following a line ending with "\r" becomes "\r".
            //
            if (prevSeparator.endsWith("\r") && line.equals("\n")) {
                log8.warn("Adjusting line from \\n to \\r, to be compatible with SWT StyledText.");
                texts.add("\r");
                return;
            }

            // Any other text starting with "\n" after "\r" would merge the same way.
            Assertions.assertTrue(!prevSeparator.endsWith("\r") || !line.startsWith("\n"));
            texts.add(line);
        }
    }

    /**
     * Constructs new array of numbers, all initialized by given number.
     *
     * @param length Length of array.
     * @param fill   Number to initialize array elements with.
     * @return Array of numbers filled with <tt>fill</tt>.
     */
    @NotNull
    private static int[] filledArray(int length, int fill) {
        int[] result = new int[length];
        Arrays.fill(result, fill);
        return result;
    }

    /**
     * Computes side-level changes from block-level changes.
     *
     * @param blockChanges  Block-level changes, or {@code null}.
     * @param leftLines     Left line structure.
     * @param rightLines    Right line structure.
     * @return  List of side changes.
     */
    private static List computeSideChanges(
        @Nullable List blockChanges,
        DiffLineTable leftLines,
        DiffLineTable rightLines
    ) {
        int[] lines = leftLines.leftCompact;
        int leftLineCount = leftLines.trailingLineIndex;
        int[] superLineNumbersNew = rightLines.rightCompact;
        int rightLineCount = rightLines.trailingLineIndex;

        // Without block changes (alignment skipped) the whole content is represented as one
        // unchanged span.
        if (blockChanges == null) {
            return Collections.singletonList(
                new ChangeSpan(
                    0,
                    0,
                    leftLineCount,
                    0,
                    rightLineCount,
                    LineChangeType.unchanged,
                    null
                )
            );
        }

        List lineChanges = new ArrayList();
        int lastLeftLine = -1;
        int lastRightLine = -1;
        int changeIndex = 0;

        for (Iterator i = blockChanges.iterator(); i.hasNext(); ) {
            LineRange blockChange = (LineRange)i.next();
            int blockChangeLeftStart = blockChange.getLeftStart();
            int blockChangeRightStart = blockChange.getRightStart();
            int blockChangeLeftEnd = blockChange.getLeftEnd();
            int blockChangeRightEnd = blockChange.getRightEnd();

            int leftCount = blockChangeLeftEnd - blockChangeLeftStart + 1;
            int rightCount = blockChangeRightEnd - blockChangeRightStart + 1;

            int leftStart = mapIndex(blockChangeLeftStart, lines, leftLineCount);
            int rightStart = mapIndex(blockChangeRightStart, superLineNumbersNew, rightLineCount);
            Assertions.assertTrue(leftStart >= 0 && rightStart >= 0);

            int leftEnd = mapEndIndex(
                blockChangeLeftStart,
                blockChangeLeftEnd,
                leftStart,
                lines,
                leftLines.flags
            );

            int rightEnd = mapEndIndex(
                blockChangeRightStart,
                blockChangeRightEnd,
                rightStart,
                superLineNumbersNew,
                rightLines.flags
            );

            Assertions.assertTrue(
                (leftEnd >= 0 || leftEnd == -1 && blockChangeLeftEnd < blockChangeLeftStart)
                    && (rightEnd >= 0 || rightEnd == -1 && blockChangeRightEnd < blockChangeRightStart)
            );
            // A gap on the left since the previous change is an unchanged region; the right side
            // must have moved forward too, otherwise the changes are out of order.
            if (leftStart > lastLeftLine + 1) {
                // Left and right are the same (unchanged region)
                if (rightStart <= lastRightLine) {
                    throw new LocalizedException(
                        "rightFrom > lastRight:" +
                            " leftFrom=" + leftStart +
                            ";leftTo=" + leftEnd +
                            ";rightFrom=" + rightStart +
                            ";rightTo=" + rightEnd +
                            ";lastLeft=" + lastLeftLine +
                            ";lastRight=" + lastRightLine);
                }

                lineChanges.add(
                    new ChangeSpan(
                        changeIndex++,
                        lastLeftLine + 1,
                        leftStart,
                        lastRightLine + 1,
                        rightStart,
                        LineChangeType.unchanged,
                        null
                    )
                );
            }

            LineChangeType changeType;
            // A block with no left lines must have right lines; both empty is asserted never to
            // happen.
            if (leftCount == 0) {
                Assertions.assertTrue(rightCount > 0);
                changeType = LineChangeType.added;
            } else if (rightCount == 0) {
                changeType = LineChangeType.removed;
            } else {
                changeType = LineChangeType.modified;
            }

            // Ends are exclusive in the span, hence the +1 on the inclusive mapped ends.
            lineChanges.add(
                new ChangeSpan(
                    changeIndex++,
                    leftStart,
                    leftEnd + 1,
                    rightStart,
                    rightEnd + 1,
                    changeType,
                    wrapChange(blockChange)
                )
            );

            lastLeftLine = leftEnd;
            lastRightLine = rightEnd;
        }

        // Trailing unchanged lines are only added when both sides still have lines; if only the
        // left has some left over, it must be the empty last line (or no change happened).
        if (lastLeftLine < leftLineCount - 1) {
            if (lastRightLine < rightLineCount - 1) {
                lineChanges.add(
                    new ChangeSpan(
                        changeIndex,
                        lastLeftLine + 1,
                        leftLineCount,
                        lastRightLine + 1,
                        rightLineCount,
                        LineChangeType.unchanged,
                        null
                    )
                );
            } else {
                String combinedLastLine = leftLines.lines[leftLines.lines.length - 1];
                boolean lastLineIsEmpty = "".equals(combinedLastLine);
                Assertions.assertTrue(lastLeftLine == -1 || lastLineIsEmpty);
            }
        }

        // Every produced list has to tile both sides without gaps or overlaps; a violation throws
        // with the whole list for diagnosis.
        checkContinuous(lineChanges);
        return lineChanges;
    }

    /**
     * Computes line-level changes from block-level changes.
     *
     * @param blockChanges         Block-level changes, or {@code null}.
     * @param superLines           Line structure.
     * @return  List of line changes.
     */
    private static List computeLineChanges(
        @Nullable List blockChanges,
        DiffLineTable superLines
    ) {
        if (blockChanges == null) {
            return Collections.emptyList();
        }

        int[] superLineNumbersLeft = superLines.leftCompact;
        int[] superLineNumbersNew = superLines.rightCompact;
        int lastSuperLine = superLines.trailingLineIndex;

        List lineChanges = new ArrayList();
        int prevTo = 0;
        int changeIndex = 0;

        for (Iterator i = blockChanges.iterator(); i.hasNext(); ) {
            LineRange blockChange = (LineRange)i.next();
            int blockChangeLeftStart = blockChange.getLeftStart();
            int blockChangeRightStart = blockChange.getRightStart();
            // Ends are clamped to the mapping arrays, so a block reaching beyond the last mapped
            // line does not index out of bounds.
            int blockChangeLeftEnd = Math.min(
                blockChange.getLeftEnd(),
                superLineNumbersLeft.length - 1);
            int blockChangeRightEnd = Math.min(
                blockChange.getRightEnd(),
                superLineNumbersNew.length - 1);

            int leftCount = blockChangeLeftEnd - blockChangeLeftStart + 1;
            int rightCount = blockChangeRightEnd - blockChangeRightStart + 1;

            int leftFrom = mapIndex(blockChangeLeftStart, superLineNumbersLeft, lastSuperLine);
            int rightFrom = mapIndex(blockChangeRightStart, superLineNumbersNew, lastSuperLine);
            int leftTo = mapEndIndex(
                blockChangeLeftStart,
                blockChangeLeftEnd,
                leftFrom,
                superLineNumbersLeft,
                superLines.flags
            );

            int rightTo = mapEndIndex(
                blockChangeRightStart,
                blockChangeRightEnd,
                rightFrom,
                superLineNumbersNew,
                superLines.flags
            );

            int prettyFrom;
            int prettyLeft;
            int prettyTo;
            LineChangeType changeType;
            if (leftCount > 0 && rightCount > 0) {
                Assertions.assertTrue(leftFrom < rightTo);
                // For a modification the combined view lists the left lines directly followed by
                // the right lines, so the left end must sit just before the right start.
                Assertions.assertTrue(leftFrom <= leftTo && leftTo == rightFrom - 1 && rightFrom <= rightTo);
                prettyFrom = leftFrom;
                // The middle bound of a modified line change is where the right lines begin in the
                // combined view; for removals it equals the end and for additions the start.
                prettyLeft = rightFrom;
                prettyTo = rightTo + 1;
                changeType = LineChangeType.modified;
            } else if (leftCount > 0 && rightCount == 0) {
                Assertions.assertTrue(leftFrom <= leftTo);
                Assertions.assertTrue(rightFrom > rightTo);
                prettyFrom = leftFrom;
                prettyLeft = leftTo + 1;
                prettyTo = leftTo + 1;
                changeType = LineChangeType.removed;
            } else {
                // Neither side has lines, which the block changes never produce; treated as an
                // internal error.
                if (leftCount != 0 || rightCount <= 0) {
                    throw new BugException();
                }

                Assertions.assertTrue(rightFrom <= rightTo);
                Assertions.assertTrue(leftFrom > leftTo);
                prettyFrom = rightFrom;
                prettyLeft = rightFrom;
                prettyTo = rightTo + 1;
                changeType = LineChangeType.added;
            }

            // Gaps between consecutive changes are filled with unchanged spans so the list covers
            // the combined view without holes.
            if (prettyFrom > prevTo) {
                lineChanges.add(
                    new LineChange(
                        changeIndex++,
                        prevTo,
                        prevTo,
                        prettyFrom,
                        LineChangeType.unchanged,
                        null
                    )
                );
            }

            lineChanges.add(
                new LineChange(
                    changeIndex++,
                    prettyFrom,
                    prettyLeft,
                    prettyTo,
                    changeType,
                    wrapChange(blockChange)
                )
            );

            prevTo = prettyTo;
        }

        // Trailing unchanged span up to the total line count, so the last change need not reach
        // the end.
        if (prevTo < lastSuperLine) {
            lineChanges.add(
                new LineChange(
                    changeIndex,
                    prevTo,
                    prevTo,
                    lastSuperLine,
                    LineChangeType.unchanged,
                    null
                )
            );
        }

        return lineChanges;
    }

    private static int mapIndex(int from, int[] positions, int lastSuperLine) {
        // An index equal to the array length means "after the last line" and maps to the total
        // line count, which lets insertions at end of file map.
        return from == positions.length ? lastSuperLine : positions[from];
    }

    private static int mapEndIndex(
        int from,
        int to,
        int fromSuper,
        int[] superLineNumbers,
        int[] annotations
    ) {
        Assertions.assertTrue(from <= to + 1);
        if (to < from) {
            // Empty range: the end is one before the mapped start, so a zero-length change yields
            // from > to, e.g. start 7 gives end 6.
            return fromSuper - 1;
        }

        int toSuper = superLineNumbers[to];

        // Extends the end over following generated lines with no source line (-1), so meta lines
        // emitted after the last line of a block count as part of the change.
        while (toSuper < annotations.length - 1 && annotations[toSuper + 1] == -1) {
            toSuper++;
        }

        return toSuper;
    }

    /**
     * Wraps change into a document handle.
     *
     * @param change Change.
     * @return Wrapper.
     */
    @NotNull
    private static DocumentHandle wrapChange(@NotNull LineRange change) {
        return new DocumentHandle(change);
    }

    /**
     * Constructs new array of lists.
     *
     * @param length  Number of lists.
     * @return  Array of lists.
     */
    @NotNull
    private static List[] newListArray(int length) {
        return new List[length];
    }

    /**
     * Creates failure.
     *
     * @param description    Description. Should be single line.
     * @param leftLines  Reported left lines.
     * @param rightLines  Reported right lines.
     * @param state      Current compare options.
     * @param exception   Exception to wrap.
     * @return  Failure exception to throw.
     */
    private static LocalizedException createFailure(
        String description,
        TextLines leftLines,
        TextLines rightLines,
        CompareOptions state,
        RuntimeException exception
    ) {
        return new LocalizedException(
            "state-and-hashes2;" + description + ";configuration=(" + state + ")",
            exception
        );
    }
}
