/*
 * Collects, while attribute rules are visited, the first state reported for the text key and the
 * first for the eol key; a getter returns null for a key never seen.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class EolAttributeCollector implements KeyVisitor {

    private PropertyValue textValue;
    private PropertyValue eolValue;
    private boolean textSeen;
    private boolean eolSeen;

    @Override
    public boolean visit(PathState path, @Nullable FsPath file) {
        String name = path.getPath();
        // Later values for a key already seen are ignored, and returning true keeps the visit
        // going.
        if (!textSeen && "text".equals(name)) {
            this.textSeen = true;
            this.textValue = path.getState();
        } else if (!eolSeen && "eol".equals(name)) {
            this.eolSeen = true;
            this.eolValue = path.getState();
        }
        return true;
    }

    public PropertyValue getText() {
        return textValue;
    }

    public PropertyValue getEol() {
        return eolValue;
    }
}
