package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of one review note attached to a pull request; equality covers every field,
 * including whether the head changed, so the same note read against different heads gives unequal
 * entries.
 */
public class ReviewNoteEntry {
	private final NoteEntry note;
	private final Sha1Digest head;
	private final ReviewKind kind;
	private final String refName;
	private final NoteKey ref;
	private final PersonIdent2 author;
	private final boolean headChanged;

	/**
	 * Create a review from a note, if possible.
	 * @param head Optional commit-ID to compare the pull-requests base-head against.
	 * If specified, the entry will have {@link #isHeadChanged()}, if the source-head
	 * indicated in the note is different.
	 */
	@Nullable
	public static ReviewNoteEntry fromNote(@NotNull NoteEntry note, @Nullable Sha1Digest head) {
		// Returns null whenever the note has no target note-key or fails ReviewNote validation.
		ReviewNote e = ReviewNote.fromNote(note);
		if (e == null) {
			return null;
		}
		return new ReviewNoteEntry(note, e, head);
	}

	private ReviewNoteEntry(@NotNull NoteEntry note, @NotNull ReviewNote noteEntry, @Nullable Sha1Digest currentBase) {
		this.note = note;
		head = noteEntry.getSourceHead();
		kind = noteEntry.getKind();
		// The message text is taken as the ref name, so a note whose text changes yields an
		// unequal entry.
		refName = note.getMessage().getContent();
		ref = note.getTarget().getNote();
		author = noteEntry.getCreated();
		// A null currentBase never marks the entry as changed; a note without a source-head counts
		// as changed whenever currentBase is given.
		headChanged = currentBase != null && !Objects.equals(noteEntry.getSourceHead(), currentBase);
	}

	@Override
	public int hashCode() {
		return Objects.hash(note, head, kind, refName, ref, author, headChanged);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ReviewNoteEntry) {
			ReviewNoteEntry e = (ReviewNoteEntry) obj;
			return
				Objects.equals(note, e.note) &&
				Objects.equals(head, e.head) &&
				Objects.equals(kind, e.kind) &&
				Objects.equals(refName, e.refName) &&
				Objects.equals(ref, e.ref) &&
				Objects.equals(author, e.author) &&
				headChanged == e.headChanged;
		}
		return false;
	}

	@Override
	public String toString() {
		return "[" + note.getKey() + "] <" + kind + "> " + refName;
	}

	public boolean hasApproval() {
		return note.getExcludedIds() != null;
	}

	public boolean hasDiscussion() {
		return note.getIncludedIds() != null;
	}

	@Nullable
	public Sha1Digest getHead() {
		return head;
	}

	@Nullable
	public ReviewKind getKind() {
		return kind;
	}

	@NotNull
	public NoteKey getRef() {
		return ref;
	}

	@NotNull
	public String getRefName() {
		return refName;
	}

	@NotNull
	public PersonIdent2 getAuthor() {
		return author;
	}

	@NotNull
	public NoteEntry getNote() {
		return note;
	}

	/**
	 * Check, if the head-reference does not match the expected value.
	 * @see ReviewNoteEntry#fromNote
	 */
	public boolean isHeadChanged() {
		return headChanged;
	}
}
