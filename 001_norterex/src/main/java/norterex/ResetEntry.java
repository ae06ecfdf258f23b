/*
 * Pairs a name with the ResetMode to apply to it; both are set once in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ResetEntry {
    private final String name;
    private final ResetMode kind;

    public ResetEntry(@NotNull String name, @NotNull ResetMode kind) {
        this.name = name;
        this.kind = kind;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    public ResetMode getKind() {
        return this.kind;
    }
}
