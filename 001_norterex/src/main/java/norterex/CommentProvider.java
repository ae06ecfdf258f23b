/*
 * Builds the comment shown for a commit row from the badges stored for its repository and id,
 * returning null when the node has no id, no graph is selected or there are no badges.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommentProvider implements CommentProvider2 {
	final CommitGraphController owner;

	CommentProvider(CommitGraphController owner) {
		this.owner = owner;
	}

	@Nullable
	public StyledTextItem buildComment(@NotNull CommitNode node) {
		Sha1Digest id = (Sha1Digest) node.getId();
		if (id == null) {
			return null;
		} else {
			CommitGraph graph = owner.selection;
			if (graph == null) {
				return null;
			} else {
				List comments = owner.uiSettings.getBadges(graph.getRepository(), id);
				if (comments.isEmpty()) {
					return null;
				} else {
					// The chain is marked locked if any one badge reports its stage as selected.
					boolean locked = false;
					for (CommitRenderer comment : (List<CommitRenderer>) comments) {
						locked |= comment.isStageSelected();
					}

					return new RenderChain(comments, locked, owner.displayContext);
				}
			}
		}
	}

	@Override
	@Nullable
	public StyledTextItem getComment(@NotNull AbstractCommitNode rowKey) {
		return buildComment((CommitNode)rowKey);
	}

}
