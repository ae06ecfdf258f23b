package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the Git attributes of a path in the attributes files of an {@link AttributeSource}:
 * the text conversion attributes ({@link #getAttributes}) and the LFS state ({@link #lookup}).
 * The source's files are asked from the last to the first, so the first file that sets an
 * attribute decides its value, and the files must be ordered from the lowest to the highest
 * precedence.
 */
public final class AttributeLoader {

    /**
     * The attribute that puts a path under Git LFS.
     */
    public static final PathState LFS_FILTER = new PathState("filter", PropertyValue.of("lfs"));

    @NotNull
    private final AttributeSource source;
    @NotNull
    private final FsPath base;
    private final boolean evaluateLfs;
    private final TextAttributeCollector textCollector = new TextAttributeCollector();
    private final LfsAttributeCollector lfsCollector = new LfsAttributeCollector();

    /**
     * Reads the attributes files that hold for the whole repository at root: the global file
     * (core.attributesFile), the root .gitattributes and info/attributes, which is the one with the
     * highest precedence. Macros may be defined in any of them.
     */
    @NotNull
    public static AttributeFileSet load(@NotNull Path root, boolean ignoreCase, @NotNull Config config, @NotNull ConfigContext ctx) throws IOException {
        MacroRegistry macros = new MacroRegistry();
        List<PathFilter> files = new ArrayList<>();
        PathFilter global = parse(GitConfigLayer.resolveCoreFile("attributesfile", "attributes", root, config, ctx), ignoreCase, macros);
        if (global != null) {
            files.add(global);
        }
        PathFilter rootFile = parse(root.resolve(".gitattributes"), ignoreCase, macros);
        if (rootFile != null) {
            files.add(rootFile);
        }
        PathFilter info = parse(GitRepository.resolveGitDirOrSelf(root, ctx).resolve("info/attributes"), ignoreCase, macros);
        return AttributeFileSet.create(files, info, macros.build());
    }

    /**
     * @param base        the directory that the looked up paths are relative to
     * @param ignoreCase  whether names are compared ignoring case; the source's files already fold
     *                    case then
     * @param evaluateLfs whether the LFS state is looked up at all
     */
    public AttributeLoader(@NotNull AttributeSource source, @NotNull SubmoduleRef base, boolean ignoreCase, boolean evaluateLfs) {
        this.source = source;
        this.base = base.getPath();
        this.evaluateLfs = evaluateLfs;
    }

    /**
     * The attributes that {@link #getAttributes} needs from the files.
     */
    @NotNull
    public KeyFilter getFilters() {
        return textCollector;
    }

    /**
     * The attributes that {@link #lookup} needs from the files.
     */
    @NotNull
    public KeyFilter getTreeFilters() {
        return lfsCollector;
    }

    /**
     * The text conversion attributes of the path. An eol attribute implies text when text itself
     * is not given.
     */
    @NotNull
    public GitTextAttributes getAttributes(@NotNull FsPath path) throws IOException {
        textCollector.reset();
        visit(path, textCollector);
        AttributeState text = textCollector.text != null ? textCollector.text : textCollector.eol;
        return new GitTextAttributes(text, textCollector.filterName, textCollector.ident, textCollector.workingTreeEncoding);
    }

    /**
     * The LFS state of the path: null when the path is not under LFS (or LFS is not evaluated),
     * lockable when it is also lockable, else handled.
     */
    @Nullable
    public FailureHandling lookup(@NotNull FsPath path) throws IOException {
        if (!evaluateLfs) {
            return null;
        }
        lfsCollector.reset();
        visit(path, lfsCollector);
        if (!lfsCollector.lfsFilter) {
            return null;
        }
        return lfsCollector.lockable ? FailureHandling.lockable : FailureHandling.handled;
    }

    private void visit(@NotNull FsPath path, @NotNull KeyVisitor visitor) throws IOException {
        FsPath relative = path.tryResolve(base);
        if (relative == null) {
            return;
        }
        Set reported = new HashSet();
        for (int i = source.size() - 1; i >= 0; i--) {
            PathFilter file = source.getFile(i);
            if (file == null) {
                continue;
            }
            // Each file's patterns are relative to the directory it lies in.
            FsPath inDirectory = relative.tryResolve(source.getAttributes(i));
            if (inDirectory == null || inDirectory.isRoot()) {
                continue;
            }
            if (!file.matchPath(inDirectory.toRelativeString(), visitor, reported, null)) {
                return;
            }
        }
    }

    @Nullable
    private static PathFilter parse(@Nullable Path file, boolean ignoreCase, @NotNull MacroRegistry macros) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            return AttributeParser.parse(in, ignoreCase, macros);
        }
    }
}
