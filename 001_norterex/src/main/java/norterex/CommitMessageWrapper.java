/*
 * Normalizes a generated commit message and, when the wrap setting is on, wraps its description at
 * 72 columns.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Arrays;
import java.util.List;

class CommitMessageWrapper {
    private static final BooleanProperty DEFAULT_PROPS = new WrapDescriptionProperty();
    private final boolean wrap;

    public CommitMessageWrapper() {
        this(DEFAULT_PROPS.getValueSynchronized());
    }

    CommitMessageWrapper(boolean wrap) {
        this.wrap = wrap;
    }

    /**
     * A message made of a subject, a blank line and long text keeps its first two lines and wraps
     * only the text. A subject followed directly by body text comes back trimmed and unwrapped.
     * Either way, one trailing newline is added.
     */
    public String wrap(String message) {
        String input = message.trim();
        List<String> lines = Arrays.asList(input.split("\n"));
        // only the description below the subject and the blank line is wrapped
        if (lines.size() >= 3 && lines.get(1).isEmpty() && this.wrap) {
            String wrappedBody = TextWrapper.wrap(String.join("\n", lines.subList(2, lines.size())), 72, 72);
            return lines.get(0) + "\n" + lines.get(1) + "\n" + wrappedBody + "\n";
        } else {
            return input + "\n";
        }
    }
}
