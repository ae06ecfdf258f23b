/*
 * Reentrant per-thread read/write lock built on the readCounts map's monitor. Readers are counted
 * per thread in readCounts, and a single writer thread is held in writer. Threads wait on
 * readCounts until canRead or canWrite lets them through. The writer's nested acquisitions are
 * recorded on writeFlag, so it may lock again for read or write but must release in reverse order.
 * A waiting writer blocks new readers, and a thread already holding a read lock cannot take the
 * write lock.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ThreadReadWriteLock {
    private static final Logger2 lockLog=Log.getLogger("q.readWriteLock");
    /**
     * Maps each thread to the number of read locks it holds; its monitor guards every field of
     * this class.
     */
    private final Map readCounts=new HashMap();
    /**
     * Writer's hold stack, with TRUE for each write lock and FALSE for each read lock taken while
     * writing; for example, lockWrite then lockRead gives [TRUE, FALSE].
     */
    private final Stack writeFlag=new Stack();
    @Nullable private Thread writer;
    /**
     * Number of threads inside lockWrite; while above zero, threads with no read lock wait in
     * lockRead.
     */
    private int writersWaiting;

    public void lockRead() {
        Thread thread=Thread.currentThread();
        log("read lock");
        synchronized (readCounts) {
            if (thread==writer) {
                writeFlag.push(Boolean.FALSE);
            }
            else {
                while (!canRead(thread)) {
                    try {
                        log("read waiting");
                        // Interrupts are swallowed and the thread keeps waiting until canRead lets
                        // it through.
                        readCounts.wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
                log("read locking");
                Integer count=(Integer)readCounts.get(thread);
                readCounts.put(thread, count!=null ? count+1 : 1);
            }
        }
    }

    public void unlockRead() {
        Thread thread=Thread.currentThread();
        log("read release");
        synchronized (readCounts) {
            if (thread==writer) {
                log("is writer");
                if (writeFlag.peek()!=Boolean.FALSE) {
                    throw new BugException(DebugFlags.describe(thread)+" does not hold read lock");
                }
                writeFlag.pop();
                // A read taken by the writer always sits above a write entry, so the stack still
                // holds at least one TRUE here.
                Assertions.assertTrue(!writeFlag.isEmpty());
            }
            else {
                Integer count=(Integer)readCounts.get(thread);
                if (count!=null) {
                    if (count>1) {
                        readCounts.put(thread, count-1);
                    }
                    else {
                        readCounts.remove(thread);
                    }
                }
                else {
                    throw new BugException(DebugFlags.describe(thread)+" does not hold read lock");
                }
                notifyWaiters();
                // notifyWaiters only logs; notifyAll is what wakes the waiting readers and
                // writers.
                readCounts.notifyAll();
            }
        }
    }

    public void lockWrite() {
        Thread thread=Thread.currentThread();
        log("write lock");
        synchronized (readCounts) {
            // Upgrading from read to write is refused at once, because waiting could never
            // succeed: canWrite needs readCounts to be empty, and this thread's own entry stays.
            if (thread!=writer && readCounts.get(thread)!=null) {
                throw new BugException(DebugFlags.describe(thread)+" already has read access - write access is denied");
            }
            try {
                writersWaiting++;
                while (!canWrite(thread)) {
                    try {
                        log("write waiting");
                        readCounts.wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
                writeFlag.push(Boolean.TRUE);
                writer=thread;
                log("became writer");
            }
            finally {
                // Undone in finally so the count stays exact however the block exits.
                writersWaiting--;
            }
        }
    }

    public void unlockWrite() {
        Thread thread=Thread.currentThread();
        log("write release");
        synchronized (readCounts) {
            if (writer!=thread) {
                throw new BugException(DebugFlags.describe(thread)+" still holds a read access");
            }
            if (writeFlag.peek()!=Boolean.TRUE) {
                throw new BugException(DebugFlags.describe(thread)+" does not hold the write lock");
            }
            writeFlag.pop();
            // Only the outermost unlockWrite clears writer; for example, two lockWrite calls need
            // two unlockWrite calls before other threads can proceed.
            if (writeFlag.isEmpty()) {
                log("was writer");
                writer=null;
            }
            notifyWaiters();
            readCounts.notifyAll();
        }
    }

    public void assertHeld() {
        Thread thread=Thread.currentThread();
        synchronized (readCounts) {
            Assertions.assertTrue(thread==writer || readCounts.containsKey(thread));
        }
    }

    private boolean canRead(Thread thread) {
        if (writer==thread) {
            return true;
        } else if (writer!=null) {
            return false;
        } else if (readCounts.get(thread)!=null) {
            return true;
        }
        // A thread with no lock yields to waiting writers, while one that is already reading may
        // re-enter so it cannot deadlock behind a writer that is waiting on it.
        return writersWaiting==0;
    }

    private boolean canWrite(Thread thread) {
        if (writer==thread) {
            return true;
        } else if (writer!=null) {
            return false;
        }
        // Granted only when no thread holds any read lock.
        return readCounts.isEmpty();
    }

    private void notifyWaiters() {
        lockLog.debug(() -> DebugFlags.identityTag(readCounts)+
                ": notify readers:"+readCounts.size()+
                " writers:"+writersWaiting);
    }

    private void log(String message) {
        lockLog.debug(() -> DebugFlags.identityTag(readCounts)+
                ": "+message);
    }
}
