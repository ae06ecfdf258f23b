/*
 * Gate that threads block on until it is signaled, using the latch's own monitor. signal and reset
 * wake all waiters only when the state actually changes, and awaitAndReset lets one caller pass
 * and close the gate while it holds the lock.
 */
package norterex;

public final class BooleanLatch {
    private boolean signaled;

    public BooleanLatch(boolean initial) {
        signaled=initial;
    }

    public synchronized boolean isSignaled() {
        return signaled;
    }

    public synchronized void reset() {
        if(!signaled) {
            return;
        }
        signaled=false;
        notifyAll();
    }

    public synchronized void signal() {
        if(signaled) {
            return;
        }
        signaled=true;
        notifyAll();
    }

    public synchronized void await() {
        while(!signaled) {
            // An interrupt is swallowed and the loop keeps waiting, so await only returns once the
            // latch is signaled.
            try {
                wait();
            } catch(InterruptedException e) {
            }
        }
    }

    public synchronized void awaitAndReset() {
        await();
        reset();
    }
}
