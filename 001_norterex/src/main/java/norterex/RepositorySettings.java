/*
 * Builds one repository's settings groups, each on its own child node of the given preferences
 * node: cleanup health, log, merge, push, commit notes and a recent-refs journal. Every group is
 * created eagerly in the constructor and handed out by getters that return the same instance each
 * time. The constructor also removes the "fetch" and "pull" children.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositorySettings {
    private final RepositoryHealth databaseCleanup;
    private final LogSettings log;
    private final MergeSettings merge;
    private final PushSettings push;
    private final CommitNotesStore commitNotes;
    private final RecentRefs journal;

    public RepositorySettings(PrefsNode settings) {
        this.databaseCleanup = new RepositoryHealth(settings.getOrAddChild("databaseCleanup"));
        this.log = new LogSettings(settings.getOrAddChild("log"));
        this.merge = new MergeSettings(settings.getOrAddChild("merge"));
        this.push = new PushSettings(settings.getOrAddChild("push"));
        this.commitNotes = new CommitNotesStore(settings.getOrAddChild("commitNotes"));
        this.journal = new RecentRefs(settings.getOrAddChild("journal"));
        // Runs on every construction. None of the groups above uses these child names, so removing
        // them touches none of the groups.
        settings.remove("fetch");
        settings.remove("pull");
    }

    @NotNull
    public MergeSettings getMergeSettings() {
        return this.merge;
    }

    public 
    @NotNull
    PushSettings getPushSettings() {
        return this.push;
    }

    public 
    @org.jetbrains.annotations.NotNull
    RepositoryHealth getDatabaseCleanup() {
        return this.databaseCleanup;
    }

    public
    @NotNull
    LogSettings getLogSettings() {
        return this.log;
    }

    public 
    @org.jetbrains.annotations.NotNull
    CommitNotesStore getCommitNotes() {
        return this.commitNotes;
    }

    public 
    @org.jetbrains.annotations.NotNull
    synchronized RecentRefs getJournal() {
        return this.journal;
    }
}
