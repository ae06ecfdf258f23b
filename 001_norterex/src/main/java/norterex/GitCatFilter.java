/*
 * Reads file contents from the index, a commit tree or a working file, optionally passing them
 * through the git attribute filter command that the repository config names. Blob reads go through
 * smudgeWithCache, which serves a cached result or calls runFilter; runFilter asks
 * createFilterPipe for a FilterPipe, lets the caller's callback read its output, drains the rest
 * for caching, and then calls finish. Smudged output is cached per path, ref and object id in a
 * bounded list, newest first. Static helpers classify index and tree entries as file, submodule or
 * directory, and two methods open a submodule repository at a path and always release it.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitCatFilter extends RepositoryHolder {
    /**
     * Read once at class load and true unless the system property says otherwise; when false,
     * smudge requests hand over the raw bytes.
     */
    private static final boolean applyFilters = SystemProperties.getBoolean("core.cat.applyFilters", true);
    /**
     * Caps the tee buffer in runFilter; output that overflows it is marked truncated and not
     * cached.
     */
    private static final IntegerProperty bufferSizeProp = new FilterBufferSizeProp();
    /**
     * Null disables caching, since the cache list is then never created.
     */
    @Nullable
    private final Integer maxCacheSize;
    /**
     * Newest entry first; each HeaderData holds the path (a), ref (b), object id (c) and filtered
     * bytes (d).
     */
    private final List<HeaderData> cache;
    /**
     * May be null while no filter is configured; createFilterPipe throws only when a filter
     * command is actually found.
     */
    @Nullable
    private final GitExecutable gitExecutable;
    @NotNull
    private final RepositoryTreeFactory config;
    @NotNull
    private final Executor executor;

    @NotNull
    public static PathCommit findIndexEntry(FsPath path, ConflictStage stage, Repository6 localRepository) throws GitException {
        PathCommit entry = lookupIndexEntry(path, stage, localRepository);
        if (entry == null) {
            throw new GitException("Index doesn't contain file " + FileSystemUtil.resolvePath(localRepository.getCommonDir(), path) + " at stage '" + stage + "'");
        } else {
            return entry;
        }
    }

    @Nullable
    public static EntryKind getFileStatus(@NotNull FsPath path, @NotNull TreeRef commitOrTreeId, @NotNull Repository6 localRepository) throws GitException {
        try {
            // the index lookups below throw GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            if (commitOrTreeId == TreeRef.INDEX) {
                final PathCommit entry = lookupIndexEntry(path, ConflictStage.FULLY_MERGED, localRepository);
                return entry != null ? toFileStatus(entry.getPath()) : null;
            } else if (commitOrTreeId == TreeRef.DEFAULT_REF) {
                final PathCommit entry = findIndexEntryOnly(path, localRepository);
                return entry != null ? toFileStatus(entry.getPath()) : null;
            }
        } catch (GitException ignored) {
            return null;
        }
        // Resolved outside the try blocks, so an error while resolving the ref propagates instead
        // of turning into null.
        final Sha1Digest commitId = Assertions.requireNotNull(localRepository.resolveName(commitOrTreeId));
        // Checked after resolving, so an unresolvable ref fails even for the root path.
        if (path.isRoot()) {
            return EntryKind.DIRECTORY;
        }
        try {
            final TreeEntryRef entry = localRepository.getHandle().lookupTreeEntry(path, false, commitId, true);
            // An entry without a key is treated as absent.
            if (entry == null || entry.getKey() == null) {
                return null;
            }
            return toFileStatus(entry.getMode());
        } catch (GitException ignored) {
            return null;
        }
    }

    @Nullable
    public static EntryKind getFileStatusAt(@NotNull FsPath path, @NotNull ConflictStage stage, @NotNull Repository6 localRepository) {
        try {
            // lookupIndexEntry throws GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            final PathCommit entry = lookupIndexEntry(path, stage, localRepository);
            return entry != null ? toFileStatus(entry.getPath()) : null;
        } catch (GitException ignored) {
            return null;
        }
    }

    @Nullable
    public static PathCommit lookupIndexEntry(FsPath path, ConflictStage stage, Repository6 localRepository) {
        final RepoIndex indexEntryLookup = localRepository.getIndex();
        return indexEntryLookup != null ? indexEntryLookup.newTreeFinder(false).getTypeAndMode(path, stage) : null;
    }

    public GitCatFilter(@NotNull Repository6 localRepository, @Nullable Integer maxCacheSize,
                        @Nullable GitExecutable gitExecutable, @NotNull RepositoryTreeFactory config, @NotNull Executor executor) {
        super(localRepository);
        this.maxCacheSize = maxCacheSize;
        this.cache = maxCacheSize != null ? new ArrayList<>() : null;
        this.gitExecutable = gitExecutable;
        this.config = config;
        this.executor = executor;
    }

    public Repository6 getRepository5() throws GitStateException {
        return getRepository();
    }

    /**
     * Returns whether the path points to a file or a submodule
     */
    public boolean isFilterable(FsPath path, TreeRef commitOrTreeId) throws GitException {
        // A null status, from a missing path or an unrecognised mode, gives false.
        final EntryKind entryKind = getStatus(path, commitOrTreeId);
        return entryKind == EntryKind.FILE || entryKind == EntryKind.SUBMODULE;
    }

    /**
     * @param path  Root-relative path
     * @param stage Conflict state
     * @return Null in case of file does not exist in conflict state
     */
    @Nullable
    public Sha1Digest getBlob(@NotNull FsPath path, @NotNull ConflictStage stage) throws GitStateException {
        final PathCommit entry = lookupIndexEntry(path, stage, getRepository());
        return entry != null ? entry.getCommit() : null;
    }

    @NotNull
    public GitFileMode getMode(FsPath path, ConflictStage stage) throws GitException {
        final PathCommit entry = findIndexEntry(path, stage, getRepository());
        return entry.getPath();
    }

    /**
     * @param path       Root-relative path
     */
    @Nullable
    public GitFileMode getModeOrNull(@NotNull FsPath path, @NotNull TreeRef commitOrTreeId) {
        try {
            final Repository6 localRepository = getRepository();
            if (commitOrTreeId == TreeRef.INDEX) {
                return getMode(path, ConflictStage.FULLY_MERGED);
            }
            final Sha1Digest commitId = localRepository.resolveName(commitOrTreeId);
            return commitId != null ? lookupMode(path, commitId) : null;
        } catch (GitException ignored) {
            return null;
        }
    }

    /**
     * @param path         Root-relative path
     */
    @Nullable
    public EntryKind getStatus(@NotNull FsPath path, @NotNull TreeRef commitOrTreeId) throws GitException {
        return getFileStatus(path, commitOrTreeId, getRepository());
    }

    /**
     * @param path       Root-relative path
     */
    @Nullable
    public Object readContent(FsPath path, TreeRef commitOrTreeId, boolean smudge, StreamReadCallback streamConsumer) throws GitException {
        final Repository6 localRepository = getRepository();
        if (commitOrTreeId == TreeRef.INDEX) {
            final PathCommit entry = findIndexEntry(path, ConflictStage.FULLY_MERGED, localRepository);
            final Sha1Digest entryId = entry.getCommit();
            final EntryKind entryKind = toFileStatus(entry.getPath());
            if (entryKind == EntryKind.SUBMODULE) {
                return streamConsumer.consume(new ByteArrayInputStream(entryId.toHexString().getBytes(StandardCharsets.UTF_8)));
            }
            return GitRepository.readBlob(localRepository.getHandle(), entry.getCommit(), inputStream -> smudgeWithCache(inputStream, path, commitOrTreeId, entryId, smudge, streamConsumer));
        } else {
            // A null id means the ref names no tree, which is reported instead of looked up.
            final Sha1Digest commitId = localRepository.resolveName(commitOrTreeId);
            if (commitId == null) {
                throw new GitException("tree " + commitOrTreeId.getDisplayName() + " not found");
            }
            final Pair<Sha1Digest, GitFileMode> entry = GitRepository.lookupFileEntry(path, commitId, localRepository.getHandle());
            if (entry == null) {
                throw new GitException("File '" + path + "' not found in commit tree " + commitId);
            }
            final EntryKind entryKind = toFileStatus(entry.second);
            final Sha1Digest entryId = entry.first;
            if (entryKind == EntryKind.SUBMODULE) {
                return streamConsumer.consume(new ByteArrayInputStream(entryId.toHexString().getBytes(StandardCharsets.UTF_8)));
            }
            if (entryKind == EntryKind.DIRECTORY) {
                throw new GitException("File '" + path + "' not found in commit tree " + commitId);
            }
            return GitRepository.readBlob(localRepository.getHandle(), entryId, inputStream -> smudgeWithCache(inputStream, path, commitOrTreeId, entryId, smudge, streamConsumer));
        }
    }

    /**
     * @param smudge Whether the contents will be smudged
     */
    @Nullable
    public Object readIndexContent(FsPath path, ConflictStage stage, boolean smudge, @NotNull StreamReadCallback streamConsumer) throws GitException {
        final Repository6 localRepository = getRepository();
        final PathCommit entry = findIndexEntry(path, stage, localRepository);
        final EntryKind entryKind = toFileStatus(entry.getPath());
        if (entryKind != EntryKind.FILE) {
            throw new GitException("Path '" + path + "' does not point to a file in Index.");
        }
        final Sha1Digest entryId = entry.getCommit();
        return GitRepository.readBlob(localRepository.getHandle(), entryId, inputStream -> smudgeWithCache(inputStream, path, TreeRef.INDEX, entryId, smudge, streamConsumer));
    }

    /**
     * @param smudge Whether the contents will be smudged
     */
    @Nullable
    public Object readFileContent(Path file, FsPath path, boolean smudge, StreamReadCallback streamConsumer) throws GitException {
        // The file stream is closed when the callback returns, so the callback must not keep it.
        try (InputStream fileStream = Files.newInputStream(file)) {
            if (!smudge || !applyFilters) {
                return streamConsumer.consume(fileStream);
            }
            final Repository6 localRepository = getRepository();
            // run the clean filter first, then smudge its output
            final byte[] smudged = (byte[]) runFilter(fileStream, path, TreeRef.INDEX, null,
                    "clean", ContentStreamSource::readBytes, localRepository, gitExecutable, executor);
            return runFilter(new ByteArrayInputStream(smudged), path, TreeRef.INDEX, null,
                    "smudge", streamConsumer, localRepository, gitExecutable, executor);
        } catch (IOException e) {
            // Failures opening or reading the file surface as GitException.
            throw new GitException(e);
        }
    }

    /**
     * Returns whether the index has an entry for the path at the given stage.
     *
     * @param path Root-relative path
     */
    public boolean hasIndexEntry(FsPath path, ConflictStage stage) throws GitStateException {
        return lookupIndexEntry(path, stage, getRepository()) != null;
    }

    /**
     * Returns whether a working copy file is conflicted.
     *
     * @param path Root-relative path
     */
    public boolean isConflicted(FsPath path) throws GitStateException {
        // Checks the three conflict stages in turn, stopping at the first entry found; the fully
        // merged stage is not consulted.
        return hasIndexEntry(path, ConflictStage.BASE) || hasIndexEntry(path, ConflictStage.OURS)
                || hasIndexEntry(path, ConflictStage.THEIRS);
    }

    /**
     * Reads the commit id recorded for the path and looks it up in the submodule repository.
     *
     * @param path        Root-relative path
     */
    @NotNull
    public Pair2 getMergeInfo(@NotNull FsPath path, @NotNull TreeRef commitOrTreeId) throws GitException {
        final Sha1Digest commitId = readBlob(path, commitOrTreeId);
        if (commitId == null) {
            return new Pair2(null, null);
        }
        final Repository6 localRepository = getRepository();
        final TreeChecker objectFilter = localRepository.getHandle().getObjectFilter();

        final Repository6 submoduleRepository = config.open(FileSystemUtil.resolvePath(localRepository.getDirectory(), path),
                objectFilter);
        try {
            if (!submoduleRepository.isLayoutValid()) {
                return new Pair2(null, commitId);
            }
            if (!submoduleRepository.hasObject(commitId)) {
                return new Pair2(null, commitId);
            }
            return new Pair2(submoduleRepository.getCommit(commitId), commitId);
        } finally {
            submoduleRepository.release();
        }
    }

    /**
     * @param path       Root-relative path
     */
    @Nullable
    public Sha1Digest readBlob(@NotNull FsPath path, @NotNull TreeRef commitOrTreeId) throws GitException {
        // Reads without smudging and parses the content as an object id, which suits submodule
        // entries, whose content readContent gives as hex text.
        return (Sha1Digest) readContent(path, commitOrTreeId, false, inputStream -> ObjectIds.parseId(new String(ContentStreamSource.readBytes(inputStream), StandardCharsets.UTF_8)));
    }

    @Nullable
    public Commit2 getWorktreeEntry(@NotNull FsPath path) throws GitException {
        final Repository6 localRepository = getRepository();
        final TreeChecker objectFilter = localRepository.getHandle().getObjectFilter();
        final Repository6 workingCopy = config
                .open(FileSystemUtil.resolvePath(localRepository.getDirectory(), path), objectFilter);
        try {
            if (!workingCopy.isLayoutValid()) {
                return null;
            }
            final Sha1Digest headCommitId = workingCopy.getHeadCommit();
            if (headCommitId == null) {
                return null;
            }
            return workingCopy.getCommit(headCommitId);
        } finally {
            workingCopy.release();
        }
    }

    /**
     * A cache hit serves the stored bytes and leaves the blob stream unread. A miss runs the
     * filter with a callback that inserts the full output at the front and trims from the tail.
     * With maxCacheSize 2 and cache [B, A], a new result C gives [C, B, A], trimmed to [C, B].
     * Hits do not move entries, so eviction follows insertion order.
     */
    private Object smudgeWithCache(InputStream inputStream, FsPath path, TreeRef commitOrTreeId, @NotNull Sha1Digest objectId,
                                   boolean smudge, StreamReadCallback streamConsumer) throws GitException {
        if (smudge && applyFilters) {
            if (cache != null) {
                for (HeaderData headerData : cache) {
                    if (Objects.equals(headerData.a, path)
                            && Objects.equals(headerData.b, commitOrTreeId)
                            && Objects.equals(headerData.c, objectId)) {
                        return streamConsumer.consume(new ByteArrayInputStream((byte[]) Assertions.requireNotNull(headerData.d)));
                    }
                }
            }
            return runFilter(inputStream, path, commitOrTreeId, cache != null ? (output ->{
                cache.add(0, new HeaderData(path, commitOrTreeId, objectId, output));
                while (cache.size() > Assertions.requireNotNull(maxCacheSize)) {
                    cache.removeLast();
                }
            }) : null, "smudge", streamConsumer, getRepository(), gitExecutable, executor);
        }
        // Without smudging, or with filters off, the raw blob stream goes to the callback.
        return streamConsumer.consume(inputStream);
    }

    @Nullable
    private GitFileMode lookupMode(FsPath path, Sha1Digest commitId)
            throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException, GitStateException {
        // The root has no tree entry of its own, so it has no mode here.
        if (path.isRoot()) {
            return null;
        }
        final TreeEntryRef entry = getRepository().getHandle().lookupTreeEntry(path, false, commitId, true);
        if (entry == null || entry.getKey() == null) {
            return null;
        }
        return entry.getMode();
    }

    /**
     * Returns whatever the callback returns. The consumer argument, when given, receives the
     * complete filter output, and only if it fit the bounded buffer. Every exception is recorded
     * on the pipe before rethrowing, so finish can attach it to, or replace it with, the
     * background error.
     */
    private static Object runFilter(InputStream inputStream, FsPath path, TreeRef commitOrTreeId, @Nullable Consumer consumer,
                                    String direction, StreamReadCallback streamConsumer, Repository6 localRepository,
                                    @Nullable GitExecutable gitExecutable, Executor executor) throws GitException {
        final FilterPipe filterPipe = createFilterPipe(path, commitOrTreeId, direction, localRepository,
                gitExecutable, executor);
        // No filter attribute or no configured command: content passes through unfiltered.
        if (filterPipe == null) {
            return streamConsumer.consume(inputStream);
        }
        if (streamConsumer instanceof LineConsumer) {
            ((LineConsumer) streamConsumer).accept(filterPipe.filterName);
        }
        try (InputStream pipedInput = filterPipe.start(inputStream)) {
            final BoundedByteArrayOutputStream output = consumer != null
                    ? new BoundedByteArrayOutputStream(bufferSizeProp.getValue()) : null;
            // The tee copies everything the callback reads into the bounded buffer.
            final InputStream pipedStream = output != null ? new TeeInputStream(pipedInput, output) : pipedInput;
            final Object o = streamConsumer.consume(pipedStream);
            if (output != null) {
                // drain the rest of the filter output so that it can be cached
                byte[] buffer = new byte[65536];
                while (!output.isTruncated() && !filterPipe.inputClosed && pipedStream.read(buffer) >= 0);
                // A truncated buffer holds only part of the output, so it is not cached.
                if (!output.isTruncated()) {
                    consumer.accept(output.toByteArray());
                }
            }
            // Marks a normal read, so finish ignores a Cancellation raised by the stopped command.
            filterPipe.cancel();
            return o;
        } catch (GitException e) {
            filterPipe.setFailure(e);
            throw e;
        } catch (IOException | RuntimeException | Error e) {
            filterPipe.setFailure(e);
            throw new GitException(e);
        } finally {
            // The try-with-resources has already closed the piped input, so finish sees the pipe
            // closed, waits for the command and may throw its saved error, replacing the return or
            // the pending exception.
            filterPipe.finish();
        }
    }

    @Nullable
    private static FilterPipe createFilterPipe(FsPath path, TreeRef commitOrTreeId, String direction, Repository6 localRepository,
                                               @Nullable GitExecutable gitExecutable, Executor executor) throws GitException {
        final GitAttributes attributeResolver;
        if (commitOrTreeId == TreeRef.INDEX) {
            attributeResolver = GitAttributes.forWorkTree(path, localRepository);
        } else if (commitOrTreeId == TreeRef.DEFAULT_REF) {
            attributeResolver = GitAttributes.forCommit(path, localRepository.getRequiredHead(), localRepository);
        } else {
            attributeResolver = GitAttributes.forCommit(path, commitOrTreeId.getCommitId(), localRepository);
        }
        final GitTextAttributes attributes;
        try {
            attributes = attributeResolver.getAttributes(path);
        } catch (IOException e) {
            throw new GitException(e);
        }

        final String filterName = attributes.filter;
        if (filterName == null) {
            return null;
        }
        // For a path with attribute filter=foo and direction smudge, this reads config key
        // filter.foo.smudge.
        String commandTemplate = localRepository.getConfig().getValue("filter", filterName, direction);
        if (commandTemplate == null) {
            LOG.debug(path + ": createFilterPipe: commandTemplate == null");

            LOG.error("Smudge filter '" + filterName + "' is not configured.");
            return null;
        }

        if (gitExecutable == null) {
            throw new GitException("Can't create filter-pipe without Git-executable");
        }

        // The command line is built from the template and the path, and runs in the repository
        // directory.
        final List<String> command = FilterManager.getCommandLine(commandTemplate, path);

        if (LOG.isDebugEnabled()) {
            LOG.info(path + ": createFilterPipe: commandTemplate=" + commandTemplate);
            LOG.info(path + ": createFilterPipe: tokens=" + command);
        }
        final Path workDir = localRepository.getDirectory();
        try {
            return new FilterPipe(workDir, path, command, executor, gitExecutable, filterName);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    @Nullable
    private static EntryKind toFileStatus(GitFileMode fileMode) {
        if (fileMode == GitFileMode.REGULAR_FILE || fileMode == GitFileMode.EXECUTABLE_FILE || fileMode == GitFileMode.SYMLINK) {
            return EntryKind.FILE;
        } else if (fileMode == GitFileMode.GITLINK) {
            return EntryKind.SUBMODULE;
        } else if (fileMode == GitFileMode.TREE) {
            return EntryKind.DIRECTORY;
        }
        return null;
    }

    @Nullable
    private static PathCommit findIndexEntryOnly(FsPath path, Repository6 localRepository) {
        final RepoIndex indexEntryLookup = localRepository.getIndex();
        return indexEntryLookup != null ? indexEntryLookup.newTreeFinder(false).getTypeAndModeAny(path) : null;
    }
}
