/*
 * Gives the tree attribute loader the shared layers, reading each layer through its tree-filtered
 * cached view.
 */
package norterex;

import java.io.IOException;
import java.util.List;

class TreeSource extends LayerList {
    TreeSource(AttributesStack stack, List layers, PathFilter set) {
        super(layers, set);
    }

    @Override
    protected PathFilter readContent(AttributesLayer layer) throws IOException {
        return layer.treeContent.getContent();
    }
}
