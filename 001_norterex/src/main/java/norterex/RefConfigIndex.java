/*
 * Maps Sha1Digest ids to TreeSnapshot configurations that share one default TagGroupingConfig. The
 * constructor asserts each snapshot holds that exact default instance, compared by reference,
 * before keeping the map as given. configFor returns TreeSnapshot.EMPTY for ids not in the map, so
 * callers get no null.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RefConfigIndex {

    @NotNull
    private final Map<Sha1Digest, TreeSnapshot> configs;

    @NotNull
    private final TagGroupingConfig defaultConfig;

    RefConfigIndex(@NotNull Map<Sha1Digest, TreeSnapshot> configs, @NotNull TagGroupingConfig defaultConfig) {
        checkRepository(configs.values(), defaultConfig);
        this.configs = configs;
        this.defaultConfig = defaultConfig;
    }

    @NotNull
    public TreeSnapshot configFor(@NotNull Sha1Digest targetId) {
        TreeSnapshot value = this.configs.get(targetId);
        TreeSnapshot result = value != null ? value : TreeSnapshot.EMPTY;
        return result;
    }

    @NotNull
    public TagGroupingConfig getDefaultConfig() {
        TagGroupingConfig tagGroupingConfig = this.defaultConfig;
        return tagGroupingConfig;
    }

    private void checkRepository(Collection<TreeSnapshot> values, TagGroupingConfig defaultConfig) {
        for (TreeSnapshot snapshot : values) {
            Assertions.assertTrue(snapshot.getTagGroupingConfig() == defaultConfig);
        }
    }
}
