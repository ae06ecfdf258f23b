/*
 * Models a note as an optional id, a list of digests of the messages it replaces, optional string
 * attributes and a body, stored in a line-based text format. write emits an "id: " line, a
 * comma-joined "replaces: " line, sorted "key: value" attribute lines with escaped values, then a
 * "content" line and the raw body. read parses the same header lines into a map until it reaches
 * "content" and takes the rest of the stream as the body. serialize hashes the written form, and
 * createWithReplaces uses those hashes to record which messages a new one supersedes.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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

public class NoteMessage {
	private final NoteKey id;
	private final List replaces;
	private final Map attributes;
	private final String content; // body

	public static NoteMessage read(@NotNull InputStream stream) throws IOException {
		Map map = new HashMap();
		ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
		for (int read2 = stream.read(); read2 != -1; read2 = stream.read()) {
			// Reads byte by byte; byte 10 is the newline that ends a header line.
			if (read2 != 10) {
				stream1.write(read2);
			} else {
				String k = stream1.toString(StandardCharsets.UTF_8);
				// A bare "content" line ends the header, and the body is read below from the same
				// stream. If the stream ends without that line, a trailing partial line is dropped
				// and the body is empty.
				if (k.equals("content"))break;
				int indexOf = k.indexOf(": ");
				// Lines without ": " are skipped.
				if (indexOf == -1) {
					stream1 = new ByteArrayOutputStream();
				} else {
					// Splits at the first ": ", so a value may itself contain that sequence; a
					// repeated key keeps its last value.
					map.put(k.substring(0, indexOf), unescapeValue(k.substring(indexOf + 2, k.length())));
					stream1 = new ByteArrayOutputStream();
				}
			}
		}

		// id and replaces are removed so only free attributes reach the constructor, whose
		// assertions reject a replaces key; an id that fails to parse becomes null.
		String key = (String)map.remove("id");
		NoteKey v = key != null ? NoteKey.parse(key) : null;
		String h = (String)map.remove("replaces");
		List l = h != null ? StringUtils.split(h, ",", false) : Collections.emptyList();
		if (l.size() > 0) {
			// Entries are trimmed, so "replaces: a, b" gives the entries a and b.
			for(int i = 0; i < l.size(); ++i)l.set(i, ((String)l.get(i)).trim());
		}

		String d = new String(FileUtils2.readAllBytes(stream), StandardCharsets.UTF_8);
		return new NoteMessage(v, l, d, map);
	}

	public static void write(@NotNull NoteMessage h, @NotNull OutputStream o) throws IOException {
		// With a null id no id line is written, and read turns that back into a null id.
		if (h.id != null)writeUtf8("id: " + h.id.toPlainString() + "\n", o);

		List l = h.replaces;
		// An empty list writes no line; read then yields an empty list.
		if (l.size() > 0) {
			StringBuilder builder = new StringBuilder();
			Iterator iterator = l.iterator();

			while(iterator.hasNext()) {
				builder.append((String)iterator.next());
				if (iterator.hasNext())builder.append(",");
			}

			writeUtf8("replaces: " + builder.toString() + "\n", o);
		}

		Map attributes = h.attributes;
		if (attributes != null) {
			// Keys are written in natural order, so the output, and with it serialize's digest,
			// does not depend on the map's iteration order.
			Iterator iterator = CollectionUtils.sortedNaturalCopy(attributes.keySet()).iterator();

			while(iterator.hasNext()) {
				String k = (String)iterator.next();
				String v = (String)attributes.get(k);
				if (v != null)writeUtf8(k + ": " + escapeValue(v) + "\n", o);
			}
		}

		writeUtf8("content\n", o);
		// The body is written unescaped after the content line, which is why read treats
		// everything past that line as body.
		o.write(h.content.getBytes(StandardCharsets.UTF_8));
	}

	public static String serialize(@NotNull NoteMessage h) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		try {
			write(h, stream);
		} catch (IOException e) {
			// Writing to a ByteArrayOutputStream does not throw IOException, so reaching this
			// catch is treated as a bug.
			throw new BugException(e);
		}

		// Returns the hex digest of the written bytes, not the text, and that digest includes the
		// id line.
		return computeDigest(stream.toByteArray());
	}

	public static String computeDigest(byte[] bs) {
		MessageDigest digest = GitRepository.newDigest();
		digest.update(bs);
		// NoteEntry parses this hex string into a NoteKey.
		return ObjectIds.fromRawBytes(digest.digest()).toHexString();
	}

	static NoteMessage create(@NotNull NoteKey key, @NotNull String body, @Nullable Map map) {
		return new NoteMessage(key, Collections.emptyList(), body, map);
	}

	static NoteMessage createWithReplaces(@NotNull NoteKey id, @NotNull String val, @Nullable Map map, @NotNull Collection parent) {
		Set set = new HashSet();

		// The new message replaces each parent and everything the parents replaced. The set drops
		// duplicates and the sorted copy fixes the order. For example, P1 replacing {a} and P2
		// replacing {a, b} give a, b, digest(P1) and digest(P2), sorted.
		for (NoteMessage p : (Collection<NoteMessage>) parent) {
			set.addAll(p.replaces);
			set.add(serialize(p));
		}

		return new NoteMessage(id, CollectionUtils.sortedNaturalCopy(set), val, map);
	}

	private NoteMessage(@Nullable NoteKey id, @NotNull List replaces, @NotNull String content, @Nullable Map map) {
		// Copies the map so later changes by the caller don't reach this message, then drops null
		// values. An empty result becomes null, so an absent map and an empty one compare equal.
		Map map1 = map != null ? new HashMap(map) : null;
		if (map1 != null) {
			Iterator i = map1.keySet().iterator();
			while (i.hasNext())	if (map1.get((String) i.next()) == null)i.remove();
			if (map1.isEmpty())map1 = null;

			if (map1 != null) {
				Set v = map1.keySet();
				// replaces and content are reserved by the format: the first is read as the
				// replaced list and the second ends the header, so such attributes would not
				// survive a round trip.
				Assertions.assertTrue(!v.contains("replaces"));
				Assertions.assertTrue(!v.contains("content"));
			}
		}

		this.id = id;
		this.replaces = replaces;
		this.attributes = map1;
		this.content = content;
	}

	public String toString() {
		return this.content;
	}

	/**
	 * id is left out, so messages differing only in id are equal, though serialize gives them
	 * different digests.
	 */
	public int hashCode() {
		return this.replaces.hashCode() ^ (this.attributes != null ? this.attributes.hashCode() : 0) ^ this.content.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == this.getClass()) {
			NoteMessage f = (NoteMessage)obj;
			return Objects.equals(this.replaces, f.replaces) && Objects.equals(this.attributes, f.attributes) && Objects.equals(this.content, f.content);
		} else {
			return false;
		}
	}

	@NotNull
	public Set getAttributeKeys() {
		Set s = this.attributes != null ? Collections.unmodifiableSet(this.attributes.keySet()) : Collections.emptySet();
		return s;
	}

	@Nullable
	public String getAttribute(@NotNull String key) {
		return this.attributes != null ? (String)this.attributes.get(key) : null;
	}

	@NotNull
	public List getReplaces() {
		List l = Collections.unmodifiableList(this.replaces);
		return l;
	}

	@NotNull
	public String getContent() {
		String s = this.content;
		return s;
	}

	private static String escapeValue(String s) {
		// The backslash is escaped first, so the backslashes added for CR and LF are not doubled
		// again; a value with line breaks stays on one header line.
		return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
	}

	// single pass, so an escaped backslash followed by n or r stays a backslash
	private static String unescapeValue(String s) {
		StringBuilder builder = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// 0 stands for "no next character" and matches no escape, so a lone trailing backslash
			// is kept as is.
			char next = i + 1 < s.length() ? s.charAt(i + 1) : 0;
			if (c == '\\' && (next == 'n' || next == 'r' || next == '\\')) {
				builder.append(next == 'n' ? '\n' : next == 'r' ? '\r' : '\\');
				i++;
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	private static void writeUtf8(String s, OutputStream o) throws IOException {
		o.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
