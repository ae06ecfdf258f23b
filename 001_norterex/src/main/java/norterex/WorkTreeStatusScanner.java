/*
 * Decides whether a tracked work-tree file differs from its index entry, and builds a ContentInfo
 * that says how: content, line endings, file mode, type, and whether it matches the conflict
 * stages. A scanner comes from create, which also calls initialize, or from createUnchecked, after
 * which initialize must run before getModifications, because initialize sets the work-tree
 * directory, config flags and blob hasher. getModifications first asks getChangeFlags for a bitmap
 * built from stat data (compareMetadata plus a racy-timestamp recheck), then hashes content
 * through checkContent, and hands the outcome to createModification and getModification. When
 * content proves equal although stat data differed, the shared statInfoOutdatedFlag is set;
 * isStatInfoOutdated reads and clears it. A system property names one path whose every decision is
 * logged.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.assertTrue;
import static norterex.Assertions.requireNotNull;
import static norterex.ExceptionUtils.getRootCause;

public class WorkTreeStatusScanner {

    private static final Logger2 log = Log.getLogger("norterex.status.index"); //$NON-NLS-1$

    /**
     * The second property's value serves as the default for the first one. When true,
     * getModifications skips its "no metadata change means unchanged" shortcut and always compares
     * content.
     */
    private static final boolean forceContentComparison = SystemProperties.getBoolean(
            "refresh.forceContentComparison",
            SystemProperties.getBoolean("statusscanner.force-content-comparison", false));

    /**
     * Used only in compareMetadata: on Linux, a cached ctime of 0 disables the ctime comparison
     * for that entry.
     */
    private static final boolean ctimeUnreliable = Platform2.isLinux();

    /**
     * Read again in every constructor and snapshotted into evaluateContentChanges, so a setting
     * change affects only scanners created afterwards.
     */
    private static final BooleanProperty evaluateContentChangesOption = new FileModeContentProperty();
    /**
     * Consulted on each compareMetadata call for symlink index entries that are plain files on
     * disk while core.symlinks is off.
     */
    private static final BooleanProperty typeChangeOption = new IgnoreSymlinkModificationsOption();
    /**
     * Read once when the class loads; when true, the assume-valid bit of index entries is ignored
     * in getChangeFlags.
     */
    static final boolean assumeValidDisabled = new CheckAssumeUnchangedOption().getValueSynchronized();

    /**
     * Path of the single entry to trace, or null to disable tracing; isTraced parses it on every
     * call.
     */
    private static final @Nullable String traceEntry;
    /**
     * When tracing, also dump the converted index blob and hashed work-tree bytes as hex.
     */
    private static final boolean traceDump;

    static {
        // trimToNull turns an empty or blank property into null, which switches tracing off.
        traceEntry = StringUtils.trimToNull(SystemProperties.getString("statusscanner.trace", "")); //$NON-NLS-1$ //$NON-NLS-2$
        traceDump = SystemProperties.getBoolean("statusscanner.trace.dump", true); //$NON-NLS-1$
        if (forceContentComparison) {
            log.warn("Content comparison is forced!"); //$NON-NLS-1$
        }
    }

    /**
     * A missing or non-regular index file yields 0, and isRacyTimestamp treats 0 as "no racy
     * check". The file time is in nanoseconds, so it matches entry times passed through
     * toTimestampUnits.
     */
    public static long getLastModifiedNanos(Path indexFile) throws GitException {
        try {
            return Files.isRegularFile(indexFile) ? Files.getLastModifiedTime(indexFile).to(TimeUnit.NANOSECONDS) : 0L;
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    /**
     * Runs initialize with stageOnly=false, gitCompatibleMode=true and inspectEol=false, so the
     * returned scanner is ready for getModifications.
     */
    public static WorkTreeStatusScanner create(RepoIndex statusSource, GitRepository index,
            ConfigContext configCtx, TimestampPrecision timestampPrecision) throws GitException {
        long indexFileTime = getLastModifiedNanos(requireNotNull(index.getIndexFile()));
        WorkTreeStatusScanner statusScanner = new WorkTreeStatusScanner(statusSource, indexFileTime, statusSource.getHeadCommit(), configCtx, timestampPrecision);
        statusScanner.initialize(false, true, false, index);
        return statusScanner;
    }

    /**
     * Unlike create, does not call initialize; the caller must do so before getModifications. A
     * missing index file yields -1 rather than 0, so isRacyTimestamp does not get its 0 opt-out,
     * and existence is checked rather than regular-file type.
     */
    public static WorkTreeStatusScanner createUnchecked(RepoIndex statusSource, GitRepository index,
            ConfigContext configCtx, TimestampPrecision timestampPrecision) throws GitException {
        try {
            Path indexFile = requireNotNull(index.getIndexFile());
            long indexFileTime = Files.exists(indexFile) ? Files.getLastModifiedTime(indexFile).to(TimeUnit.NANOSECONDS) : -1;
            Sha1Digest headId = statusSource.getHeadCommit();
            return new WorkTreeStatusScanner(statusSource, indexFileTime, headId, configCtx, timestampPrecision);
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    /**
     * A conflict is checked first and wins over any change status. Example: a modified entry whose
     * parent slots are complete maps to CONFLICTED, not MODIFIED.
     */
    public static @Nullable IndexStatus getEntryStatus(@NotNull IndexWorktreeStatusEntry status) {
        IndexEntryView indexEntry = status.getIndexEntry();
        WorktreeEntry workingTreeEntry = status.getWorkingTreeEntry();

        Sha1Digest indexId = IndexEntryView.entryOf(indexEntry);
        ParentSlots indexConflicts = IndexEntryView.parentOf(indexEntry);
        ChangeStatus changeStatus = status.getStatus();

        if (IndexEntryView.isComplete(indexConflicts)) {
            return IndexStatus.CONFLICTED;
        } else if (changeStatus == ChangeStatus.modified) {
            return IndexStatus.MODIFIED;
        } else if (changeStatus == ChangeStatus.added) {
            return IndexStatus.ADDED;
        } else if (changeStatus == ChangeStatus.intentToAdd) {
            return IndexStatus.INTENT_TO_ADD;
        } else if (changeStatus == ChangeStatus.removed) {
            return IndexStatus.REMOVED;
        } else {
            // Any other status maps to UNCHANGED when at least one side has an id, and to null
            // when neither the index nor the work tree has one.
            return indexId != null || WorktreeEntry.entryOf(workingTreeEntry) != null ? IndexStatus.UNCHANGED : null;
        }
    }

    /**
     * Opens the repository found at worktreeFile and compares its resolved HEAD with refId.
     * Failures to open or resolve surface as GitException and map to false, as does a null HEAD.
     */
    public static boolean isTreeIdEqual(Path worktreeFile, Sha1Digest refId, ConfigContext configCtx) {
        try (GitRepository subIndex = GitRepository.openRepository(worktreeFile, null, configCtx)) {
            // openRepository and resolveHead throw GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            Sha1Digest treeId = subIndex.resolveHead();
            return treeId != null && Objects.equals(treeId, refId);
        } catch (GitException ex) {
            return false;
        }
    }

    /**
     * An entry is racy when its recorded mtime is not older than the index file write, at the
     * given precision; the file may then have changed within the same tick without the stat data
     * showing it. Example at seconds precision: index written at 10.2 s and entry mtime 10.9 s
     * both become 10, so the entry is racy. Gitlinks and indexFileTime 0 are never racy.
     */
    public static boolean isRacyTimestamp(IndexEntryView indexEntry, long indexFileTime, TimestampPrecision timestampPrecision) {
        return indexEntry.getMode() != GitFileMode.GITLINK && indexFileTime != 0
                && toTimestampUnits(indexFileTime, timestampPrecision) <= toTimestampUnits(indexEntry.getModifiedTimeNanos(), timestampPrecision);
    }

    /**
     * The supplier is evaluated only for the traced path, so callers pay for building the message
     * only while tracing.
     */
    public static void traceMessage(@Nullable FsPath file, Supplier<String> supplier) {
        if (file != null && isTraced(file)) {
            log.info(file + ": " + supplier.get()); //$NON-NLS-1$
        }
    }

    public static boolean isTracing() {
        return traceEntry != null;
    }


    /**
     * Nanosecond write time of the index file, used as the racy-timestamp boundary for every
     * entry.
     */
    private final long indexFileTime;
    /**
     * Holds statusSource.getHeadCommit() as captured at construction.
     */
    private final Sha1Digest treeId;
    private final ConfigContext repoContext;
    private final @NotNull TimestampPrecision timestampPrecision;
    private final boolean evaluateContentChanges;
    /**
     * Set by getModifications and getChangeFlags when content matched despite differing stat data;
     * shared by all entries this scanner checks.
     */
    private final BooleanFlag statInfoOutdatedFlag = new BooleanFlag();

    /**
     * Replaced wholesale by setIndex.
     */
    private RepoIndex statusSource;
    private boolean stageOnly;
    private boolean inspectEol;

    GitRepository index;
    private boolean gitCompatibleMode;

    /**
     * These flags, the work-tree path and contentConverter stay unset until initialize runs.
     */
    private Path workTreeDir;
    private boolean fileModeSupported;
    private boolean symlinksSupported;
    private boolean trustCTime;

    private GitBlobHasher contentConverter;


    /**
     * Only create and createUnchecked construct instances.
     */
    private WorkTreeStatusScanner(RepoIndex statusSource, long indexFileTime, @Nullable Sha1Digest treeId, ConfigContext repoContext, @NotNull TimestampPrecision timestampPrecision) {
        this.statusSource = statusSource;
        this.indexFileTime = indexFileTime;
        this.treeId = treeId;
        this.repoContext = repoContext;
        this.timestampPrecision = timestampPrecision;
        this.evaluateContentChanges = evaluateContentChangesOption.getValueSynchronized();
    }


    public @NotNull RepoIndex getStatusSource() {
        return statusSource;
    }

    public @Nullable Sha1Digest getTreeId() {
        return treeId;
    }

    /**
     * The index must not be bare, since a work tree is required. core.filemode, core.symlinks and
     * core.trustCTime default to true when not configured, and the hasher is built with the
     * repository's autocrlf setting.
     */
    public void initialize(boolean stageOnly, boolean gitCompatibleMode, boolean inspectEol, GitRepository index) {
        assertTrue(!index.isBare());

        this.stageOnly = stageOnly;
        this.index = index;
        this.workTreeDir = requireNotNull(index.requireWorkTree());
        this.fileModeSupported = Repository6.getConfigBoolean(index, "core", "filemode", true);
        this.symlinksSupported = Repository6.getConfigBoolean(index, "core", "symlinks", true);
        this.trustCTime = Repository6.getConfigBoolean(index, "core", "trustCTime", true);
        this.contentConverter = new GitBlobHasher(index, Repository6.isAutoCrlf(index));
        this.gitCompatibleMode = gitCompatibleMode;
        this.inspectEol = inspectEol;
    }

    /**
     * Returns null when the entry has no index id, or when nothing changed and it is not
     * conflicted. Otherwise it returns a ContentInfo built through getModification, directly or
     * via createModification. IOExceptions are wrapped as GitException.
     */
    public @Nullable ContentInfo getModifications(@NotNull IndexWorktreeStatusEntry status, @NotNull EntryMetadata statInfo, Cancellable monitor) throws GitException {
        IndexEntryView indexEntry = status.getIndexEntry();
        WorktreeEntry worktreeEntry = status.getWorkingTreeEntry();
        FsPath worktreeFile = status.getFileInfo();
        boolean isTraced = isTraced(worktreeFile);
        if (isTraced) {
            log.info(worktreeFile + ": get modifications" + " (autocrlf=" + contentConverter.isExpandKeywords() +
                    ";inspectEol=" + inspectEol + ";gitCompatibleMode=" + gitCompatibleMode + ";fileModeSupported=" + fileModeSupported +
                    ";symlinksSupported=" + symlinksSupported + ";trustCTime=" + trustCTime + ")"); //$NON-NLS-1$
            if (inspectEol) {
                log.info(worktreeFile + ": inspectEol is set!"); //$NON-NLS-1$
            }
            if (!gitCompatibleMode) {
                log.info(worktreeFile + ": !gitCompatibleMode is set!"); //$NON-NLS-1$
            }
        }

        try {
            // An entry without an index id is not tracked, so there is nothing to compare.
            Sha1Digest indexId = indexEntry != null ? indexEntry.getKey() : null;
            if (indexId == null) {
                if (isTraced) {
                    log.info(status.getFileInfo() + ": indexId=" + null);
                }
                return null;
            }

            // Conflict detection uses IndexEntryView.isComplete on the parent slots, as in
            // getEntryStatus.
            boolean isConflicted = IndexEntryView.isComplete(indexEntry.getParent());

            boolean contentOursConflictEqual;
            boolean contentTheirsConflictEqual;
            if (isConflicted) {
                if (isTraced) {
                    log.info(worktreeFile + ": conflicted, checking for contents"); //$NON-NLS-1$
                }
                // Hashes the work-tree file against the ours and theirs stages; this is done only
                // for conflicted entries because it costs a content read each time.
                contentOursConflictEqual = isConflictStageEqual(workTreeDir, indexEntry, ConflictStage.OURS, statInfo, contentConverter, worktreeFile, monitor, repoContext);
                contentTheirsConflictEqual = isConflictStageEqual(workTreeDir, indexEntry, ConflictStage.THEIRS, statInfo, contentConverter, worktreeFile, monitor, repoContext);
            } else {
                contentOursConflictEqual = false;
                contentTheirsConflictEqual = false;
            }

            // Bits: 0x01 mtime, 0x02 ctime, 0x08 mode, 0x20 data, 0x40 type. A zero bitmap already
            // includes the racy recheck done inside getChangeFlags.
            int modifications = getChangeFlags(indexEntry, statInfo, fileModeSupported, symlinksSupported, trustCTime, indexFileTime,
                    contentConverter, monitor, workTreeDir, repoContext, timestampPrecision, statInfoOutdatedFlag);
            if (modifications == 0 && !forceContentComparison) {
                if (isTraced) {
                    log.info(worktreeFile + ": unchanged"); //$NON-NLS-1$
                }
                // A conflicted entry still yields a ContentInfo with modified=true, so the
                // conflict stays visible together with its stage-equality flags.
                return isConflicted ? ContentInfo.of(true, false, false, false, false, false, contentOursConflictEqual, contentTheirsConflictEqual, false) : null;
            }

            // True only for entries with status modified that have a work-tree tree entry and
            // whose file matches that entry's mode and id (checkModification returns FALSE). It is
            // passed on as equalHead.
            boolean contentChangedFromHead = WorktreeEntry.entryOf(worktreeEntry) != null && status.getStatus() == ChangeStatus.modified
                    && checkModification(status, statInfo, fileModeSupported, symlinksSupported, contentConverter, worktreeFile, monitor) == ModificationResult.FALSE;
            if (isTraced) {
                log.info(status.getFileInfo() + ": equalHead=" + contentChangedFromHead);
            }

            // Decodes the bits set by compareMetadata and getChangeFlags.
            boolean dataChanged = (modifications & 0x20) != 0;
            boolean modeChanged = (modifications & 0x08) != 0;
            boolean isTypeChanged = (modifications & 0x40) != 0;
            if (isTraced) {
                log.info(worktreeFile + ": dataChanged=" + dataChanged); //$NON-NLS-1$
                log.info(worktreeFile + ": modeChanged=" + modeChanged); //$NON-NLS-1$
                log.info(worktreeFile + ": typeChanged=" + isTypeChanged); //$NON-NLS-1$
            }
            // A type change is reported as content and type modified, without hashing the file.
            if (isTypeChanged) {
                return getModification(ModificationResult.TRUE, true, false, modeChanged, true, contentChangedFromHead,
                        contentOursConflictEqual, contentTheirsConflictEqual, worktreeFile);
            } else if (modeChanged && !evaluateContentChanges) {
                /* content is not evaluated for file mode changes: report as modified without checking the content */
                return getModification(ModificationResult.TRUE, true, false, false, false, contentChangedFromHead,
                        contentOursConflictEqual, contentTheirsConflictEqual, worktreeFile);
            } else {
                // A data change alone does not prove different content; unless one of the cases
                // below applies, the hash decides.
                boolean modifiedForced = false;
                if (dataChanged) {
                    // Forced only for entries whose getStage() value is nonzero in Git-compatible
                    // mode.
                    modifiedForced = indexEntry.getStage() != 0 && this.gitCompatibleMode;
                    boolean modified = modifiedForced && !inspectEol;
                    // Gitlinks reach here only after compareMetadata saw a differing submodule
                    // HEAD, and forced entries need no hash unless inspectEol wants the EOL split;
                    // both return modified right away.
                    if (indexEntry.getMode() == GitFileMode.GITLINK || modified) {
                        if (isTraced) {
                            log.info(worktreeFile + ": dataChanged, GITLINK"); //$NON-NLS-1$
                            log.info(worktreeFile + ": modifiedForced=" + modifiedForced); //$NON-NLS-1$
                        }
                        return getModification(ModificationResult.TRUE, true, false, false, false, contentChangedFromHead,
                                contentOursConflictEqual, contentTheirsConflictEqual, worktreeFile);
                    }
                }

                /* check content */
                ModificationResult modification = checkContent(statInfo, indexId, contentConverter, statInfo.getData(), worktreeFile, monitor);

                // The cast assumes the index mode is a GitFileMode. A null mode fails the
                // requireNotNull check.
                boolean regularFile = isRegularFileMode(requireNotNull(indexEntry.getMode()));
                // Only an explicit FALSE text attribute counts as binary; an unset or other
                // attribute is treated as text.
                boolean binary = AttributeState.FALSE.equals(statInfo.getType().getTextAttribute());

                // Repeats the mode check from the stat data and the index mode, with core.filemode
                // and core.symlinks applied the same way as in compareMetadata.
                boolean modeModified = modeChanged || isFileModeChanged(statInfo, indexEntry.getMode(), fileModeSupported, symlinksSupported);

                if (isTraced) {
                    log.info(worktreeFile + ": modifiedForced=" + modifiedForced); //$NON-NLS-1$
                    log.info(worktreeFile + ": modification=" + modification); //$NON-NLS-1$
                    log.info(worktreeFile + ": regularFile=" + regularFile); //$NON-NLS-1$
                    log.info(worktreeFile + ": binary=" + binary); //$NON-NLS-1$
                    log.info(worktreeFile + ": modeModified=" + modeModified); //$NON-NLS-1$
                }

                // Covers equal content, and any non-regular index mode whatever the hash result.
                if (modification == ModificationResult.FALSE || !regularFile) {
                    if (modification == ModificationResult.FALSE && !modeChanged) {
                        // The content equals the index although metadata differed, so the cached
                        // stat data is stale; a pure mode change is excluded because refreshing
                        // stat data would not clear it.
                        statInfoOutdatedFlag.setValue(true);
                        if (isTraced) {
                            log.info(worktreeFile + ": statInformationOutdated"); //$NON-NLS-1$
                        }
                    }
                    // Forcing turns FALSE into TRUE but never hides INACCESSIBLE. Example:
                    // modifiedForced with FALSE becomes TRUE, while INACCESSIBLE stays
                    // INACCESSIBLE.
                    modification = modifiedForced && modification != ModificationResult.INACCESSIBLE ? ModificationResult.TRUE : modification;
                    if (isTraced) {
                        log.info(worktreeFile + ": modification=" + modification); //$NON-NLS-1$
                    }
                } else if (isTraced && traceDump) {
                    GitRepository.readBlob(index, indexId, ContentStreamSource.fromReader((ExceptionStreamConsumer)
                            inputStream -> {
                                byte[] blob = FileUtils2.readAllBytes(inputStream);
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                contentConverter.hashStream(new ByteArrayInputStream(blob), blob.length, Cancellable.NOT_CANCELLED, bos);
                                traceStream(worktreeFile + ": index: ", bos); //$NON-NLS-1$
                                return null;
                            }));
                }

                // Further splits a TRUE result into content versus line-ending changes when
                // inspectEol is set.
                return createModification(modification, modeModified, contentChangedFromHead,
                        contentOursConflictEqual, contentTheirsConflictEqual, statInfo,
                        indexId, binary, regularFile, monitor, worktreeFile);
            }
        } catch (IOException ex) {
            throw new GitException(ex);
        }
    }

    /**
     * getAndSet(false) reports whether any entry since the previous call had stale stat data, and
     * resets the flag.
     */
    public boolean isStatInfoOutdated() {
        return statInfoOutdatedFlag.getAndSet(false);
    }

    @NotNull GitBlobHasher getContentConverter() {
        return contentConverter;
    }

    /**
     * Builds a new tree finder on each call, honouring stageOnly from initialize.
     */
    public @NotNull TreeFinder getSnapshot() {
        TreeFinder treeFinder = statusSource.newTreeFinder(stageOnly);
        return treeFinder;
    }

    /**
     * Only statusSource is replaced, keeping the old walk state; the index field, config flags and
     * hasher set by initialize stay as they were.
     */
    public void setIndex(@NotNull GitRepository index) {
        statusSource = RepoIndex.create(index, Defaults.NO_OP, statusSource.getWalkState());
    }


    /**
     * With inspectEol and a TRUE result, it hashes the file raw and CR/LF-normalized, and the
     * index blob normalized. Differing normalized ids mean a content change; a raw id differing
     * from indexId means a line-ending change. Example: a file stored with LF and checked out with
     * CRLF gives equal normalized ids, so contentChanged=false and eolChanged=true. In every other
     * case content is flagged whenever the result is not FALSE.
     */
    private @Nullable ContentInfo createModification(ModificationResult checkResult, boolean modeChanged, boolean equalHead, boolean contentOursConflictEqual,
            boolean contentTheirsConflictEqual, EntryMetadata statInfo, Sha1Digest indexId, boolean binary,
            boolean regularFile, Cancellable monitor, FsPath worktreeFile) throws GitException {
        boolean isTraced = isTraced(worktreeFile);
        if (checkResult == ModificationResult.TRUE && inspectEol) {
            boolean contentChanged = false;
            boolean eolChanged = false;

            FileKind kind = statInfo.getData();
            // Directories and other non-file kinds leave both flags false.
            if (kind != FileKind.FILE && kind != FileKind.SYMLINK) {
                if (isTraced) {
                    log.info(worktreeFile + ": createModification: no file"); //$NON-NLS-1$
                }
            } else if (!binary && regularFile) {
                try {
                    SizedSource reader = statInfo.getType().createReader(isTraced ? log : null);
                    // Without a reader the content cannot be inspected, so it is reported as
                    // changed, with no EOL information.
                    if (reader == null) {
                        log.warn("No reader for " + statInfo.getName()); //$NON-NLS-1$
                        return getModification(checkResult, true, false, modeChanged, false, equalHead,
                                contentOursConflictEqual, contentTheirsConflictEqual, worktreeFile);
                    }

                    // Streams are allocated only when tracing; traceStream ignores null.
                    ByteArrayOutputStream bos = isTraced ? new ByteArrayOutputStream() : null;
                    Sha1Digest wtId = this.contentConverter.hashEntry(reader, monitor, bos);
                    traceStream(worktreeFile + ": wt: ", bos); //$NON-NLS-1$

                    bos = isTraced ? new ByteArrayOutputStream() : null;
                    // The same reader is hashed a second time through CrLfNormalizingSource, which requires
                    // that the reader can be read more than once.
                    Sha1Digest wtCanonicalId = this.contentConverter.hashEntry(new CrLfNormalizingSource(reader), monitor, bos);
                    traceStream(worktreeFile + ": wtCanonical: ", bos); //$NON-NLS-1$

                    // With no index id the normalized index id stays null, so any non-null
                    // work-tree hash counts as a content change.
                    Sha1Digest indexCanonicalId = null;
                    if (indexId != null) {
                        bos = isTraced ? new ByteArrayOutputStream() : null;
                        // The index side is read as a blob through ResourceSource and normalized
                        // the same way as the work-tree side.
                        indexCanonicalId = contentConverter.hashEntry(new CrLfNormalizingSource(new ResourceSource(this, indexId)), monitor, bos);
                        traceStream(worktreeFile + ": indexCanonical: ", bos); //$NON-NLS-1$
                    }
                    if (isTraced) {
                        log.info(worktreeFile + ": createModification: wtCanonicalId=" //$NON-NLS-1$
                                + (wtCanonicalId != null ? wtCanonicalId.toHexString() : "<null>")
                                + ", indexCanonicalId=" //$NON-NLS-1$
                                + (indexCanonicalId != null ? indexCanonicalId.toHexString() : "<null>")); //$NON-NLS-1$
                    }

                    contentChanged = !Objects.equals(wtCanonicalId, indexCanonicalId);
                    if (isTraced) {
                        log.info(worktreeFile + ": createModification: wtId=" //$NON-NLS-1$
                                + (wtId != null ? wtId.toHexString() : "<null>") + ", indexId=" //$NON-NLS-1$
                                + indexId.toHexString());
                    }
                    // Compares the raw, unnormalized work-tree hash with the stored id, so this
                    // flags line-ending differences as well as content ones.
                    eolChanged = !Objects.equals(wtId, indexId);
                } catch (IOException ex) {
                    // Flags set before the failure keep their values; only the result becomes
                    // INACCESSIBLE.
                    checkResult = ModificationResult.INACCESSIBLE;
                }
            } else {
                if (isTraced) {
                    log.info(worktreeFile + ": createModification: binary=" + binary + //$NON-NLS-1$
                            ", regularFile=" + regularFile); //$NON-NLS-1$
                }
                // Binary files and non-regular modes cannot be EOL-normalized, so any change is
                // counted as content.
                contentChanged = true;
            }

            return getModification(checkResult, contentChanged, eolChanged, modeChanged, false, equalHead,
                    contentOursConflictEqual, contentTheirsConflictEqual, worktreeFile);
        }

        if (isTraced) {
            log.info(worktreeFile + ": createModification: modification=" + checkResult + //$NON-NLS-1$
                    ", inspectEol=" + inspectEol); //$NON-NLS-1$
        }
        // INACCESSIBLE also counts as content modified here, since only FALSE clears the flag.
        return getModification(checkResult, checkResult != ModificationResult.FALSE, false, modeChanged, false, equalHead,
                contentOursConflictEqual, contentTheirsConflictEqual, worktreeFile);
    }

    /**
     * Packs the flags into ContentInfo.of in its nine-argument order; the last argument marks an
     * unreadable file.
     */
    private static @Nullable ContentInfo getModification(ModificationResult checkResult, boolean modifiedContent, boolean modifiedEol,
            boolean modifiedFileMode, boolean modifiedFileType, boolean equalHead, boolean contentOursConflictEqual,
            boolean contentTheirsConflictEqual, FsPath worktreeFile) {
        if (isTraced(worktreeFile)) {
            log.info(worktreeFile + ": getModification: modification=" + checkResult + //$NON-NLS-1$
                    ", modifiedContent=" + modifiedContent + //$NON-NLS-1$
                    ", modifiedEol=" + modifiedEol + //$NON-NLS-1$
                    ", fileMode=" + modifiedFileMode + //$NON-NLS-1$
                    ", fileType=" + modifiedFileType + //$NON-NLS-1$
                    ", equalHead=" + equalHead); //$NON-NLS-1$
        }
        // INACCESSIBLE sets both "modified" and "inaccessible" in the result; a file-mode-only
        // change counts as modified too.
        return ContentInfo.of(checkResult != ModificationResult.FALSE || modifiedFileMode, modifiedContent, modifiedEol, modifiedFileMode, modifiedFileType,
                equalHead, contentOursConflictEqual, contentTheirsConflictEqual, checkResult == ModificationResult.INACCESSIBLE);
    }

    /**
     * Compares the file with the work-tree tree entry rather than the index: a mode difference
     * returns TRUE without reading the file, otherwise the content is hashed against that entry's
     * id.
     */
    private static ModificationResult checkModification(IndexWorktreeStatusEntry status, EntryMetadata statInfo, boolean fileModeSupported, boolean symlinksSupported,
            GitBlobHasher converter, FsPath worktreeFile, Cancellable monitor) throws IOException, GitException {
        WorktreeEntry worktreeEntry = status.getWorkingTreeEntry();
        // Callers must have checked that the tree entry exists; getModifications does so before
        // calling.
        GitFileMode fileMode = requireNotNull(WorktreeEntry.typeOf(worktreeEntry));
        FileKind kind = statInfo.getData();

        return isFileModeChanged(statInfo, fileMode, fileModeSupported, symlinksSupported) ? ModificationResult.TRUE
                : checkContent(statInfo, requireNotNull(WorktreeEntry.entryOf(worktreeEntry)), converter, kind, worktreeFile, monitor);
    }

    /**
     * A missing stage gives false. A non-gitlink stage is compared by content against any
     * non-directory file, and a gitlink stage against a directory by submodule HEAD. Mixed cases,
     * such as a gitlink stage over a regular file, are never equal.
     */
    private static boolean isConflictStageEqual(Path workTreeDir, IndexEntryView indexEntry, ConflictStage stage,
            EntryMetadata statInfo, GitBlobHasher contentConverter, FsPath worktreeFile, Cancellable monitor,
            ConfigContext repoContext) throws IOException, GitException {
        CacheEntryInfo stageEntry = IndexEntryView.resolve(indexEntry, stage);
        if (stageEntry == null) {
            return false;
        }

        Sha1Digest stageId = stageEntry.getKey();
        GitFileMode fileMode = stageEntry.getMode();
        FileKind stageKind = statInfo.getData();
        // INACCESSIBLE counts as not equal here, since only FALSE yields true.
        if (fileMode != GitFileMode.GITLINK && stageKind != FileKind.DIR) {
            return checkContent(statInfo, stageId, contentConverter, stageKind, worktreeFile, monitor) == ModificationResult.FALSE;
        }
        if (fileMode == GitFileMode.GITLINK && stageKind == FileKind.DIR) {
            return isTreeIdEqual(FsPath.resolveInto(workTreeDir, worktreeFile), stageId, repoContext);
        }

        return false;
    }

    /**
     * Hashes the work-tree item as Git would store it and compares the hash with indexId. Files go
     * through the hasher's filters, symlinks are hashed as their target path, and every other kind
     * counts as unchanged.
     */
    private static ModificationResult checkContent(EntryMetadata statInfo, Sha1Digest indexId, GitBlobHasher
            contentConverter, FileKind kind, FsPath file, Cancellable monitor) throws IOException, GitException {
        if (log.isDebugEnabled()) {
            log.debug("Checking content for " + statInfo.getName()); //$NON-NLS-1$
        }

        boolean isTraced = isTraced(file);
        ByteArrayOutputStream bos = isTraced ? new ByteArrayOutputStream() : null;

        Sha1Digest wtId;
        try {
            if (kind == FileKind.FILE) {
                BlobHashSource fds = statInfo.getType();

                if (isTraced) {
                    log.info(file + ": file content check (text=" + fds.getTextAttribute() + ";deflateIdent=" +
                            fds.isBinaryAttribute() + ")"); //$NON-NLS-1$
                }

                // The index id is passed along with the source to hashWithCache.
                wtId = contentConverter.hashWithCache(fds, indexId, monitor, isTraced ? log : null, bos);
            } else if (kind == FileKind.SYMLINK) {
                if (isTraced) {
                    log.info(file + ": symlink content check"); //$NON-NLS-1$
                }
                String path = statInfo.getPath();
                // A symlink without a readable target is treated as unchanged.
                if (path == null) {
                    return ModificationResult.FALSE;
                }
                // Windows targets use backslashes, so they are converted to the forward slashes
                // stored in Git symlink blobs.
                if (Platform2.isWindows()) {
                    path = path.replace('\\', '/');
                }

                // The blob of a symlink is its target path encoded in UTF-8.
                byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
                wtId = contentConverter.hashEntry(new ByteArraySource(bytes), monitor, bos);
            } else {
                if (isTraced) {
                    log.info(file + ": no content check"); //$NON-NLS-1$
                }
                return ModificationResult.FALSE;
            }

        } catch (FilterException ex) {
            /* filter exceptions are passed on unchanged */
            throw ex;
        } catch (GitException | IOException ex) {
            // A GitException whose root cause is an IOException, such as a locked or vanished
            // file, becomes INACCESSIBLE instead of failing the whole scan. FilterException is
            // rethrown earlier and never reaches this check.
            if (getRootCause(ex) instanceof IOException) {
                if (log.isDebugEnabled()) {
                    log.debug(statInfo.getName() + "' content is inaccessible"); //$NON-NLS-1$
                }

                /* the file cannot be read: report it as inaccessible */
                return ModificationResult.INACCESSIBLE;
            }

            // Errors not rooted in I/O propagate to the caller.
            throw ex;
        }

        // Objects.equals treats a null work-tree hash as different from any indexId.
        boolean differs = !Objects.equals(wtId, indexId);

        if (differs) {
            if (log.isDebugEnabled()) {
                log.debug(statInfo.getName() + ": differs in content; new: " + wtId + ", old: " + //$NON-NLS-1$
                        indexId);
            }

            if (isTraced) {
                log.info(file + ": differs in content; new: " + wtId + ", old: " + indexId); //$NON-NLS-1$
                traceStream(file + ": new content: ", bos); //$NON-NLS-1$
            }
        }
        return differs ? ModificationResult.TRUE : ModificationResult.FALSE;
    }

    /**
     * Logs the collected bytes as hex; a null stream means tracing is off for this file.
     */
    private static void traceStream(String prefix, @Nullable ByteArrayOutputStream bos) {
        if (bos == null) {
            return;
        }

        log.info(prefix + StringUtils.toHex(bos.toByteArray(), true));
    }

    /**
     * Compares the index mode with the mode derived from stat data, honouring core.filemode and
     * core.symlinks.
     */
    private static boolean isFileModeChanged(EntryMetadata statInfo, @NotNull GitFileMode fileMode, boolean fileModeSupported, boolean symlinksSupported) {
        GitFileMode cachedMode = getCanonicalMode(statInfo);
        if (isRegularFileMode(fileMode)) {
            // Example: index 100644 and an executable file with core.filemode=false is not a
            // change, because only the regular-versus-non-regular difference counts then.
            return !isRegularFileMode(cachedMode) || (fileModeSupported && cachedMode != fileMode); /* do not consider as change if have no file mode support */
        } else if (fileMode == GitFileMode.SYMLINK) {
            // A symlink checked out as a plain file while core.symlinks is off is not a change;
            // any other non-symlink is.
            return cachedMode != GitFileMode.SYMLINK && (symlinksSupported || !isRegularFileMode(cachedMode));
        } else {
            // Gitlinks and other modes must match exactly, so a gitlink counts as unchanged only
            // over a directory.
            return cachedMode != fileMode;
        }
    }

    /**
     * Returns the change bitmap for one entry: flag shortcuts first, then compareMetadata, then
     * the racy recheck, which may add 0x20 or mark the stat data as outdated.
     */
    private static int getChangeFlags(IndexEntryView indexEntry, EntryMetadata statInfo,
            boolean fileModeSupported, boolean symlinksSupported, boolean trustCTime,
            long indexFileTime, GitBlobHasher contentConverter, Cancellable monitor,
            Path workTreeDir, ConfigContext repoContext, TimestampPrecision timestampPrecision,
            BooleanFlag statInfoOutdatedFlag) throws IOException, GitException {
        FsPath worktreeFile = indexEntry.getFileInfo();
        boolean isTraced = isTraced(worktreeFile);

        // Assume-valid entries are trusted without touching the file unless assumeValidDisabled is
        // set.
        if (indexEntry.isAssumeValid() && !assumeValidDisabled) {
            if (isTraced) {
                log.info(worktreeFile + ": assume valid"); //$NON-NLS-1$
            }
            return 0;
        } else if (indexEntry.isAssumeUnchanged()) {
            if (isTraced) {
                log.info(worktreeFile + ": intent to add"); //$NON-NLS-1$
            }
            /* data, mode and type changed */
            return 0x20 | 0x08 | 0x40;
        }

        // Zero means stat data, mode and size all match the index.
        int bitmap = compareMetadata(indexEntry, statInfo, trustCTime, fileModeSupported, symlinksSupported, workTreeDir,
                repoContext, timestampPrecision);
        if (bitmap != 0 && isTraced) {
            log.info(worktreeFile + ": changed=" + bitmap); //$NON-NLS-1$
        }

        // Matching metadata is not trusted for racy entries, so the content is hashed to decide.
        if (bitmap == 0 && isRacyTimestamp(indexEntry, indexFileTime, timestampPrecision)) { /* racy timestamp */
            if (isTraced) {
                log.info(worktreeFile + ": racy, indexModifiedNanos=" + indexEntry.getModifiedTimeNanos() +
                        ", indexFileNanos=" + indexFileTime + ", timestampPrecision=" + timestampPrecision); //$NON-NLS-1$
            }
            // Both TRUE and INACCESSIBLE count as a data change here.
            if (checkContent(statInfo, requireNotNull(indexEntry.getKey()), contentConverter, statInfo.getData(),
                    worktreeFile, monitor) != ModificationResult.FALSE) {
                bitmap |= 0x20;
                if (isTraced) {
                    log.info(worktreeFile + ": DATA_CHANGED, content changed; indexId=" + indexEntry.getKey()); //$NON-NLS-1$
                }
            } else { /* racily clean: mark stat information as outdated */
                if (isTraced) {
                    log.info(worktreeFile + ": racily clean, marking stats as outdated"); //$NON-NLS-1$
                }
                // The content is still equal, so only the stat data needs a refresh; callers learn
                // this through isStatInfoOutdated.
                statInfoOutdatedFlag.setValue(true);
            }
        }

        return bitmap;
    }

    /**
     * Builds the bitmap from modes, timestamps and size. Gitlink entries, and symlink entries
     * skipped through typeChangeOption, return before the timestamp and size checks.
     */
    private static int compareMetadata(IndexEntryView indexEntry, EntryMetadata contentInfo, boolean trustCTime,
            boolean fileModeSupported, boolean symlinksSupported, Path workTreeDir, ConfigContext repoContext,
            TimestampPrecision timestampPrecision) {
        int modifications = 0;

        GitFileMode canonicalWorktreeMode = getCanonicalMode(contentInfo);
        GitFileMode canonicalIndexMode = indexEntry.getMode();

        FsPath worktreeFile = indexEntry.getFileInfo();
        boolean isTraced = isTraced(worktreeFile);
        // A regular index entry over a symlink or directory sets 0x40. If core.filemode is on, it
        // also sets 0x08, since the canonical modes differ too.
        if (isRegularFileMode(canonicalIndexMode)) {
            if (!isRegularFileMode(canonicalWorktreeMode)) {
                if (isTraced) {
                    log.info(worktreeFile + ": TYPE_CHANGED, canonicalIndexFileMode=" + canonicalIndexMode + //$NON-NLS-1$
                            ";canonicalWorkingTreeFileMode=" + canonicalWorktreeMode + //$NON-NLS-1$
                            ";indexFileMode=" + indexEntry.getMode() + //$NON-NLS-1$
                            ";workingTreeFileMode=" + getCanonicalMode(contentInfo) + //$NON-NLS-1$
                            ";fileModeSupported=" + fileModeSupported); //$NON-NLS-1$
                }
                modifications |= 0x40;
            }
            // With core.filemode off, executable-bit differences are ignored.
            if (fileModeSupported && canonicalIndexMode != canonicalWorktreeMode) {
                if (isTraced) {
                    log.info(worktreeFile + ": MODE_CHANGED, canonicalIndexFileMode=" + canonicalIndexMode + //$NON-NLS-1$
                            ";canonicalWorkingTreeFileMode=" + canonicalWorktreeMode + //$NON-NLS-1$
                            ";indexFileMode=" + indexEntry.getMode() + //$NON-NLS-1$
                            ";workingTreeFileMode=" + getCanonicalMode(contentInfo) + //$NON-NLS-1$
                            ";fileModeSupported=" + fileModeSupported); //$NON-NLS-1$
                }
                modifications |= 0x08;
            }
        } else if (canonicalIndexMode == GitFileMode.SYMLINK) {
            if (canonicalWorktreeMode != GitFileMode.SYMLINK) {
                // A symlink stored as a plain file because core.symlinks is off: with
                // typeChangeOption set, the entry returns with no bits and skips the time and size
                // checks; otherwise no type bit is set and the checks below continue.
                if (!symlinksSupported && isRegularFileMode(canonicalWorktreeMode)) {
                    if (!symlinksSupported && typeChangeOption.getValueSynchronized()) {
                        return modifications;
                    }
                } else {
                    if (isTraced) {
                        log.info(worktreeFile + ": TYPE_CHANGED, canonicalIndexFileMode=" + canonicalIndexMode + //$NON-NLS-1$
                                ";canonicalWorkingTreeFileMode=" + canonicalWorktreeMode + //$NON-NLS-1$
                                ";indexFileMode=" + indexEntry.getMode() + //$NON-NLS-1$
                                ";workingTreeFileMode=" + getCanonicalMode(contentInfo) + //$NON-NLS-1$
                                ";fileModeSupported=" + fileModeSupported); //$NON-NLS-1$
                    }

                    modifications |= 0x40;
                }
            }
        } else if (canonicalIndexMode == GitFileMode.GITLINK) {
            // A gitlink needs a directory on disk; if one exists, it is compared by its resolved
            // HEAD, which sets 0x20 when it differs. No other checks apply to gitlinks.
            if (canonicalWorktreeMode != GitFileMode.TREE) {
                if (isTraced) {
                    log.info(worktreeFile + ": TYPE_CHANGED, canonicalIndexFileMode=" + canonicalIndexMode + //$NON-NLS-1$
                            ";canonicalWorkingTreeFileMode=" + canonicalWorktreeMode + //$NON-NLS-1$
                            ";indexFileMode=" + indexEntry.getMode() + //$NON-NLS-1$
                            ";workingTreeFileMode=" + getCanonicalMode(contentInfo) + //$NON-NLS-1$
                            ";fileModeSupported=" + fileModeSupported); //$NON-NLS-1$
                }
                modifications |= 0x40;
            } else if (!isTreeIdEqual(FsPath.resolveInto(workTreeDir, worktreeFile), indexEntry.getKey(), repoContext)) {
                if (isTraced) {
                    log.info(worktreeFile + ": DATA_CHANGED, GITLINK not equal"); //$NON-NLS-1$
                }
                modifications |= 0x20;
            }

            return modifications;
        }

        // Timestamps are compared after truncation to the configured precision, so sub-precision
        // differences are ignored.
        long fileTime = contentInfo.getModifiedTime();
        long cacheTime = indexEntry.getModifiedTimeNanos();

        if (!isSameTimestamp(fileTime, cacheTime, timestampPrecision)) {
            modifications |= 0x01;
            if (isTraced) {
                log.info(worktreeFile + ": MTIME_CHANGED, fileTime=" + fileTime + ", cacheTime=" + cacheTime + ", timestampPrecision=" + timestampPrecision); //$NON-NLS-1$
            }
        }

        long fileChangedTime = contentInfo.getChangedTime();
        long cacheChangedTime = indexEntry.getCreatedTime();
        // Ctime is compared only when trusted and reported (not -1), and on Linux only when the
        // index recorded a nonzero ctime.
        if (trustCTime && fileChangedTime != -1 && (cacheChangedTime != 0 || !ctimeUnreliable)) {
            if (!isSameTimestamp(fileChangedTime, cacheChangedTime, timestampPrecision)) {
                modifications |= 0x02;
                if (isTraced) {
                    log.info(worktreeFile + ": CTIME_CHANGED, fileTime=" + fileChangedTime + ", cacheTime=" + cacheChangedTime +
                            ", timestampPrecision=" + timestampPrecision); //$NON-NLS-1$
                }
            }
        }

        // The int cast keeps the low 32 bits of the size; for example a file of 4 GiB plus 10
        // bytes compares as 10.
        int cacheFileSize = indexEntry.getStage();
        int fileSize = (int) contentInfo.getSize();
        if (cacheFileSize != fileSize) {
            modifications |= 0x20;
            if (isTraced) {
                log.info(worktreeFile + ": DATA_CHANGED, fileSize=" + contentInfo.getSize() +
                        ", indexSize=" + cacheFileSize); //$NON-NLS-1$
            }
        } else if (cacheFileSize == 0 && !GitRepository.emptyBlobId.equals(indexEntry.getKey())) {    /* size 0 in the index, but not the empty blob */

            // Equal zero values count as unchanged only when the entry's id is emptyBlobId.
            modifications |= 0x20;
            if (isTraced) {
                log.info(worktreeFile + ": DATA_CHANGED (indexSize=0), fileSize=" + contentInfo.getSize()); //$NON-NLS-1$
            }
        }

        if (isTraced) {
            log.info(worktreeFile + ": fileSize=" + fileSize + ", indexSize=" + cacheFileSize +
                    ", contentModifiedNanos=" + fileTime + ", indexModifiedNanos=" + cacheTime +
                    ", contentChangedNanos=" + fileChangedTime + ", indexChangedNanos=" + cacheChangedTime); //$NON-NLS-1$
        }
        return modifications;
    }

    /**
     * Directories map to TREE and symlinks to SYMLINK; every other kind maps to a regular or
     * executable file according to the executable flag.
     */
    private static GitFileMode getCanonicalMode(EntryMetadata info) {
        FileKind kind = info.getData();
        if (kind == FileKind.DIR) {
            return GitFileMode.TREE;
        } else if (kind == FileKind.SYMLINK) {
            return GitFileMode.SYMLINK;
        } else {
            return info.isExecutable() ? GitFileMode.EXECUTABLE_FILE : GitFileMode.REGULAR_FILE;
        }
    }

    private static boolean isSameTimestamp(long ts1, long ts2, TimestampPrecision timestampPrecision) {
        return toTimestampUnits(ts1, timestampPrecision) == toTimestampUnits(ts2, timestampPrecision);
    }

    /**
     * Truncating integer division. Example: 1_500_000_000 ns becomes 1 at seconds and 1500 at
     * millis. Negative values round toward zero, so -1 becomes 0 at any coarser precision.
     */
    private static long toTimestampUnits(long ts, TimestampPrecision timestampPrecision) {
        if (timestampPrecision == TimestampPrecision.nanos) {
            return ts;
        } else if (timestampPrecision == TimestampPrecision.micros) {
            return ts / 1000L;
        } else if (timestampPrecision == TimestampPrecision.millis) {
            return ts / (1000L * 1000L);
        } else if (timestampPrecision == TimestampPrecision.seconds) {
            return ts / (1000L * 1000L * 1000L);
        } else {
            // Reached only for a precision value this method does not list.
            throw new BugException();
        }
    }

    private static boolean isRegularFileMode(GitFileMode fileMode) {
        return fileMode == GitFileMode.REGULAR_FILE || fileMode == GitFileMode.EXECUTABLE_FILE;
    }

    /**
     * Tracing applies to exactly one path, matched by FsPath equality after parsing the property
     * value.
     */
    private static boolean isTraced(FsPath worktreeFile) {
        if (traceEntry == null) {
            return false;
        }

        return FsPath.parse(traceEntry).equals(worktreeFile);
    }

}
