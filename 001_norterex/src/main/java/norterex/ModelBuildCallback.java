/*
 * Deferred model-apply step; the optional consumer receives the applied model.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.Nullable;

interface ModelBuildCallback {
    void build(@Nullable BiConsumer callback);
}
