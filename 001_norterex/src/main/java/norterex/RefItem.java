/*
 * Search result for one branch or tag, with a label fixed at construction. The sink receives that
 * label for display. Choosing the item hands the ref and its repository context to the
 * ObjectFinder's openBranch. A null argument fails with IllegalArgumentException.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

final class RefItem implements SearchSink {
    private final String text;
    private final CommitRef3 ref;
    private final TaskContext side;

    RefItem(@NotNull final CommitRef3 ref, @NotNull final TaskContext side) {
        if (ref == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        if (side == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        final StringBuilder output = new StringBuilder();
        // A tag named v1 is labelled "Tag v1", and a branch named main "Branch main".
        output.append(ref.isTag() ? "Tag" : "Branch");
        output.append(" ");
        output.append(ref.getDisplayName());
        this.text = output.toString();
        this.ref = ref;
        this.side = side;
    }

    @Override
    public int hashCode() {
        // The hash mixes the label, the ref and the repository root, while equals is identity only.
        return Objects.hash(this.text, this.ref, this.side.getLocation().getRootPath());
    }

    @Override
    public boolean equals(final Object o) {
        // Two items are equal only when they are the same object, even with the same label and
        // ref.
        return o == this;
    }

    @Override
    public void registerInputHandler(@NotNull final StyledTextSink iph) {
        if (iph == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        iph.getLogger(this.text);
    }

    @Override
    public void registerOutputHandler(@NotNull final OutputHandler baseOutputHandler) {
        if (baseOutputHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        // Any handler that is not an ObjectFinder fails this cast.
        final ObjectFinder outputHandler = (ObjectFinder)baseOutputHandler;
        // In both finders, openBranch first asks whether to check the ref out or open it, rather
        // than opening it directly.
        outputHandler.openBranch(this.ref, this.side);
    }
}
