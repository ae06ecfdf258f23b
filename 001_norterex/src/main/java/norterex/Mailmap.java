package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Git's mailmap: maps the name and email a commit records to the proper ones. Each line is one of
 * <pre>
 * Proper Name &lt;commit@email&gt;
 * &lt;proper@email&gt; &lt;commit@email&gt;
 * Proper Name &lt;proper@email&gt; &lt;commit@email&gt;
 * Proper Name &lt;proper@email&gt; Commit Name &lt;commit@email&gt;
 * </pre>
 * with '#' starting a comment. Emails and names are matched ignoring case; a later line wins over
 * an earlier one, and an entry with a commit name wins over one without.
 */
public class Mailmap implements PersonMapper {
	private final List<Entry> entries;

	/**
	 * Reads the file; its entries follow those of base, if given.
	 */
	@NotNull
	public static Mailmap fromFile(@NotNull Path file, @Nullable Mailmap base) throws IOException {
		return parse(Files.readAllBytes(file), base);
	}

	@NotNull
	public static Mailmap fromStream(@NotNull InputStream in, @Nullable Mailmap base) throws RepositoryException {
		return parse(ContentStreamSource.readBytes(in), base);
	}

	@NotNull
	private static Mailmap parse(byte[] data, @Nullable Mailmap base) {
		List<Entry> entries = base != null ? new ArrayList<>(base.entries) : new ArrayList<>();
		String text = new String(data, StandardCharsets.UTF_8);
		for (String line : text.split("\r?\n")) {
			Entry entry = parseLine(line);
			if (entry != null) {
				entries.add(entry);
			}
		}
		return new Mailmap(entries);
	}

	private Mailmap(List<Entry> entries) {
		this.entries = entries;
	}

	@Override
	@NotNull
	public PersonIdent2 map(@NotNull PersonIdent2 ident) {
		String email = ident.getEmail();
		if (email == null) {
			return ident;
		}
		Entry found = null;
		for (Entry entry : entries) {
			if (!entry.commitEmail.equals(email.toLowerCase(Locale.ROOT))) {
				continue;
			}
			if (entry.commitName != null) {
				if (ident.getName() != null && entry.commitName.equals(ident.getName().toLowerCase(Locale.ROOT))) {
					found = entry;
				}
			} else if (found == null || found.commitName == null) {
				found = entry;
			}
		}
		if (found == null) {
			return ident;
		}
		String name = found.properName != null ? found.properName : ident.getName();
		String properEmail = found.properEmail != null ? found.properEmail : email;
		if (Objects.equals(name, ident.getName()) && properEmail.equals(email)) {
			return ident;
		}
		return new PersonIdent2(name, properEmail, ident.getWhen(), ident.getTimeZoneOffset());
	}

	@Nullable
	private static Entry parseLine(String line) {
		int comment = line.indexOf('#');
		if (comment >= 0) {
			line = line.substring(0, comment);
		}

		// up to two "name <email>" parts; the last email is the one commits record
		List<String> names = new ArrayList<>();
		List<String> emails = new ArrayList<>();
		int pos = 0;
		while (emails.size() < 2) {
			int open = line.indexOf('<', pos);
			int close = open >= 0 ? line.indexOf('>', open + 1) : -1;
			if (close < 0) {
				break;
			}
			names.add(line.substring(pos, open).trim());
			emails.add(line.substring(open + 1, close).trim());
			pos = close + 1;
		}
		if (emails.isEmpty()) {
			return null;
		}

		String properName = names.getFirst().isEmpty() ? null : names.getFirst();
		if (emails.size() == 1) {
			return properName != null ? new Entry(properName, null, null, emails.getFirst()) : null;
		}
		String commitName = names.get(1).isEmpty() ? null : names.get(1);
		return new Entry(properName, emails.getFirst(), commitName, emails.get(1));
	}

	private static final class Entry {
		@Nullable
		final String properName;
		@Nullable
		final String properEmail;
		/**
		 * Lower-cased, like commitEmail.
		 */
		@Nullable
		final String commitName;
		@NotNull
		final String commitEmail;

		Entry(@Nullable String properName, @Nullable String properEmail, @Nullable String commitName, @NotNull String commitEmail) {
			this.properName = properName;
			this.properEmail = properEmail;
			this.commitName = commitName != null ? commitName.toLowerCase(Locale.ROOT) : null;
			this.commitEmail = commitEmail.toLowerCase(Locale.ROOT);
		}
	}
}
