/*
 * Operations the comment UI asks of the comment store, each scoped by a RepoPaths context, plus
 * change listening. The shown menu factories use getDescription for labels and canReply to gate
 * replies. The actions call edit, reply and deleteAll and ignore their boolean results.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentService extends RowDecorator {
    @NotNull
    List<CommentRow> getComments(@NotNull RepoPaths data);

    void paint(@NotNull RepoPaths data, @NotNull Sha1Digest node, @NotNull StyledTextSink sink);

    @Nullable
    String getDescription(@NotNull RepoPaths data, @NotNull CommentRow node);

    boolean canView(@NotNull RepoPaths data, @NotNull Sha1Digest node);

    boolean canMark(@NotNull RepoPaths data, @NotNull Sha1Digest node);

    boolean edit(@NotNull RepoPaths data, @NotNull CommentRow node);

    /**
     * Called from the delete confirmation callback with the list the action was built with.
     */
    boolean deleteAll(@NotNull RepoPaths data, @NotNull List<? extends CommentRow> nodes);

    boolean canReply(@NotNull RepoPaths data, @NotNull CommentRow node);

    boolean reply(@NotNull RepoPaths data, @NotNull CommentRow node);

    @NotNull
    List findRelated(@NotNull RepoPaths data, @NotNull CommitNode node);

    boolean isNamed(@NotNull RepoPaths data, @NotNull String node);

    void addListener(@NotNull ChangeListener2 listener);
}
