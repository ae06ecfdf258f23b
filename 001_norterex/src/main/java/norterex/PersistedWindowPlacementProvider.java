/*
 * Supplies WindowPlacement objects backed by the entries of one preferences group, each entry
 * tagged with a "key" string. load opens or creates the group inside a preferences write, moving
 * placements from an older layout first. get then finds or creates the entry for a key inside the
 * group's write call. It caches the result, so repeated calls with the same key return the same
 * placement object.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class PersistedWindowPlacementProvider implements WindowPlacementProvider {

  /**
   * Maps keys to placements. Nothing is ever removed from it, so a repeated get skips the
   * preference lookup.
   */
  private final Map cache;
  private final PrefsGroup group;

  /**
   * The older layout kept a "<name>.keys" group whose entries hold a key under "", plus one node
   * "<name>.value.<key>" per placement. When the new group is empty, each listed key gets a new
   * entry filled via readFrom and saved, and its old node is removed. Keys with no string or no
   * old node are skipped. The key list is then removed, so this runs once.
   */
  public static WindowPlacementProvider load(String windowPlacementName, PrefsNode prefs) {
    return (WindowPlacementProvider)Assertions.requireNotNull((PersistedWindowPlacementProvider)prefs.write(() -> {
      PrefsGroup placementGroup = prefs.getOrAddGroup(windowPlacementName);
      PrefsGroup keysGroup = prefs.findGroup(windowPlacementName + ".keys");
      // move placements stored under the separate key list into the group
      if (placementGroup.isEmpty() && keysGroup != null) {
        keysGroup.forEach((Consumer<PrefsNode>) keyNode -> {
          String placementKey = keyNode.getString("", null);
          if (placementKey == null) {
            return;
          }

          String nodeName = windowPlacementName + ".value." + placementKey;
          PrefsNode oldData = prefs.findChild(nodeName);
          if (oldData == null) {
            return;
          }

          prefs.remove(nodeName);
          PrefsNode newData = placementGroup.newEntry();
          newData.putString("key", placementKey);
          PersistedWindowPlacement placement = new PersistedWindowPlacement(newData);
          placement.readFrom(oldData);
          placement.save();
        });
        prefs.remove(windowPlacementName + ".keys");
      }

      return new PersistedWindowPlacementProvider(placementGroup);
    }));
  }

  private PersistedWindowPlacementProvider(@NotNull PrefsGroup group) {
    if (group == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      this.cache = new HashMap();
      this.group = group;
    }
  }

  @Override
  @NotNull
  public WindowPlacement get(@NotNull String key) {
    if (key == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      // A width and height of 0 mean that a new entry gets no default size.
      WindowPlacement placement = this.get(key, 0, 0);
      if (placement == null) {
        throw new IllegalStateException("@NotNull method must not return null");
      } else {
        return placement;
      }
    }
  }

  @Override
  @NotNull
  public WindowPlacement get(@NotNull String key, int mainSize) {
    if (key == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      // The height is the width divided by the golden ratio, using integer division. For example,
      // 1618 gives 1000 and 800 gives 494.
      WindowPlacement placement = this.get(key, mainSize, mainSize * 1000 / 1618);
      if (placement == null) {
        throw new IllegalStateException("@NotNull method must not return null");
      } else {
        return placement;
      }
    }
  }

  @Override
  @NotNull
  public WindowPlacement get(@NotNull final String key, final int width, final int height) {
    if (key == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      // A new entry gets a default size, at scale 1, only when both dimensions are positive. An
      // existing entry is loaded as saved, and the size arguments are ignored.
      WindowPlacement p = Assertions.requireNotNull((WindowPlacement)this.group.write(() -> {
        WindowPlacement placement = (WindowPlacement)this.cache.get(key);
        if (placement != null) {
          return placement;
        } else {
          PrefsNode data = this.group.findNode("key", key);
          if (data != null) {
            placement = PersistedWindowPlacement.load(data);
          } else {
            data = PersistedWindowPlacementProvider.this.group.newEntry();
            data.putString("key", key);
            placement = new PersistedWindowPlacement(data);
            if (width > 0 && height > 0) {
              placement.setBounds(width, height, 1);
            }
          }

          this.cache.put(key, placement);
          return placement;
        }
      }));
      if (p == null) {
        throw new IllegalStateException("@NotNull method must not return null");
      } else {
        return p;
      }
    }
  }
}
