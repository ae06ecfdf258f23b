/*
 * Tracks the last time the repository was found OK. The date is read from the settings in the
 * constructor, and refresh stamps the current time and writes it under the same key.
 */
package norterex;

import java.util.Date;

public final class RepositoryHealth implements TimestampedItem {
    private final PrefsNode settings;
    private Date lastOkTime;

    public RepositoryHealth( PrefsNode settings ) {
        this.settings = settings;
        this.lastOkTime = ConfigUtils.getDate("lastKnownTimeWhereRepositoryWasOK", settings);
    }

    @Override
    public Date getDate() {
        return this.lastOkTime;
    }

    @Override
    public void refresh() {
        this.lastOkTime = new Date();
        ConfigUtils.putDate("lastKnownTimeWhereRepositoryWasOK", this.lastOkTime, this.settings);
    }

}
