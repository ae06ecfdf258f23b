package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a source code with a hashed id; toString joins them with a comma, for example "wmg,123".
 */
public class MachineIdEntry {
    public final String source;
    public final String id;

    public MachineIdEntry(@NotNull String source, @NotNull String id) {
        this.source = source;
        this.id = id;
    }

    @Override
    public String toString() {
        return source + "," + id;
    }
}
