/*
 * Models a review note as a creator plus an optional source-head commit and review kind. These are
 * read from a note message's attributes or set directly by create. fromNote rejects notes without
 * a target note or creator, and fromNoteIfIn also requires that target to be in a given set. toMap
 * writes both attributes back.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewNote extends ReviewCommentBase {
	/**
	 * Create a new review note.
	 */
	public static ReviewNote create(
		@NotNull PersonIdent2 author,
		@NotNull Sha1Digest head,
		@Nullable ReviewKind kind)
	{
		// A null message skips load, so only the fields set here are filled.
		ReviewNote e = new ReviewNote(null);
		e.setCreated(author);
		e.sourceHead = head;
		e.kind = kind;
		return e;
	}

	/**
	 * Create a review from a note, if it is valid.
	 * @param notes The list of valid refs, that the note is allowed to point to.
	 */
	@Nullable
	public static ReviewNote fromNoteIfIn(@NotNull NoteEntry note, @NotNull Set<NoteKey> notes) {
		ReviewNote e = fromNote(note);
		if (e != null && notes.contains(note.getTarget().getNote())) {
			return e;
		}
		return null;
	}

	/**
	 * Parse a review from a note.
	 */
	@Nullable
	public static ReviewNote fromNote(@NotNull NoteEntry note) {
		// A note not aimed at another note cannot be a review, so it yields null before the
		// message is read.
		if (note.getTarget().getNote() == null) {
			return null;
		}
		NoteMessage message = note.getMessage();

		ReviewNote e = new ReviewNote(message);

		if (!e.hasCreated()) {
			log.warn("Illegal pull request: " + note.getKey());
			return null;
		}

		return e;
	}

	private ReviewNote(@Nullable NoteMessage message) {
		super(message);
		if (message != null) {
			load(message);
		}
	}

	@Override
	@NotNull
	public Map<String, String> toMap() {
		Map<String, String> map = super.toMap();
		map.put("source-head", sourceHead != null ? sourceHead.toHexString() : null);
		map.put("kind", kind != null ? kind.getName() : null);
		return map;
	}

	private Sha1Digest sourceHead;
	private ReviewKind kind;

	@Nullable
	public Sha1Digest getSourceHead() {
		return sourceHead;
	}

	@Nullable
	public ReviewKind getKind() {
		return kind;
	}

	private void load(@NotNull NoteMessage footer) {
		{
			String value = footer.getAttribute("source-head");
			// A malformed id becomes null instead of failing, the same as a missing attribute.
			sourceHead = value != null && ObjectIds.isValidId(value) ? ObjectIds.parseId(value) : null;
		}
		{
			String value = footer.getAttribute("kind");
			kind = value != null ? FieldConstants.findByName(value, ReviewKind.class) : null;
		}
	}
}
