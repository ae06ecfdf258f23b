/*
 * Holds a review user's login, name, contact and aliases, and converts them to and from user
 * notes. fromNotes reads one user from notes at a single root-level path. save writes the user
 * back, or returns the stored note unchanged when nothing differs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewUser {
	private static final Logger2 log = Log.getLogger("norterex.review");

	@NotNull
	public static ReviewUser newUser() {
		return new ReviewUser(null);
	}

	@NotNull
	public static ReviewUser of(@NotNull String login, @Nullable String name, @Nullable String contact, @NotNull List<String> aliases) {
		ReviewUser p = new ReviewUser(null);
		p.setName(name);
		p.setLogin(login);
		p.setContact(contact);
		p.aliases.addAll(aliases);
		return p;
	}

	@Nullable
	public static ReviewUser fromNotes(@NotNull Collection<NoteEntry> notes) {
		// The first note in NoteOrder supplies the path, name and contact; an empty collection
		// makes getFirst throw.
		NoteEntry n = CollectionUtils.sortedCopy(notes, NoteOrder.INSTANCE).getFirst();
		FsPath p = Assert.requireNotNull(n.getPath());
		FsPath parent = p.getParent();
		// Only paths directly below the root count as users; deeper paths are rejected with a
		// warning.
		if (!parent.isRoot()) {
			log.warn("Invalid note path '" + p + "'.");
			return null;
		}
		NoteMessage message = n.getMessage();
		ReviewUser p2 = new ReviewUser(n);
		p2.setLogin(p.getName());
		p2.setName(message.getAttribute("name"));
		p2.setContact(message.getAttribute("contact"));
		Set<String> al = new HashSet<>();
		for (NoteEntry n2 : notes) {
			Assert.assertTrue(Objects.equals(n2.getPath(), p));
			// Each note's comma-separated aliases are unioned and then sorted naturally, so "b,a"
			// and "a" give [a, b].
			al.addAll(StringUtils.split(StringUtils.nullToEmpty(n2.getMessage().getAttribute("aliases")), ",", false));
		}
		p2.aliases.addAll(CollectionUtils.sortedNaturalCopy(al));
		return p2;
	}

	@NotNull
	public static NoteEntry save(@NotNull ReviewUser p, @NotNull ClientSession session) throws GitException {
		NoteEntry note = p.note;
		if (note != null) {
			// Re-reading the stored note decides the path. An invalid note is deleted and a new
			// one is created, and an identical one is returned without writing. Stored aliases
			// come back sorted and are compared in order, so unsorted aliases force an update.
			ReviewUser p2 = fromNotes(Collections.singletonList(note));
			if (p2 == null) {
				session.deleteNotes(Collections.singleton(note), "Deleting invalid user '" + note.getPath() + "'.");
				note = null;
			} else if (Objects.equals(p.login, p2.login)
				&& Objects.equals(p.name, p2.name)
				&& Objects.equals(p.contact, p2.contact)
				&& Objects.equals(p.aliases, p2.aliases))
			{
				return note;
			}
		}
		Map<String, String> t = new HashMap<>();
		if (p.name != null) {
			t.put("name", p.name);
		}
		if (p.contact != null) {
			t.put("contact", p.contact);
		}
		if (p.aliases.size() > 0) {
			// Aliases are joined with commas, so [a, b] becomes "a,b"; a null name or contact and
			// empty aliases are left out of the map.
			StringBuilder sb = new StringBuilder();
			for (Iterator<String> i = p.aliases.iterator(); i.hasNext();) {
				String alias = i.next();
				sb.append(alias);
				if (i.hasNext()) {
					sb.append(",");
				}
			}
			t.put("aliases", sb.toString());
		}
		if (note == null) {
			return session.createNote(HistoryTarget.ofGlobalPrefix("users"), FsPath.fromPath(p.login.toLowerCase()), "", t);
		}
		session.updateNote(note, null, FsPath.fromPath(p.login.toLowerCase()), "", t);
		return note;
	}

	private final List<String> aliases = new ArrayList<>();
	private String login;
	private String name;
	private String contact;
	/**
	 * Null for users not yet saved, which makes save create a note.
	 */
	private final NoteEntry note;

	private ReviewUser(@Nullable NoteEntry note) {
		this.note = note;
	}

	@NotNull
	public String getLogin() {
		return login;
	}

	public void setLogin(@NotNull String login) {
		this.login = login;
	}

	public String getName() {
		return name;
	}

	public void setName(@Nullable String name) {
		this.name = name;
	}

	public List<String> getAliases() {
		return aliases;
	}

	@Nullable
	public String getContact() {
		return contact;
	}

	public void setContact(@Nullable String contact) {
		this.contact = contact;
	}
}
