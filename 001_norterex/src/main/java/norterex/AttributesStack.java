/*
 * Keeps a stack of attribute layers during a directory walk and answers attribute lookups through
 * two loaders. One loader reads each layer's index view and the other reads its tree view. open
 * loads a snapshot, and each snapshot file becomes a preloaded bottom layer that pop never
 * removes. push adds a layer for a directory's .gitattributes file, and pop removes it again when
 * the walk leaves that directory. Both loaders read the same live layers list, so later lookups
 * see every push and pop. The LFS flag is recomputed after the list changes.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributesStack implements AttributesProvider {
    static final Logger2 LOG = Log.getLogger("norterex.status.attributes");
    private final AttributeLoader indexStore;
    private final AttributeLoader treeStore;
    private final String fileName;
    private final List layers = new ArrayList();
    @NotNull
    private final Path root;
    @NotNull
    private final AttributeFileSet snapshot;
    private final boolean useCache;
    private boolean lfsActive;

    public static AttributesStack open(@NotNull Path root, boolean useCache, boolean usesIndex, Config config, ConfigContext ctx) throws IOException {
        AttributeFileSet snapshot = AttributeLoader.load(root, useCache, config, ctx);
        return new AttributesStack(root, snapshot, useCache, usesIndex);
    }

    private AttributesStack(@NotNull Path root, @NotNull AttributeFileSet snapshot, boolean useCache, boolean usesIndex) {
        this.root = root;
        this.snapshot = snapshot;
        this.useCache = useCache;
        this.fileName = ".gitattributes";
        // The sources get the live layers list, not a copy. They also get the snapshot's root file
        // as the base entry, which LayerList places just after all layers.
        IndexSource indexSource = new IndexSource(this, this.layers, snapshot.rootFile);
        this.indexStore = new AttributeLoader(indexSource, SubmoduleRef.DEFAULT, this.useCache, usesIndex);
        TreeSource treeSource = new TreeSource(this, this.layers, snapshot.rootFile);
        this.treeStore = new AttributeLoader(treeSource, SubmoduleRef.DEFAULT, this.useCache, usesIndex);

        // This loop must run after both loaders are built, because each new layer reads their
        // filters. Every snapshot file becomes a preloaded layer at the root path.
        for (PathFilter source : (List<PathFilter>) snapshot.files) {
            this.layers.add(this.createLayer(ContentSource.ofContent(source), FsPath.ROOT, this.useCache));
        }

        this.updateLfsFlag();
    }

    @Override
    public GitTextAttributes getTextAttributes(FsPath path) throws IOException {
        // Index-side lookup, reading each layer's index-filtered content.
        return this.indexStore.getAttributes(path);
    }

    @Nullable
    public FailureHandling findAttributes(FsPath path) throws IOException {
        // Tree-side lookup over the same layers, reading their tree-filtered content.
        return this.treeStore.lookup(path);
    }

    public void checkStack() {
        // Holds when the stack is empty or its top layer is preloaded, meaning every directory
        // layer pushed so far has been popped again.
        Assertions.assertTrue(this.layers.isEmpty() || ((AttributesLayer) this.layers.getLast()).source.isLoaded());
    }

    public final void push(@NotNull FsPath path, boolean optional) {
        // This is the directory's .gitattributes file. When optional is true and no regular file
        // exists there, nothing is pushed.
        Path filePath = this.root.resolve(path.toRelativeString()).resolve(this.fileName);
        if (!optional || Files.isRegularFile(filePath)) {
            // A root path never adds a layer, since root attributes come from the preloaded
            // snapshot. It only checks that the top layer sits at the root.
            if (path.isRoot()) {
                Assertions.assertTrue(((AttributesLayer) this.layers.getLast()).path.isRoot());
            } else {
                this.layers.add(this.createLayer(ContentSource.ofFile(filePath, this.snapshot.macros), path, this.useCache));
                this.updateLfsFlag();
            }
        }
    }

    public final void pop(@NotNull FsPath path) {
        if (this.layers.isEmpty()) {
            return;
        }
        // Only the top layer can be removed, and only when its path equals the given one. Any
        // other path leaves the stack unchanged.
        int countLayers = this.layers.size();
        AttributesLayer top = (AttributesLayer) this.layers.get(countLayers - 1);
        Assertions.assertTrue(top.path.isUnderOrSame(path));
        if (path.equals(top.path)) {
            // preloaded layers are never removed
            if (top.source.isLoaded()) {
                return;
            }
            this.layers.remove(countLayers - 1);
            this.updateLfsFlag();
        }
    }

    public boolean isLfsActive() {
        return this.lfsActive;
    }

    private void updateLfsFlag() {
        // True if any layer's source reports an LFS pointer. File sources read their file once and
        // cache that answer.
        this.lfsActive = this.layers.stream().anyMatch(x -> ((AttributesLayer) x).source.isLfsPointer());
    }

    private AttributesLayer createLayer(@NotNull ContentSource source, @NotNull FsPath path, boolean useCache) {
        return new AttributesLayer(source, path, useCache, this.indexStore, this.treeStore);
    }
}
