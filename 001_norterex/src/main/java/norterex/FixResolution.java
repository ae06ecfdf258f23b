/*
 * Names a JIRA resolution with an optional ID, and provides one shared FIXED instance whose ID
 * comes from a configurable property.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class FixResolution {
    /**
     * This is declared before FIXED so static initialization reads the property first; in the
     * reverse order FIXED would get a null ID.
     */
    private static final String DEFAULT_ID = new FixResolutionIdProperty().getValue();
    public static final FixResolution FIXED = new FixResolution("fixed", DEFAULT_ID);
    private final String name;
    private final String id;

    private FixResolution(String name, @Nullable String id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Nullable public String getId() {
        return this.id;
    }
}
