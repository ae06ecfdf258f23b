/*
 * Fixed pair of a RemoteConfig and a RepoPaths, handed back unchanged as the query and source of a
 * SourceSelection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ClassCanBeRecord")
class PairHolder implements SourceSelection {

    final RemoteConfig key;

    final RepoPaths value;

    PairHolder(RemoteConfig key, RepoPaths value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public @NotNull RemoteConfig getQuery() {
        return key;
    }

    @Override
    public @NotNull RepoPaths getSource() {
        return value;
    }
}
