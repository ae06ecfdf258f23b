/*
 * Presents a list of attribute layers plus an optional base entry as one indexed sequence.
 * Positions below the layer count map to layers, and the position just after them maps to the base
 * content at the root path. Subclasses choose which cached view of a layer is read.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class LayerList implements AttributeSource {
    private final PathFilter baseContent;
    private final List layers;

    protected abstract PathFilter readContent(AttributesLayer layer) throws IOException;

    protected LayerList(@NotNull List layers, @Nullable PathFilter baseContent) {
        this.baseContent = baseContent;
        this.layers = layers;
    }

    @Override
    public int size() {
        // For example, three layers plus a base give a size of 4, and three layers with no base
        // give 3.
        return this.layers.size() + (this.baseContent != null ? 1 : 0);
    }

    @Override
    @NotNull
    public FsPath getAttributes(int idx) {
        if (idx == this.layers.size()) {
            Assertions.requireNotNull(this.baseContent);
            return FsPath.ROOT;
        } else {
            return ((AttributesLayer) this.layers.get(idx)).path;
        }
    }

    @Override
    @Nullable
    public PathFilter getFile(int idx) throws IOException {
        // At idx equal to the layer count, the base must be present. Lower indexes read the layer
        // through the subclass.
        return idx == this.layers.size() ? Assertions.requireNotNull(this.baseContent) : this.readContent((AttributesLayer) this.layers.get(idx));
    }
}
