/*
 * Converts layouts to and from a compact text form, and offers helpers to copy a layout and to
 * find a leaf by id. In that form a group is '(' children ')'. A choice is '[' items, then a
 * current-id and space when there are two or more distinct ids, then ']'. An item is '+' or '-',
 * weightX 'x' weightY ':' id and a space. A recursive-descent parser reads groups and choices with
 * one character of pushback. Each failed attempt unreads its character so the next rule can try
 * it.
 */
package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LayoutSerializer {
	public static boolean isValidId(@NotNull String id) {
		// Spaces are ruled out because readId stops at the first space. "a b" would not
		// round-trip.
		return id.length() > 0 && id.indexOf(' ') < 0;
	}

	public static @NotNull LayoutNode newGroup() {
		return new LayoutNode();
	}

	public static @NotNull String toText(@NotNull LayoutNode layout) {
		var builder = new StringBuilder();
		layout.appendTo(builder);
		return builder.toString();
	}

	public static @NotNull LayoutNode parse(@NotNull String text) throws IOException {
		LayoutNode layout = newGroup();
		// One character of pushback is enough, because each rule unreads at most the single
		// character it tested.
		var source = new PushbackReader(new StringReader(text), 1);
		parseChildren(source, layout);
		// The end of input has been pushed back by the parsers and now reads as 0xFFFF.
		if (source.read() != 65535) {
			throw new IOException("EOF expected");
		}
		return layout;
	}

	public static LayoutNode copy(@NotNull LayoutNode layout) {
		LayoutNode copy;
		try {
			// A layout is copied by writing it to text and parsing it back. A parse failure here
			// means the writer produced text the parser rejects, which is reported as a
			// BugException.
			copy = parse(toText(layout));
		} catch (IOException e) {
			throw new BugException(e);
		}
		// Choices whose removeInactive returns false are dropped from the copy, along with any
		// groups left empty by that.
		copy.pruneEmpty();
		return copy;
	}

	public static @NotNull DockLeaf findItem(@NotNull String id, @NotNull LayoutNode layout) {
		final DockLeaf[] result = new DockLeaf[1];
		layout.traverse(new ItemFinder(id, result));
		// If the id occurs more than once, the leaf found last in breadth-first order is returned.
		if (result[0] == null) {
			throw new BugException("No item " + id + " was found in layout " + toText(layout));
		}
		return result[0];
	}

	private static void parseChildren(@NotNull PushbackReader source, @NotNull LayoutNode layout) throws IOException {
		while (true) {
			LayoutNode group;
			ItemGroup choice;

			// Read any number of groups.
			while ((group = parseGroup(source)) != null) {
				layout.addGroup(group);
			}

			// Once no additional group can be read, see if there is a choice to be read.
			// Stop parsing if there is none; otherwise continue with further groups and choices.
			if ((choice = parseChoice(source)) == null) {
				break;
			}
			layout.addChoice(choice);
		}
	}

	private static @Nullable LayoutNode parseGroup(@NotNull PushbackReader source) throws IOException {
		int code = source.read();
		// Any other character, including end of input, goes back so parseChoice or the caller can
		// read it.
		if (code != '(') {
			source.unread(code);
			return null;
		}
		LayoutNode group = new LayoutNode();
		parseChildren(source, group);
		code = source.read();
		if (code != ')') {
			source.unread(code);
			throw new IOException("Expected )");
		}
		return group;
	}

	private static @Nullable ItemGroup parseChoice(@NotNull PushbackReader source) throws IOException {
		int code = source.read();
		if (code != '[') {
			source.unread(code);
			return null;
		}
		Set<String> ids = new HashSet<>();
		ItemGroup choice = new ItemGroup();
		while (true) {
			DockLeaf item = parseItem(source);
			if (item == null) {
				break;
			}
			ids.add(item.itemId);
			choice.addItem(item);
		}
		if (ids.isEmpty()) {
			throw new IOException("item expected");
		}
		String currentId;
		// ids is a set, so "[+1x1:a -2x2:a ]" counts one id and needs no current-id.
		if (ids.size() == 1) {
			currentId = ids.iterator().next();
		} else {
			// With two or more ids the current-id follows the items. For "[+1x2:a -3x4:b b ]" it
			// is "b".
			currentId = readId(source);
			if (currentId.isEmpty()) {
				throw new IOException("current-id expected");
			}
			if (!ids.contains(currentId)) {
				throw new IOException("invalid current-id '" + currentId +
						"' found; expected one of " + ids.toString());
			}
		}
		choice.setSelectedId(currentId);
		code = source.read();
		if (code != ']') {
			source.unread(code);
			throw new IOException("Expected ]");
		}
		return choice;
	}

	private static @Nullable DockLeaf parseItem(@NotNull PushbackReader source) throws IOException {
		int code = source.read();
		// A non-item character such as the current-id's first letter or ']' ends the item list
		// here.
		if (code != '+' && code != '-') {
			source.unread(code);
			return null;
		}
		boolean expandable = code == '+';
		int weightX = readWeight(source);
		// Weights are bare digits, so "+12x3:id " gives weightX 12 and weightY 3.
		if (source.read() != 'x') {
			throw new IOException("Expected 'x' between weightX and weightY");
		}
		int weightY = readWeight(source);
		if (source.read() != ':') {
			throw new IOException("Expected ':' between weightY and id");
		}
		String id = readId(source);
		if (id.isEmpty()) {
			throw new IOException("Expected non-empty id");
		}
		return new DockLeaf(id, weightX, weightY, expandable);
	}

	private static String readId(Reader source) throws IOException {
		var id = new StringBuilder();
		int code;
		while (true) {
			code = source.read();
			// Only a space ends an id, so characters such as ']' or ')' become part of it.
			if (code == ' ') {
				break;
			}
			if (code == -1) {
				throw new EOFException();
			}
			id.append((char) code);
		}
		return id.toString();
	}

	private static int readWeight(PushbackReader source) throws IOException {
		var sequence = new StringBuilder();
		int code = source.read();
		while (code >= '0' && code <= '9') {
			sequence.append((char) code);
			code = source.read();
		}
		// The first non-digit goes back so the caller can check it is 'x' or ':'.
		source.unread(code);
		if (sequence.isEmpty()) {
			throw new IOException("Could not parse weight");
		}
		try {
			return Integer.parseInt(sequence.toString());
		} catch (NumberFormatException e) {
			throw new IOException("Could not parse weight", e);
		}
	}
}
