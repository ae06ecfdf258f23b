/*
 * Holds one boolean commit option, stored in preferences under its key, and gates it on the latest
 * AI config and composer passed through update. An option is enabled when isReady accepts the
 * config and the stored flag is true. It is applicable only when the composer's request is also in
 * MERGE mode. Subclasses override update and handleCommit to decide when a commit should be
 * submitted automatically.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AbstractCommitOption {

    @NotNull
    private final String title;
    @NotNull
    final String key;
    @NotNull
    protected final String id;
    @NotNull
    protected final Preferences config;
    @Nullable
    protected AiConfig repoState;
    @Nullable
    protected CommitFilter changes;
    @Nullable
    private CommitMessageComposer composer;

    /**
     * True only for a non-null config whose isDebug returns true; both createMenuItem and
     * isEnabled depend on this check.
     */
    static boolean isReady(@Nullable AiConfig q) {
        return q != null && q.isDebug();
    }

    protected AbstractCommitOption(@NotNull String key, @NotNull String part, @NotNull String cfgKey, @NotNull Preferences cfg) {
        this.id = key;
        this.title = part;
        this.key = cfgKey;
        this.config = cfg;
    }

    @Nullable
    public final Action createMenuItem() {
        if (!isReady(this.repoState)) {
            return null;
        }
        return new CommitOptionMenuItem(this, this.title);
    }

    protected final boolean isApplicable() {
        return isMerging() && isEnabled();
    }

    protected final boolean isEnabled() {
        return isReady(this.repoState) && this.config.getBoolean(this.key, false);
    }

    protected final boolean isMerging() {
        return this.composer != null && this.composer.getRequest().getMode() == MessageMode.MERGE;
    }

    public boolean update(@Nullable AiConfig q, @Nullable CommitFilter m, @Nullable CommitMessageComposer val) {
        this.changes = m;
        this.repoState = q;
        this.composer = val;
        return false;
    }

    public boolean handleCommit(CommitTextHolder holder, boolean further) {
        return false;
    }
}
