/*
 * Builds a tree of attribute rules from .gitattributes contents keyed by path, plus the
 * repository's info/attributes file, and reports which text and eol values apply to a path. load
 * parses the root file with the macro registry, builds the macros, and maps each filter's keys
 * through them. Nested files are parsed without the registry, pushed on an AttributeStack and
 * cached under their directory. attributesFor takes the nearest cached directory node, adds the
 * info/attributes rules as a child layer, and visits the path.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AttributesLoader {

    public static AttributesLoader load(Map<FsPath, byte[]> attributeFiles, GitRepository repository) throws IOException {
        MacroRegistry registry = new MacroRegistry();
        AttributesLoader loader = new AttributesLoader(repository, registry);

        // A missing root file parses as empty, so load always caches a ROOT node, where getNode's
        // upward search stops.
        byte[] data = attributeFiles.getOrDefault(FsPath.ROOT.resolveString(".gitattributes"), new byte[0]);
        PathFilter root = AttributeParser.parse(new ByteArrayInputStream(data), loader.macros, registry);
        AttributeMacros macros = registry.build();
        AttributeStack stack = new AttributeStack();
        loader.nodeCache.put(FsPath.ROOT, stack.push("", PathFilter.mapKeys(root, macros)));
        // AttributeStack.push links a node only to nodes still on the stack, so the sort order
        // must put an ancestor's file before its descendants' files.
        for (FsPath path : (List<FsPath>) CollectionUtils.sortedCopy(attributeFiles.keySet(), FsPathComparator.hierarchy)) {
            if (path.requireParent().isRoot()) {
                continue;
            }
            PathFilter filter = PathFilter.mapKeys(
                    AttributeParser.parse(new ByteArrayInputStream(attributeFiles.get(path)), loader.macros, null), macros);
            FsPath parent = path.requireParent();
            loader.nodeCache.put(parent, stack.push(parent.toRelativeString(), filter));
        }
        return loader;
    }

    private final Map<FsPath, AttributeNode> nodeCache;
    private final boolean macros;
    private final PathFilter infoLayer;

    private AttributesLoader(GitRepository repository, @NotNull MacroRegistry macroRegistry) throws IOException {
        this.nodeCache = new HashMap<>();
        // The field named macros holds core.ignorecase, default false, and is passed to each parse
        // as its case flag.
        this.macros = Repository6.getConfigBoolean(repository, "core", "ignorecase", false);
        this.infoLayer = readInfoAttributes(repository, macroRegistry, this.macros);
    }

    public EolAttributeCollector attributesFor(@NotNull FsPath path) {
        EolAttributeCollector attrs = new EolAttributeCollector();
        AttributeNode node = pushLayer(this.getNode(path.requireParent()), this.infoLayer);
        if (node != null) {
            node.visit(path.toRelativeString(), attrs);
        }
        return attrs;
    }

    /**
     * Walks up to the nearest cached ancestor and caches that ancestor's node for each directory
     * passed on the way, so a repeat lookup is one map hit.
     */
    private AttributeNode getNode(@NotNull FsPath path) {
        AttributeNode node = this.nodeCache.get(path);
        if (node != null) {
            return node;
        }
        AttributeNode parent = this.getNode(path.requireParent());
        this.nodeCache.put(path, parent);
        return parent;
    }

    private static AttributeNode pushLayer(AttributeNode parent, PathFilter layer) {
        // With no info/attributes file, or an empty one, the directory node is used as is;
        // otherwise each call makes a new, uncached node.
        if (layer == null || layer.isEmpty()) {
            return parent;
        }
        return new AttributeNode(layer, "", parent);
    }

    @Nullable
    private static PathFilter readInfoAttributes(GitRepository repository, @NotNull MacroRegistry macros, boolean macrosNoCase)
            throws IOException {
        Path path = repository.getGitDir().resolve("info/attributes");
        try (InputStream stream = Files.newInputStream(path)) {
            return AttributeParser.parse(stream, macrosNoCase, macros);
        } catch (NoSuchFileException e) {
            return null;
        }
    }

    private static String stripLeadingSlash(String path) {
        return path.length() > 0 && path.charAt(0) == '/' ? path.substring(1) : path;
    }

    /**
     * Example: "a" becomes "a/", "a/" is unchanged, and "" becomes "/".
     */
    static String withTrailingSlash(String path) {
        return path.isEmpty() || path.charAt(path.length() - 1) != '/' ? path + "/" : path;
    }
}
