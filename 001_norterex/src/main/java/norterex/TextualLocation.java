/*
 * Adapts a ResourceUri to Textual; its text encodes spaces as %20 only when the location has a
 * scheme.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class TextualLocation implements Textual {
    private final ResourceUri u;

    public TextualLocation(@NotNull ResourceUri u) {
        this.u = u;
    }

    @Override
    @NotNull
    public String toText() {
        String encodedString = this.u.toEncodedString(true);
        return encodedString;
    }

    @NotNull
    public ResourceUri getLocation() {
        ResourceUri u = this.u;
        return u;
    }
}
