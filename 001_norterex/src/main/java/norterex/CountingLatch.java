/*
 * Counter that threads raise with acquire, lower with release, and wait on until it reaches zero.
 * All three lock and notify on a monitor the caller supplies or, by default, on the latch itself.
 */
package norterex;

public final class CountingLatch {
    private final static Logger2 log=Log.getLogger("q.concurrency");
    private final Object lock;
    private int count;

    public CountingLatch(int initial) {
        this(initial, null);
    }

    public CountingLatch(int initial, Object lock) {
        count=initial;
        this.lock=lock!=null ? lock : this;
    }

    public void acquire() {
        synchronized(lock) {
            count++;
            lock.notifyAll();
        }
    }

    public void release() {
        synchronized(lock) {
            // Releasing at zero logs and throws a BugException instead of letting the count go
            // negative.
            Assertions.assertTrue(count>0);
            count--;
            lock.notifyAll();
        }
    }

    /**
     * Returns true at once if count is already zero. Each wait lasts up to timeout ms; once more
     * than timeout ms have passed since the call, the method returns whether count is now zero. An
     * interrupt is logged and waiting resumes.
     */
    public boolean awaitZero(long timeout) {
        long startTime=System.currentTimeMillis();
        synchronized(lock) {
            while(count>0) {
                try {
                    lock.wait(timeout);
                    if(System.currentTimeMillis()-startTime>timeout) {
                        return count==0;
                    }
                } catch(InterruptedException e) {
                    log.warn(e.getMessage());
                }
            }
            return true;
        }
    }
}
