/*
 * Builds one side of a file comparison: paths, title, display name, text options, an optional save
 * target and parent, and a content source that is read later. forPath picks the content by
 * filesystem kind. A file is streamed directly, or through the cat filter when clean/smudge is
 * enabled. A symlink becomes its target text, and a directory can become commit text for its
 * worktree entry. The factory methods wrap that result in an instance. Both filter settings are
 * read on every call rather than cached.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareSideInput {
    private static final BooleanProperty APPLY_GIT_FILTERS_PROP = new ApplyGitFiltersProp();
    private static final BooleanProperty CLEAN_SMUDGE_FILTER_PROP = new ApplyCleanSmudgeFilterProp();

    private final FsPath repository;
    private final String title;
    private final Path leftPath;
    private final Path rightPath;
    private final ContentStreamSource content;
    private final String displayName;
    private final SaveTarget comparator;
    private final TextFileSupport options;
    private final TaskContext parent;

    /**
     * Alternative content always forces filters on; otherwise the result follows the
     * compare.applyGitFilters setting, which defaults to true.
     */
    public static boolean shouldApplyGitFilters(boolean useAlternativeContent) {
        return useAlternativeContent || APPLY_GIT_FILTERS_PROP.getValueSynchronized();
    }

    /**
     * The returned Pair's second value is true for files and symlinks and false for commit text.
     * Null means no content for this kind, or no worktree entry.
     */
    public static @Nullable Pair forPath(
        @NotNull Path p, @Nullable GitCatFilter rc, @Nullable FsPath repository, @Nullable DateFormat df
    ) throws GitException {
        FileKind fk = FileSystemUtil.detectKind(p);
        if (fk == FileKind.FILE) {
            // Clean/smudge needs both a cat filter and a repository, plus the experimental
            // setting, which defaults to false; without them the file is read as plain bytes.
            if (rc != null
                && repository != null
                && CLEAN_SMUDGE_FILTER_PROP.getValueSynchronized()
            ) {
                @Nullable Path absolutePath = p;
                return new Pair(new WorkingTreeFileSource(rc, absolutePath, repository), true);
            } else {
                return new Pair(ContentStreamSource.adapt(InputStreamSource.fromPath(p)), true);
            }
        } else if (fk == FileKind.SYMLINK) {
            // The content is the link target string, not the target file; a link to "../lib"
            // yields the six UTF-8 bytes of that string.
            final String linkPath = FileSystemUtil.readLink(p);
            final byte[] content = linkPath.getBytes(StandardCharsets.UTF_8);
            return new Pair(ContentStreamSource.adapt(InputStreamSource.fromBytes(content)), true);
        } else if (fk == FileKind.DIR && rc != null && repository != null && df != null) {
            final @Nullable Commit2 commit = rc.getWorktreeEntry(repository);
            if (commit == null) {
                return null;
            }
            return new Pair(
                ContentStreamSource.adapt(InputStreamSource.fromOpener(buildCommitText(commit, df))), false
            );
        } else {
            return null;
        }
    }

    /**
     * Passes the current compare.applyGitFilters value so that CompareContent applies or skips
     * filters for this entry.
     */
    public static @Nullable CompareContent compare(
        GitCatFilter catFilter, FsPath repository, @NotNull TreeRef entry, @Nullable DateFormat df
    ) throws GitException {
        return CompareContent.forEntry(
            catFilter, repository, entry, df, APPLY_GIT_FILTERS_PROP.getValueSynchronized()
        );
    }

    public static @Nullable ContentStreamSource createContent(
        @NotNull FsPath repository, @NotNull DateFormat df, @NotNull GitCatFilter catFilter
    ) throws GitException {
        return CompareContent.createContent(
            repository, df, catFilter, APPLY_GIT_FILTERS_PROP.getValueSynchronized()
        );
    }

    /**
     * Because forPath gets no cat filter, repository or date format, only files and symlinks
     * produce content, and a directory gives null content. The result has no save target and no
     * parent, and otherPath becomes the right path.
     */
    public static CompareSideInput create(@NotNull FsPath repository, String title, Path path, Path otherPath, String displayName, TextFileSupport options) throws GitException {
        Pair pair = forPath(path, null, null, null);
        // The raw Pair forces the cast of first to ContentStreamSource.
        return new CompareSideInput(repository, title, path, otherPath, displayName, null, options, (ContentStreamSource) (pair != null ? pair.first : null), null);
    }

    public static CompareSideInput createWithContent(@NotNull FsPath repository, String title, Path path, String displayName, @Nullable SaveTarget saveTarget, TextFileSupport options, @NotNull RepositoryClient rc, @Nullable TaskContext parent, @Nullable DateFormat dateFormat) throws GitException {
        // The repository passed to forPath comes from the parent's ref name, not from the
        // repository argument, so with no parent neither clean/smudge nor commit text can apply.
        FsPath otherRepository = parent != null ? parent.getRefName() : null;
        Pair<ContentStreamSource, Boolean> pair = forPath(path, rc.createCatFilter(2), otherRepository, dateFormat);
        ContentStreamSource streamConsumer = pair != null ? pair.first : null;
        // The save target is kept only for content marked true, that is files and symlinks. Commit
        // text or a null pair drops it, so those sides carry no save target.
        SaveTarget target = pair != null && Boolean.TRUE.equals(pair.second) ? saveTarget : null;
        return new CompareSideInput(repository, title, path, path, displayName, target, options, streamConsumer, parent);
    }

    /**
     * Content is taken as given with no kind detection, and the same path is used for both left
     * and right.
     */
    public static CompareSideInput createFromPath(@NotNull FsPath repository,
                                              String title,
                                              @NotNull Path path,
                                              @NotNull String displayName,
                                              SaveTarget saveTarget,
                                              @NotNull TextFileSupport options,
                                              @Nullable ContentStreamSource content,
                                              @Nullable TaskContext changeSide) {
        return new CompareSideInput(repository, title, path, path, displayName, saveTarget, options, content, changeSide);
    }

    /**
     * Without a date format the text is just the commit ID in hex.
     */
    public static @NotNull ByteArrayStreamSource buildCommitText(@NotNull Commit2 commit, @Nullable DateFormat df) {
        if (df == null) {
            byte[] data = commit.getId().toHexString().getBytes(StandardCharsets.UTF_8);
            return new ByteArrayStreamSource(data);
        }

        // The 1000 is only the builder's starting capacity; longer messages simply grow it.
        final StringBuilder text = new StringBuilder(1000);
        text.append("ID       : ");
        text.append(commit.getId().toHexString());
        text.append("\n\n");
        final PersonIdent2 author = commit.getAuthor();
        if (author != null) {
            appendPerson(author, "Author   : ", df, text);
        }
        final PersonIdent2 committer = commit.getCommitter();
        // The committer block is skipped when it equals the author by Objects.equals, so a commit
        // authored and committed by the same identity shows one person.
        if (committer != null && !Objects.equals(author, committer)) {
            appendPerson(committer, "Committer: ", df, text);
        }
        text.append("Message:\n");
        text.append(commit.getTrimmedMessage());
        return new ByteArrayStreamSource(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores the arguments unchanged; content, comparator and parent may be null.
     */
    private CompareSideInput(@NotNull FsPath repository, @NotNull String title, @NotNull Path leftPath, @NotNull Path rightPath, @NotNull String displayName, @Nullable SaveTarget comparator, @NotNull TextFileSupport options, @Nullable ContentStreamSource content, @Nullable TaskContext parent) {
        this.repository = repository;
        this.title = title;
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.content = content;
        this.displayName = displayName;
        this.comparator = comparator;
        this.options = options;
        this.parent = parent;
    }

    public FsPath getRepository() {
        return repository;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ContentStreamSource getContent() {
        return content;
    }

    public TextFileSupport getOptions() {
        return options;
    }

    public @Nullable SaveTarget getComparator() {
        return comparator;
    }

    public Path getLeftPath() {
        return leftPath;
    }

    public Path getRightPath() {
        return rightPath;
    }

    public @Nullable TaskContext getParent() {
        return parent;
    }

    /**
     * Writes the name with the email in angle brackets. The date goes on the next line, padded
     * with one space per character of the title: both titles are 11 characters, so the date lines
     * up under the name.
     */
    private static void appendPerson(PersonIdent2 person, String title, DateFormat df, StringBuilder text) {
        text.append(title);
        text.append(person.getName());
        text.append(" ");
        text.append("<");
        text.append(person.getEmail());
        text.append(">");
        text.append("\n");
        for (int i = 0; i < title.length(); i++) {
            text.append(" ");
        }
        text.append(df.format(person.getWhen()));
        text.append("\n\n");
    }

}
