package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch or tag found by the find-object tool; choosing it selects the ref in the current
 * repository view.
 */
final class FindObjectItem implements SearchSink {
    private final FindObjectListProvider provider;
    private final CommitRef3 ref;

    FindObjectItem(@NotNull FindObjectListProvider provider, @NotNull Object ref) {
        this.provider = provider;
        // The cast fails at construction, not on first use, when ref is not a CommitRef3.
        this.ref = (CommitRef3) ref;
    }

    @Override
    public void registerInputHandler(@NotNull StyledTextSink writer) {
        // Example label: "Tag v1.0" or "Branch main", as for RefItem.
        writer.getLogger((ref.isTag() ? "Tag" : "Branch") + " " + ref.getDisplayName());
    }

    @Override
    public void registerOutputHandler(@NotNull OutputHandler handler) {
        provider.notifySelected(ref);
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on the ref alone, so items for the same ref from different providers are
        // equal.
        return o instanceof FindObjectItem other && other.ref.equals(ref);
    }

    @Override
    public int hashCode() {
        return ref.hashCode();
    }
}
