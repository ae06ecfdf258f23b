package norterex;

import java.util.Comparator;

/**
 * A fixed order of the notes that make up one record, like the notes of one review user: by the
 * key of the note, so that every client picks the same note first.
 */
final class NoteOrder implements Comparator<NoteEntry> {
	static final NoteOrder INSTANCE = new NoteOrder();

	private NoteOrder() {
	}

	@Override
	public int compare(NoteEntry first, NoteEntry second) {
		// Sorts by the short hex form of each key.
		return first.getKey().toHexString().compareTo(second.getKey().toHexString());
	}
}
