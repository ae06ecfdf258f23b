package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseEntry implements RebaseStep {

    private final Object source;
    private String message;
    private String normalizedMessage;

    RebaseEntry(TodoCommit todoCommit) {
        this.source = todoCommit;
        this.message = null;
        this.normalizedMessage = CommitMessageUtils.shortenToMediumLimit(getMessageText());
    }

    public RebaseEntry(List entries, String message) {
        List commits = new ArrayList(entries.size());
        // Commits are flattened in the order of the entries, so a merged entry built from [X, Y]
        // lists X's commits before Y's.
        for(RebaseEntry entry : (List<RebaseEntry>)entries)
            commits.addAll(entry.getCommits());
        this.source = commits;
        this.message = message;
        this.normalizedMessage = CommitMessageUtils.shortenToMediumLimit(message);
    }

    @Override
    public String toString() {
        return getDisplayText() + ": " + normalizedMessage;
    }

    @Override
    @NotNull
    public List getCommits() {
        TodoCommit todoCommit = getSourceCommit();
        return todoCommit != null ? Collections.singletonList(todoCommit.commit) : (List)source;
    }

    @Override
    @NotNull
    public List getExecs() {
        return message != null ? Collections.singletonList(new TextItem(message)) : Collections.emptyList();
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    @NotNull
    public String getDisplayText() {
        List list = getCommits();
        // A single commit is shown through commitIdMapper alone; several commits are joined into
        // one phrase by joinWithConjunction.
        if(list.size() == 1)
            return RewriteHistoryDialog.commitIdMapper.toString((Sha1Digest)list.getFirst());
        StringBuilder text = new StringBuilder();
        StringUtils.joinWithConjunction(list, text, RewriteHistoryDialog.commitIdMapper);
        return text.toString();
    }

    public boolean isPending() {
        return getSourceCommit() == null;
    }

    public String getMessageText() {
        if(message != null)
            return message;
        TodoCommit todoCommit = Assertions.requireNotNull(getSourceCommit());
        return todoCommit.commitInfo.getMessage();
    }

    final void setMessage(String message) {
        this.message = message;
        normalizedMessage = CommitMessageUtils.shortenToMediumLimit(message);
    }

    @Nullable
    private TodoCommit getSourceCommit() {
        return (source instanceof TodoCommit) ? (TodoCommit)source : null;
    }

    final String getNormalizedMessage() {
        return normalizedMessage;
    }
}
