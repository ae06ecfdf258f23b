/*
 * Gives the index attribute loader the shared layers, reading each layer through its
 * index-filtered cached view.
 */
package norterex;

import java.io.IOException;
import java.util.List;

class IndexSource extends LayerList {
    IndexSource(AttributesStack stack, List layers, PathFilter set) {
        super(layers, set);
    }

    @Override
    protected PathFilter readContent(AttributesLayer layer) throws IOException {
        return layer.indexContent.getContent();
    }
}
