/*
 * Routes string event types to listeners, treating dot-separated names as a hierarchy. register
 * adds a listener once and merges its event types into that listener's set. publish widens the
 * published types with every registered type that is an ancestor or descendant of one of them. It
 * then calls each listener watching any type in that set, passing the whole set.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class EventRouter {

  private final List<SetListener> listeners = new ArrayList<>();
  private final Map<SetListener,Set<String>> groups = new HashMap<>();

  public void register(@NotNull SetListener listener, @NotNull String ... eventTypes) {
    Set<String> group = groups.get(listener);
    if (group==null) {
      group = new HashSet<>();
      groups.put(listener,group);
      listeners.add(listener);
    }
    group.addAll(Arrays.asList(eventTypes));
  }

  public void publish(@NotNull String eventType, @NotNull String ... eventTypes) {
    final Set<String> affected = new HashSet<>();
    collect(eventType,affected);
    for (String eventType2 : eventTypes) {
      collect(eventType2,affected);
    }
    for (SetListener listener : listenersFor(affected)) {
      listener.event(affected);
    }
  }

  private void collect(String eventType, Set<String> collector) {
    collector.add(eventType);
    for (final Set<String> group : groups.values()) {
      for (String type : group) {
        // isChildOf(a, b) is true when b lies below a. Publishing 'a.b' with registered types 'a',
        // 'a.b.c' and 'ab' collects 'a.b', 'a' and 'a.b.c'; 'ab' is skipped because no dot follows
        // the shared text.
        if (isChildOf(eventType,type)) {
          collector.add(type);
        }
        else if (isChildOf(type,eventType)) {
          collector.add(type);
        }
      }
    }
  }

  private boolean isChildOf(String name, String prefix) {
    int l = name.length();
    if (prefix.length()<=l) return false;
    if (prefix.charAt(l)!='.') return false;
    return prefix.startsWith(name);
  }

  private Collection<SetListener> listenersFor(Set<String> affected) {
    final Collection<SetListener> result = new ArrayList<>(listeners.size());
    // Walks the list rather than the map so listeners are called in registration order, and the
    // break calls each one at most once.
    for (final SetListener listener : listeners) {
      final Set<String> watched = groups.get(listener);
      for (final String type : watched) {
        if (affected.contains(type)) {
          result.add(listener);
          break;
        }
      }
    }
    return result;
  }

}
