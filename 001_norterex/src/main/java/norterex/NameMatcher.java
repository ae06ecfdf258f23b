/*
 * Matches a branch name only when it equals the stored value exactly; toString shows that value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NameMatcher
implements BranchMatcher {
    private final String value;

    public NameMatcher(String value) {
        this.value = value;
    }

    @Override
    public boolean matches(@NotNull String name) {
        return this.value.equals(name);
    }

    @Override
    public String toString() {
        return this.value;
    }
}
