/*
 * Reads a content source's attributes once and keeps them filtered by a key filter. Later calls
 * return the same filtered result without touching the source again.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class CachedContent {
    @NotNull
    private final ContentSource source;
    private final boolean smudge;
    @NotNull
    private final KeyFilter filters;
    /**
     * Null until the first successful getContent call. A read that throws leaves it null, so the
     * next call tries again.
     */
    private PathFilter cachedContent;

    CachedContent(@NotNull ContentSource source, boolean smudge, @NotNull KeyFilter filters) {
        this.source = source;
        this.smudge = smudge;
        this.filters = filters;
    }

    final PathFilter getContent() throws IOException {
        if (this.cachedContent != null) {
            return this.cachedContent;
        } else {
            PathFilter raw = this.source.getContent(this.smudge);
            this.cachedContent = PathFilter.filterKeys(raw, this.filters);
            return this.cachedContent;
        }
    }
}
