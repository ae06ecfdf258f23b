/*
 * Prints json-simple objects and arrays as indented, multi-line text to a Writer. writeObject is
 * the entry point: writeObject and writeArray call writeValue for each member, and writeValue
 * recurses back into them for nested containers. The shared depth field sets how many indent units
 * each line gets. IOExceptions from the writer are passed on without being declared, through
 * rethrow.
 */
package norterex;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * JSON "pretty-printer".
 *
 */
public class PrettyJsonWriter {

    private final String indent;

    private final Writer writer;

    /**
     * Nesting level, raised while writing a container's members and lowered in finally blocks so
     * that an exception does not leave it raised.
     */
    private int depth;

    public PrettyJsonWriter(final String indent, final Writer writer) {
        this.indent = indent;
        this.writer = writer;
    }

    public void writeObject(final JSONObject jsonObj) {
        try {
            writer.write("{");

            writeNewline();

            depth++;

            try {
                // Sort keys so there's a guaranteed order
                List<String> keyList = new ArrayList<>(jsonObj.keySet());
                // Sorting makes output order independent of map iteration; String.compareTo puts
                // uppercase before lowercase, so "B" precedes "a".
                keyList.sort((Comparator<String>) String::compareTo);

                // Write the object's attributes
                for (Iterator it = keyList.iterator(); it.hasNext(); ) {
                    final String key = (String) it.next();

                    writeIndent();

                    writer.write("\"");
                    writer.write(JSONValue.escape(key));
                    writer.write("\"");

                    writer.write(": ");

                    // A comma is written after every member except the last.
                    writeValue(jsonObj.get(key), it.hasNext());

                    writeNewline();
                }
            } finally {
                depth--;
            }

            writeIndent();

            writer.write("}");

            // Depth is zero again only when this call is the outermost one, so only the whole
            // document ends with a newline; the enclosing loop writes the newline after a nested
            // object.
            if (0 == depth) {
                writeNewline();
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private void writeArray(final JSONArray jsonArray) {
        try {
            writer.write("[");

            // An empty array prints as "[]" on one line, with no change to depth.
            if (jsonArray.size() > 0) {
                writeNewline();

                depth++;

                try {
                    // Write the array's elements
                    for (Iterator it = jsonArray.iterator(); it.hasNext(); ) {
                        final Object value = it.next();

                        writeIndent();
                        writeValue(value, it.hasNext());
                        writeNewline();
                    }
                } finally {
                    depth--;
                }

                writeIndent();
            }

            writer.write("]");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private void writeValue(final Object value, final boolean hasNext) {
        try {
            if (null == value) {
                writer.write("null");
            } else if (value instanceof JSONObject) {
                writeObject((JSONObject) value);
            } else if (value instanceof JSONArray) {
                writeArray((JSONArray) value);
            } else {
                // Strings, numbers, booleans and other scalars are serialized and escaped by
                // json-simple.
                JSONValue.writeJSONString(value, writer);
            }

            if (hasNext) {
                writer.write(",");
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private void writeNewline() throws IOException {
        writer.write("\n");
    }

    /**
     * With depth 2 and an indent of two spaces, this writes four spaces.
     */
    private void writeIndent() throws IOException {
        for (int i = 0; (i < depth); i++) {
            writer.write(indent);
        }
    }

    /**
     * "Sneakily" rethrows the specified exception (which must derive from {@link Throwable}) without declaring it.
     *
     * @param checkedException The exception to throw
     * @param <T>              The nominal exception type
     * @return This method does not return; simply providing a type to assign to
     * @throws T The checked exception type
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable checkedException) throws T {
        // At each call site T is inferred as RuntimeException, and the cast is erased, so the
        // original exception, such as an IOException, propagates unchanged; the return type lets
        // callers write "throw rethrow(th)".
        throw (T) checkedException;
    }

}
