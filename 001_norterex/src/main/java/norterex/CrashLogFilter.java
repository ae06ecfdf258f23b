/*
 * Rewrites a crash log inside every section whose header line starts with " - ---- " and mentions
 * "fields". Within such a section, header lines, stack and register lines, and the lines that
 * follow them are kept. Lines between a header and the first stack or register line are dropped.
 * Text outside these sections passes through unchanged. Input with no such section is returned as
 * its original bytes.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class CrashLogFilter {
	private static final Pattern REGISTER_LINE_PATTERN = Pattern.compile("R[A-Za-z0-9 ]*=.*");

	public InputStream filterCrashLog(InputStream rawIn) throws IOException {
		byte[] rawData = FileUtils2.readAllBytes(rawIn);
		String in = new String(rawData, StandardCharsets.UTF_8);
		int offset = indexOfFieldsSection(in, 0);
		if (offset < 0) {
			return new ByteArrayInputStream(rawData);
		}

		int pos = 0;
		StringBuilder sb = new StringBuilder();

		// Each pass copies the text before the section. Everything up to the next
		// "---------------" marker, or the end of the input, is then treated as the section, with
		// line endings normalised to "\n".
		while(offset > 0) {
			sb.append(in.substring(pos, offset));
			pos = in.indexOf("---------------", offset);
			if (pos < 0) {
				pos = in.length();
			}

			String section = in.substring(offset, pos).replace("\r\n", "\n").replace("\r", "\n");
			boolean leadingSection = true;
			boolean isNewThreadNext = false;
			// A dropped "\n" line in the leading part sets isNewThreadNext, so the next kept stack
			// or register line is preceded by one newline.
			Iterator it = StringUtils.split(section, "\n", true).iterator();

			while(it.hasNext()) {
				String line = (String)it.next();
				if (line.startsWith(" - ---- ")) {
					sb.append(line);
					leadingSection = true;
				} else if (line.startsWith("stack at sp") || line.startsWith("Registers:") || REGISTER_LINE_PATTERN.matcher(line).matches()) {
					if (isNewThreadNext) {
						sb.append("\n");
						isNewThreadNext = false;
					}

					leadingSection = false;
					sb.append(line);
				} else if (leadingSection) {
					isNewThreadNext |= "\n".equals(line);
				} else {
					sb.append(line);
				}
			}

			// The next search starts at the marker just found. The tail from pos onward is
			// appended once the loop ends.
			offset = indexOfFieldsSection(in, pos);
		}

		if (pos <= in.length()) {
			sb.append(in.substring(pos));
		}

		return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	// finds a line starting with " - ---- " whose title contains "fields"
	private static int indexOfFieldsSection(@NotNull String in, int offset) {
		if (in == null) {
			reportNullViolation(0);
		}

		int pos = in.indexOf(" - ---- ", offset);
		// A match at index 0, or one not preceded by a line break, makes the method give up with
		// -1 instead of searching further. Returning -1 also ends the caller's loop.
		if (pos <= 0) return -1;
		char prev = in.charAt(pos - 1);
		if (prev != '\r' && prev != '\n') return -1;
		int eol = in.indexOf('\n', pos);
		if (eol < 0) return -1;
		String title = in.substring(pos, eol);
		if (!title.contains("fields")) return -1;
		return pos;
	}

	private static void reportNullViolation(int index) {
		String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(msg);
	}
}
