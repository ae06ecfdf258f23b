/*
 * Maps repository root paths to their RepositorySettings. Each root's settings live in a child
 * node named "root-" plus the path string, and the set of known roots is stored as paths under
 * "roots". The constructor rebuilds the map from that stored set; getOrCreateSettings and
 * removeRoots change the map inside settings.write and then rewrite the roots list. Every public
 * method synchronizes on the registry, so map changes and saves do not interleave.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettingsRegistry {
    private final Map settingsByRoot = new LinkedHashMap();
    private final PrefsNode settings;

    public RepositorySettingsRegistry( PrefsNode settings ) {
        this.settings = settings;
        // The HashSet drops duplicate stored paths, but it also drops their stored order, so the
        // LinkedHashMap receives roots in the set's iteration order.
        Set loadedRoots = new HashSet(ConfigUtils.getPaths(settings, "roots"));
        Iterator rootIterator = loadedRoots.iterator();

        while(rootIterator.hasNext()) {
            Path root = (Path)rootIterator.next();
            PrefsNode configNode = settings.findChild("root-" + root.toString());
            // A listed root with no child node is left out of the map, and it disappears from the
            // stored list at the next saveRoots.
            if (configNode != null) {
                RepositorySettings rootSettings = new RepositorySettings(configNode);
                this.settingsByRoot.put(root, rootSettings);
            }
        }

    }

    public synchronized Set getRoots() {
        // A snapshot, so callers never see later additions or removals.
        return Set.copyOf(this.settingsByRoot.keySet());
    }

    public synchronized RepositorySettings getOrCreateSettings(@NotNull final Path root) {
        // The lambda returns either the cached settings or new ones, never null; the value coming
        // back from write is then checked with Assertions.requireNotNull.
        return Assertions.requireNotNull((RepositorySettings)this.settings.write(() -> {
            RepositorySettings rootSettings = (RepositorySettings)this.settingsByRoot.get(root);
            if (rootSettings == null) {
                rootSettings = new RepositorySettings(this.settings.getOrAddChild("root-" + root.toString()));
                this.settingsByRoot.put(root, rootSettings);
                // The roots list is rewritten only when a new root was added.
                this.saveRoots();
            }

            return rootSettings;
        }));
    }

    public synchronized void removeRoots(final Predicate filter) {
        this.settings.write(() -> {
            Iterator it = this.settingsByRoot.entrySet().iterator();

            while(it.hasNext()) {
                Path root = (Path)((Map.Entry)it.next()).getKey();
                if (filter.test(root)) {
                    it.remove();
                    // Both the map entry and its child node are removed, so a later
                    // getOrCreateSettings for this root starts from a fresh node.
                    this.settings.remove("root-" + root.toString());
                }
            }

            // Written even when the filter matched nothing.
            this.saveRoots();
            return null;
        });
    }

    private void saveRoots() {
        ConfigUtils.writePaths("roots", this.settingsByRoot.keySet(), this.settings);
    }
}
