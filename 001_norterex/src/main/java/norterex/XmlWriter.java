/*
 * Writes an element tree as XML to a Writer: a declaration line, then each element recursively
 * with escaped attributes and text. Text collects in a StringBuffer that is written out after each
 * closing tag and at the end, and then the Writer is flushed. Nesting repeats indentUnit once per
 * depth, and every line ends with the system line separator.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XmlWriter {
	/**
	 * Line break text appended by appendNewline. Indentation comes from indentUnit instead.
	 */
	private static final String INDENT = SystemProperties.lineSeparator;
	private final StringBuffer buffer;
	private final boolean indentElements;
	private final Writer writer;
	private final String indentUnit;
	private final String encoding;

	public XmlWriter(@NotNull final Writer writer, @NotNull final String indentUnit, final boolean indentElements, final String encoding) {
		buffer = new StringBuffer();
		this.writer = writer;
		this.indentUnit = indentUnit;
		this.indentElements = indentElements;
		this.encoding = encoding;
	}

	/**
	 * The buffer is reset first. With encoding "UTF-8" the line is <?xml version="1.0"
	 * encoding="UTF-8"?>. A null encoding omits the encoding attribute.
	 */
	public void write(final ElementHolder holder) throws IOException {
		buffer.setLength(0);
		buffer.append("<?xml version=");
		buffer.append('\"');
		buffer.append("1.0");
		buffer.append('\"');
		if (encoding != null) {
			buffer.append(" encoding=");
			buffer.append('\"');
			buffer.append(encoding);
			buffer.append('\"');
		}
		buffer.append("?>");
		appendNewline(buffer);
		flushBuffer(buffer);
		writeElement(holder.getElement(), 0);
		flushBuffer(buffer);
		flush();
	}

	private void flush() throws IOException {
		writer.flush();
	}

	private void appendAttribute(final String name, final String value, final StringBuffer buffer) {
		buffer.append(name);
		buffer.append("=");
		buffer.append('\"');
		appendEscaped(value, buffer);
		buffer.append('\"');
	}

	private void appendNewline(final StringBuffer buffer) {
		buffer.append(XmlWriter.INDENT);
	}

	private void writeElement(final XmlElement node, final int depth) throws IOException {
		final String name = node.getName();
		appendIndent(depth, 0);
		buffer.append('<');
		buffer.append(name);
		List list = new ArrayList(4);
		// The names collected here become attributes, in list order, with values from getAttribute.
		node.addAttributeNames(list);
		for (final String propertyName : (List<String>) list) {
			final String value = node.getAttribute(propertyName);
			buffer.append(' ');
			appendAttribute(propertyName, value, buffer);
		}
		final String text = node.getText();
		// No text and no children give a self-closing tag such as <a/>.
		if (text == null && !node.hasChildren()) {
			buffer.append("/>");
			appendNewline(buffer);
		} else {
			buffer.append('>');
			// multi is 0 only when indentElements is false and the node has no children, giving
			// inline text such as <a>x</a>. Otherwise, at depth 1 with a two-space indentUnit, the
			// output is "  <a>", then "    x", then "  </a>" on separate lines.
			int multi = (!indentElements && !node.hasChildren()) ? 0 : 1;
			if (multi != 0) {
				appendNewline(buffer);
			}
			if (text != null) {
				if (multi != 0) {
					appendIndent(depth + 1, 0);
				}
				appendEscaped(text, buffer);
				if (multi != 0) {
					appendNewline(buffer);
				}
			}
			final Iterator iterator2 = node.getChildren();
			while (iterator2.hasNext()) {
				writeElement((XmlElement) iterator2.next(), depth + 1);
			}
			if (multi != 0) {
				appendIndent(depth, 0);
			}
			buffer.append("</");
			buffer.append(name);
			buffer.append(">");
			appendNewline(buffer);
			// Only closing tags write the buffer out. A self-closing element stays buffered until
			// its parent closes or write finishes.
			flushBuffer(buffer);
		}
	}

	/**
	 * Appends indentUnit depth times, then offset spaces. Every caller here passes 0 for the
	 * offset.
	 */
	private void appendIndent(int depth, final int offset) {
		while (depth-- > 0) {
			buffer.append(indentUnit);
		}
		int i = offset;
		while (i-- > 0) {
			buffer.append(' ');
		}
	}

	private void flushBuffer(final StringBuffer buffer) throws IOException {
		writer.write(buffer.toString());
		buffer.setLength(0);
	}

	private static void appendEscaped(final String value, final StringBuffer buffer) {
		for (int i = 0; i < value.length(); ++i) {
			appendEscapedChar(value.charAt(i), buffer);
		}
	}

	/**
	 * Replaces the five XML special characters, so a<"b" becomes a&lt;&quot;b&quot;. All other
	 * characters pass through unchanged.
	 */
	private static void appendEscapedChar(final char ch, final StringBuffer buffer) {
		switch (ch) {
		case '\"': {
			buffer.append("&quot;");
			break;
		}
		case '&': {
			buffer.append("&amp;");
			break;
		}
		case '\'': {
			buffer.append("&apos;");
			break;
		}
		case '<': {
			buffer.append("&lt;");
			break;
		}
		case '>': {
			buffer.append("&gt;");
			break;
		}
		default: {
			buffer.append(ch);
			break;
		}
		}
	}
}
