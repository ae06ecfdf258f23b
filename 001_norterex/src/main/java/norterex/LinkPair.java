/*
 * Joins two Linkables both ways: construction attaches the first to the second, and link() later
 * attaches the second to the first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LinkPair {
    private final Linkable first;
    private final Linkable second;

    public LinkPair(@NotNull Linkable link1, @NotNull Linkable link2) {
        this.first=link1;
        this.second=link2;
        link2.attach(link1);
    }

    @NotNull public Linkable getSecond() {
        return this.second;
    }

    public void link() {
        this.first.attach(this.second);
    }
}
