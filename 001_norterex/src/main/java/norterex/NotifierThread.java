/*
 * Runs its owner's processChanges loop on a thread of its own, started by the FileMonitor
 * constructor.
 */
package norterex;

class NotifierThread extends SafeThread {
    final FileMonitor owner;

    NotifierThread(FileMonitor owner, String monId) {
        super(monId);
        this.owner = owner;
    }

    @Override
    protected void runTask() {
        owner.processChanges();
    }
}
