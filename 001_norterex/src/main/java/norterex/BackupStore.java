package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-repository state of the repositories view, persisted in repository-state.yml under the
 * given root: ahead/behind counts, branch name, incoming commits and the times of the last remote
 * poll and fetch. The busy, cloning, dirty and local-refresh values only live in memory.
 */
public final class BackupStore implements MutableRegistry {
    private final Path path;
    private final DirtyTrackedSection root;
    private final Map<Path, Entry> entries = new HashMap<>();
    private final List<RegistryChangeListener> listeners = new CopyOnWriteArrayList<>();

    @NotNull
    public static BackupStore create(@NotNull Path root, SettingsDirtyListener dirtyListener) {
        return new BackupStore(root.resolve("repository-state.yml"), dirtyListener);
    }

    private BackupStore(Path path, SettingsDirtyListener dirtyListener) {
        this.path = path;
        // A missing or unreadable file yields an empty section, so every repository starts
        // without state.
        this.root = SettingsFiles.loadSettings(path, dirtyListener, new BooleanFlag());
    }

    public void save(boolean force) {
        SettingsFiles.saveSettings(this.root, this.path, force);
    }

    /**
     * With source set, an entry is created for a path that has none yet; otherwise null is
     * returned for it.
     */
    @Nullable
    @Override
    public EntryInfo findEntry(@NotNull Path file, boolean source) {
        return this.getEntry(file, source);
    }

    /**
     * A repository counts while it is refreshed, polled, fetched or cloned.
     */
    @Override
    public boolean isExcluded(@NotNull Path file) {
        Entry entry = this.getEntry(file, false);
        return entry != null && entry.isSelected();
    }

    @Override
    public void addListener(@NotNull RegistryChangeListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(@NotNull RegistryChangeListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void setStatus(@NotNull Path file, int depth, int status, @Nullable String target) {
        Entry entry = this.getEntry(file, true);
        entry.ahead = depth;
        entry.behind = status;
        entry.target = target;
        SettingsSection section = this.root.getOrCreateSection(file.toString());
        section.putInt("ahead", depth);
        section.putInt("behind", status);
        if (target != null) {
            section.putString("branch", target);
        }
        else {
            section.remove("branch");
        }
        this.fireChanged();
    }

    @Override
    public void setEntry(@NotNull Path targetDirectory, boolean index, @NotNull String entry, boolean isExpanded) {
        Entry e = this.getEntry(targetDirectory, true);
        e.dirty = index;
        e.target = entry;
        e.expanded = isExpanded;
        this.fireChanged();
    }

    /**
     * Records whether the remote has commits that are not fetched yet.
     */
    @Override
    public void setExpanded(@NotNull Path path, boolean visible) {
        Entry entry = this.getEntry(path, true);
        entry.incoming = visible;
        this.root.getOrCreateSection(path.toString()).putBoolean("incoming", visible);
        this.fireChanged();
    }

    /**
     * Marks the repository as busy with a refresh, poll or fetch.
     */
    @Override
    public void setSelected(@NotNull Path path, boolean selected) {
        this.getEntry(path, true).busy = selected;
        this.fireChanged();
    }

    /**
     * Marks the repository as being cloned.
     */
    @Override
    public void setVisible(@NotNull Path path, boolean visible) {
        this.getEntry(path, true).cloning = visible;
        this.fireChanged();
    }

    /**
     * Records the time of the last local refresh.
     */
    @Override
    public void addPath(@NotNull Path file) {
        this.getEntry(file, true).lastRefresh = System.currentTimeMillis();
        this.fireChanged();
    }

    /**
     * Records the time of the last remote poll.
     */
    @Override
    public void removePath(@NotNull Path file) {
        long now = System.currentTimeMillis();
        this.getEntry(file, true).lastPoll = now;
        this.root.getOrCreateSection(file.toString()).putLong("lastPoll", now);
        this.fireChanged();
    }

    /**
     * Records the time of the last fetch.
     */
    @Override
    public void clearPath(@NotNull Path file) {
        long now = System.currentTimeMillis();
        this.getEntry(file, true).lastFetch = now;
        this.root.getOrCreateSection(file.toString()).putLong("lastFetch", now);
        this.fireChanged();
    }

    @Nullable
    private synchronized Entry getEntry(@NotNull Path file, boolean create) {
        Entry entry = this.entries.get(file);
        if (entry != null) {
            return entry;
        }

        PrefsNode node = this.root.findChild(file.toString());
        if (node instanceof SettingsSection section) {
            entry = new Entry();
            entry.ahead = section.getInt("ahead", 0);
            entry.behind = section.getInt("behind", 0);
            entry.target = section.getString("branch", null);
            entry.incoming = section.getBoolean("incoming", false);
            entry.lastPoll = section.getLong("lastPoll", 0);
            entry.lastFetch = section.getLong("lastFetch", 0);
        }
        else if (create) {
            entry = new Entry();
        }
        else {
            return null;
        }

        this.entries.put(file, entry);
        return entry;
    }

    private void fireChanged() {
        for (RegistryChangeListener listener : this.listeners) {
            listener.changed();
        }
    }

    private static final class Entry implements EntryInfo {
        private volatile int ahead;
        private volatile int behind;
        private volatile boolean dirty;
        private volatile boolean incoming;
        private volatile boolean expanded;
        @Nullable
        private volatile String target;
        private volatile boolean busy;
        private volatile boolean cloning;
        private volatile long lastFetch;
        private volatile long lastPoll;
        private volatile long lastRefresh;

        @Override
        public int getIndex() {
            return this.ahead;
        }

        @Override
        public int getLevel() {
            return this.behind;
        }

        @Override
        public boolean isDirectory() {
            return this.dirty;
        }

        @Override
        public boolean isHidden() {
            return this.incoming;
        }

        @Override
        public boolean isExpanded() {
            return this.expanded;
        }

        @Nullable
        @Override
        public String getTarget() {
            return this.target;
        }

        @Override
        public boolean isSelected() {
            return this.busy || this.cloning;
        }

        @Override
        public long getCreationTime() {
            return this.lastFetch;
        }

        @Override
        public long getModificationTime() {
            return this.lastPoll;
        }

        @Override
        public long getSize() {
            return this.lastRefresh;
        }
    }
}
