/*
 * Keeps notification filter state in notifications.yml under the data directory. The read group
 * holds ids passed to suppress. The dontPublish group holds ids passed to suppressUntil, and each
 * id's time is stored at the root under dontPublishUntil- plus the id. The constructor loads both
 * groups into insertion-ordered collections, and every change rewrites the whole group from them.
 */
package norterex;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class PersistentNotificationFilter extends ConfigStore implements NotificationFilter {
    @NotNull
    public static PersistentNotificationFilter create(@NotNull Path dataDir,
                                                      @NotNull SettingsDirtyListener platform, @NotNull Set loadIssues) {
        return new PersistentNotificationFilter(dataDir.resolve("notifications.yml"), platform, loadIssues);
    }

    private PersistentNotificationFilter(@NotNull Path file,
                                         @NotNull SettingsDirtyListener platform, @NotNull Set loadIssues) {
        super(file, platform, loadIssues);
        this.readPreference = root.getOrAddGroup("readNotifications");
        this.readPreference.forEach((Consumer<PrefsNode>) node ->
                this.suppressedKeys.add(node.getString("", null)));
        this.dontPublishPreference = root.getOrAddGroup("dontPublishNotifications");
        this.dontPublishPreference.forEach((Consumer<PrefsNode>) node -> {
            String key = node.getString("", null);
            // An id listed without a stored time gets 0, which canPublishAt treats as suppressed
            // with no end.
            long until = root.getLong("dontPublishUntil-" + key, 0L);
            this.suppressedUntil.put(key, until);
        });
    }

    private final Set suppressedKeys = new LinkedHashSet();
    private final Map suppressedUntil = new LinkedHashMap();
    private final PrefsGroup readPreference;
    private final PrefsGroup dontPublishPreference;

    @Override
    public void suppressUntil(@NotNull Notification2 notification, long at) {
        this.suppressedUntil.put(notification.getId(), at);
        // The group is rewritten from every entry, not just the new one, in insertion order.
        this.dontPublishPreference.writeAll(this.suppressedUntil.entrySet(), (kv, prefsResource) -> {
            String key = (String) ((Map.Entry) kv).getKey();
            prefsResource.putString("", key);
            Long until = (Long) ((Map.Entry) kv).getValue();
            if (until != null) {
                root.putLong("dontPublishUntil-" + key, until);
            }
        });
    }

    @Override
    public boolean canPublishAt(@NotNull Notification2 inGroup, long now) {
        String key = inGroup.getId();
        Long until = (Long) suppressedUntil.get(key);
        if (until == null)
            return true;
        else if ((until == 0) || (now < until))
            return false;
        // An elapsed entry is dropped from the map only; this call does not rewrite the stored
        // group.
        suppressedUntil.remove(key);
        return true;
    }

    @Override
    public void suppress(@NotNull Notification2 notification) {
        // Adding an id that is already in the set changes nothing in it, but the group is still
        // rewritten.
        suppressedKeys.add(notification.getId());
        this.readPreference.writeAll(this.suppressedKeys, (key, prefsResource) ->
                prefsResource.putString("", (String) key));
    }

    @Override
    public boolean isSuppressed(@NotNull Notification2 notification) {
        return suppressedKeys.contains(notification.getId());
    }
}
