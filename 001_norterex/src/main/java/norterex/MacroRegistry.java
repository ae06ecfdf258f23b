package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable map from macro name to attribute states, seeded with "binary" as diff, merge and text
 * unset. defineMacro replaces any existing entry, binary included. build wraps this same map, so
 * later definitions show through.
 */
public class MacroRegistry {

    private final Map macros = new HashMap<>();

    public MacroRegistry() {
        this.macros.put("binary", List.of(new PathState("diff", PropertyValue.UNSET_VALUE), new PathState("merge", PropertyValue.UNSET_VALUE), new PathState("text", PropertyValue.UNSET_VALUE)));
    }

    void defineMacro(String attributeName, List attributeValue) {
        this.macros.put(attributeName, attributeValue);
    }

    public AttributeMacros build() {
        return new AttributeMacros(this.macros);
    }
}
