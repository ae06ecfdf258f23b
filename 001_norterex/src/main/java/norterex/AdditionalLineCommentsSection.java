/*
 * Renders a placeholder section for a non-empty list of jump targets. It counts as stage-selected
 * when any of its comments is. Its prepare step hands one fixed notice to the sink and returns
 * false, and its render step writes nothing.
 */
package norterex;

import java.text.DateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdditionalLineCommentsSection implements CommitRenderer {

	private final List<JumpTarget> comments;

	public AdditionalLineCommentsSection(@NotNull List<JumpTarget> comments) {
		// The list must hold at least one comment, so an empty list fails this assertion at
		// construction.
		Assertions.assertTrue(comments.size() > 0);
		this.comments = comments;
	}

	@Override
	public boolean isStageSelected() {
		for (JumpTarget comment : comments) {
			if (comment.isStageSelected()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean prepare(@NotNull StyledTextSink sink, @NotNull DateFormat dateFormat) {
		sink.getLogger("There are additional line comments.");
		return false;
	}

	@Override
	public void render(@NotNull StyledTextSink sink) {
	}
}
