/*
 * Rewrite callback identified by the command id "History"; its rewrite notification has an empty
 * body, so rewritten commits start no follow-up work here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HistoryTabDefinition implements RewriteCallback {
    @Override
    public String getCommandId() {
        return "History";
    }

    @Override
    public void onRewritten(@NotNull RepoPaths paths, @Nullable Sha1Digest digests) {
    }
}
