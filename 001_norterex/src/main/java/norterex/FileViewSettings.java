/*
 * Holds the list filter's six visibility flags. Each flag is loaded from preferences under a key
 * prefix given by the caller. Each setter writes its flag back and then runs onChange.
 */
package norterex;

import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * The getters override ListFilterModel, which receives defaultCase; the setters exist only here.
 */
public final class FileViewSettings extends ListFilterModel {
    private final Preferences preferences;
    private final Runnable onChange;
    /**
     * The prefix is shared by all six keys, so two instances with the same prefix and preferences
     * read and write the same stored flags.
     */
    private final String prefix;
    private boolean unchanged;
    private boolean unchangedAssumed;
    private boolean unversioned;
    private boolean ignored;
    private boolean renameSources;
    private boolean skipped;

    /**
     * Each key is the prefix plus a fixed name, e.g. prefix "log." reads "log.viewIgnored". When a
     * key is absent, every flag defaults to false except unversioned, which defaults to true.
     */
    public FileViewSettings(String prefix, @NotNull BooleanSupplier defaultCase, Preferences preferences, Runnable onChange) {
        super(defaultCase);
        this.preferences = preferences;
        this.onChange = onChange;
        this.prefix = prefix;
        this.unchanged = preferences.getBoolean(prefix + "viewUnchanged", false);
        this.unchangedAssumed = preferences.getBoolean(prefix + "viewUnchangedAssumed", false);
        this.unversioned = preferences.getBoolean(prefix + "viewUnversioned", true);
        this.ignored = preferences.getBoolean(prefix + "viewIgnored", false);
        this.renameSources = preferences.getBoolean(prefix + "viewRenameSources", false);
        this.skipped = preferences.getBoolean(prefix + "viewSkipped", false);
    }

    @Override
    public boolean isUnchanged() {
        return this.unchanged;
    }

    /**
     * Each setter stores the field first, then persists it, then runs onChange, so the callback
     * already sees the new value through the getter. The callback runs even when the value did not
     * change.
     */
    public void setUnchanged(boolean unchanged) {
        this.unchanged = unchanged;
        this.preferences.putBoolean(this.prefix + "viewUnchanged", unchanged);
        this.onChange.run();
    }

    @Override
    public boolean isUnchangedAssumed() {
        return this.unchangedAssumed;
    }

    public void setUnchangedAssumed(boolean unchangedAssumed) {
        this.unchangedAssumed = unchangedAssumed;
        this.preferences.putBoolean(this.prefix + "viewUnchangedAssumed", unchangedAssumed);
        this.onChange.run();
    }

    @Override
    public boolean isUnversioned() {
        return this.unversioned;
    }

    public void setUnversioned(boolean unversioned) {
        this.unversioned = unversioned;
        this.preferences.putBoolean(this.prefix + "viewUnversioned", unversioned);
        this.onChange.run();
    }

    @Override
    public boolean isIgnored() {
        return this.ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
        this.preferences.putBoolean(this.prefix + "viewIgnored", ignored);
        this.onChange.run();
    }

    @Override
    public boolean isRenameSources() {
        return this.renameSources;
    }

    public void setRenameSources(boolean renameSources) {
        this.renameSources = renameSources;
        this.preferences.putBoolean(this.prefix + "viewRenameSources", renameSources);
        this.onChange.run();
    }

    @Override
    public boolean isSkipped() {
        return this.skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
        this.preferences.putBoolean(this.prefix + "viewSkipped", skipped);
        this.onChange.run();
    }
}
