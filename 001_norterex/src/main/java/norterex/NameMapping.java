/*
 * Records one Shortcut per ActionEvent in insertion order and answers name and keystroke lookups
 * for it as an ActionNamer.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NameMapping implements ActionNamer {
  private final Map map;

  public NameMapping() {
    map = new LinkedHashMap();
  }

  @Override
  public @NotNull String nameOf(final @NotNull ActionEvent action) {
    final Shortcut binding = (Shortcut) map.get(action);
    // An unmapped action is an error here, not a null name.
    if (binding == null) {
      throw new DiffException(action.getId() + " missing");
    }
    return binding.name;
  }

  public Shortcut add(final ActionEvent action, final String name) {
    // Each action may be added once; duplicate names are only reported, in debug builds, and only
    // the first clash found is printed.
    Assert.assertTrue(!map.containsKey(action));

    if (!DebugFlags.isRelease()) {
      for (final Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
        if (((Shortcut)entry.getValue()).name.equals(name)) {
          System.err.println("Duplicate name: " + action + " vs. " + entry.getKey());
          break;
        }
      }
    }

    final Shortcut binding = new Shortcut(name);
    map.put(action, binding);
    return binding;
  }

  /**
   * Read-only views that still reflect later additions.
   */
  public Set keys() {
    return Collections.unmodifiableSet(map.keySet());
  }

  public Map asMap() {
    return Collections.unmodifiableMap(map);
  }

  public @Nullable ControlLayout getKeystroke(final ActionEvent action) {
    final Shortcut binding = (Shortcut) map.get(action);
    // A mapped action without a keystroke returns null; an unmapped one throws.
    if (binding == null) {
      throw new DiffException("No mapping for " + action + " found");
    }
    return binding.keyStroke;
  }
}
