package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Comment operations on commit tree data, plus listener registration.
 */
public interface CommentService extends RowDecorator {
    @NotNull
    List<CommitNode2> getComments(@NotNull TreeData data);

    void paint(@NotNull TreeData data, @NotNull CommitId node, @NotNull StyledTextSink sink);

    @Nullable
    String getDescription(@NotNull TreeData data, @NotNull CommitNode2 node);

    boolean canView(@NotNull TreeData data, @NotNull CommitId node);

    boolean canMark(@NotNull TreeData data, @NotNull CommitId node);

    /**
     * The edit, deleteAll and reply methods each return a boolean that callers here ignore.
     */
    boolean edit(@NotNull TreeData data, @NotNull CommitNode2 node);

    /**
     * Receives the full list passed to the delete action, which may include comments already
     * deleted.
     */
    boolean deleteAll(@NotNull TreeData data, @NotNull List<CommitNode2> nodes);

    boolean canReply(@NotNull TreeData data, @NotNull CommitNode2 node);

    boolean reply(@NotNull TreeData data, @NotNull CommitNode2 node);

    @NotNull
    List<CommitNode2> findRelated(@NotNull TreeData data, @NotNull CommitNode node);

    /**
     * Takes a string rather than a commit node.
     */
    boolean isNamed(@NotNull TreeData data, @NotNull String node);

    void addListener(@NotNull ChangeListener2 listener);
}
