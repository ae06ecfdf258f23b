/*
 * Supplies a push sink per commit; null tells the caller to abort.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

interface PushSinkSupplier {
    @Nullable
    PushSink getSink();
}
