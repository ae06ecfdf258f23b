/*
 * Produces a short description for a few known throwable types and null for all others. Argument
 * and index errors pass their message through only when it matches a fixed pattern, and SWT errors
 * become their code. Labeled throwables give their label, and UnsatisfiedLinkError messages are
 * condensed by describeNativeFailure.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.jetbrains.annotations.Nullable;

public class DefaultExceptionDescriber implements ExceptionDescriber {
	@Override
	@Nullable
	public String describe(Throwable t) {
		String msg=t.getMessage();
		if (t instanceof IllegalArgumentException && msg != null) {
			synchronized (MSG_PATTERN) {
				// For example, "Argument 0 for @NotNull parameter must not be null" is returned as
				// is; any other message gives null.
				if (!MSG_PATTERN.matcher(msg).matches()) {
					return null;
				}
			}
			return msg;
		}
		else if (t instanceof ArrayIndexOutOfBoundsException && msg != null) {
			synchronized (INDEX_PATTERN) {
				// Accepts both message styles, e.g. "Array index out of range: -1" or "Index 5 out
				// of bounds for length 3".
				if (!INDEX_PATTERN.matcher(msg).matches()) {
					return null;
				}
			}
			return msg;
		}
		else if (t instanceof UnsatisfiedLinkError) {
			return describeNativeFailure(msg);
		}
		else if (t instanceof SWTError) {
			SWTError err=(SWTError)t;
			return "code=" + err.code;
		}
		else if (t instanceof SWTException) {
			SWTException err=(SWTException)t;
			return "code=" + err.code;
		}
		else if (t instanceof Labeled) {
			Labeled helper=(Labeled)t;
			return helper.getLabel();
		}
		else if (t instanceof InternalError && (msg != null && msg.contains("unsafe memory access operation"))) {
			return "unsafe memory access operation";
		}
		else {
			return null;
		}
	}

	@Nullable
	private static String describeNativeFailure(@Nullable String msg) {
		if (msg == null) {
			return msg;
		}

		// Keeps the words that contain no path separator, in their original order: inserting the
		// reversed tokens at the front, each followed by a leading space, restores that order.
		StringBuilder sb=new StringBuilder();
		List<String> tokens=StringUtils.split(msg, " ", false);
		tokens=CollectionUtils.reversedCopy(tokens);
		for (String token : tokens) {
			if (!token.contains(File.separator)) {
				sb.insert(0, token);
				sb.insert(0, " ");
			}
		}

		String libraryEnding=Platform2.isWindows() ? ".dll" : ".so";
		int libraryEndingPos=msg.indexOf(libraryEnding);
		int pos=libraryEndingPos;
		// Scans back from the library ending to the nearest separator. If no ending is found,
		// indexOf gives -1 and the loop is skipped; if no separator precedes the ending, pos ends
		// at -1 and no name is prefixed.
		while (pos >= 0) {
			if (msg.charAt(pos)  == File.separatorChar) {
				break;
			}
			--pos;
		}

		if (pos >= 0) {
			if (msg.charAt(pos) == File.separatorChar) {
				// Skips the separator so only the file name is kept. For example, "Can't load
				// /opt/x/libfoo.so" on Linux yields "libfoo.so:  Can't load".
				++pos;
			}

			sb.insert(0, msg.substring(pos, libraryEndingPos + libraryEnding.length()) + ": ");
		}

		return sb.toString().trim();
	}

	/**
	 * The digit run may be empty because of the star quantifier.
	 */
	private static final Pattern MSG_PATTERN=Pattern.compile("Argument [0123456789]* for @NotNull parameter must not be null");
	private static final Pattern INDEX_PATTERN=Pattern.compile("(Array index out of range: [\\d\\-]*)|(Index [\\d\\-]* out of bounds for length \\d*)");
}
