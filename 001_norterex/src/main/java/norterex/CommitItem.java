package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Search result for one commit; its label is fixed when it is built.
 */
final class CommitItem implements SearchSink {

    private final String text;

    private final CommitData commit;

    private final TaskContext side;

    CommitItem(@NotNull final CommitData commit, @NotNull final TaskContext side, final DateFormatter dateFormatter) {
        if (commit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        if (side == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        // The label is short hash, an optional author date, the message cut to 80 characters and
        // the author name, for example "abc1234 2020-01-01: Fix bug by Ann".
        final StringBuilder output = new StringBuilder();
        output.append(ObjectIds.toShortString(commit.getId()));
        final Date rAuthorDate = commit.getAuthorDate();
        // The date is left out when either the author date or the formatter is null.
        if (rAuthorDate != null && dateFormatter != null) {
            output.append(" ");
            output.append(dateFormatter.format(rAuthorDate));
        }
        output.append(": ");
        output.append(CommitMessageUtils.shortenToLimit(commit.getTrimmedMessage(), 80));
        output.append(" by ");
        output.append(commit.getAuthorName());
        this.text = output.toString();
        this.commit = commit;
        this.side = side;
    }

    @Override
    public int hashCode() {
        // The hash mixes the label, the commit and the repository id, while equals is identity
        // only, so two distinct items are never equal.
        return Objects.hash(this.text, this.commit, this.side.getRepository().getId());
    }

    @Override
    public boolean equals(final Object o) {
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
        // The handler must be an ObjectFinder; any other type makes this cast throw.
        final ObjectFinder outputHandler = (ObjectFinder)baseOutputHandler;
        outputHandler.openRef(new DigestLabel(this.commit.getId()), this.side);
    }
}
