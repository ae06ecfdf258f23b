/*
 * Runs a Runnable once or repeatedly after a delay on a shared daemon java.util.Timer. schedule
 * places a DelayedTaskRunner on the timer. When it fires, fire clears scheduledTask and runs the
 * action, and for a repeating task it queues the next one-shot run, so the gap between runs is the
 * delay plus the action's run time. scheduledTask is the shared state: non-null means a run is
 * pending, and cancel sets it back to null. Each instance's monitor guards that field, the delay
 * and the running flag.
 */
package norterex;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class DelayedTask {
    private final static Logger2 log=Log.getLogger("q.timer");
    /**
     * A daemon timer, so pending tasks do not keep the JVM alive. Each task captures the current
     * instance when it is constructed.
     */
    private static Timer sharedTimer=new Timer(true);

    private final boolean repeating;
    private long delayMillis;
    private final Runnable action;
    private final Timer timer;
    /**
     * True while fire is in progress; a second fire that arrives meanwhile returns without running
     * the action.
     */
    private boolean running;
    private TimerTask scheduledTask;

    /**
     * Only tasks constructed afterwards use the new timer; existing tasks keep the timer they
     * captured.
     */
    public static void resetTimer() {
        synchronized(DelayedTask.class) {
            sharedTimer=new Timer(true);
        }
    }

    @NotNull
    public static DelayedTask createRepeating(long delay, @NotNull Runnable action) {
        if(action==null) {
            nullFailure(1);
        }
        return new DelayedTask(delay, true, action);
    }

    @NotNull
    public static DelayedTask createNow(@NotNull Runnable action) {
        if(action==null) {
            nullFailure(2);
        }
        return createDelayed(0L, action);
    }

    @NotNull
    public static DelayedTask createDelayed(long delay, @NotNull Runnable action) {
        if(action==null) {
            nullFailure(3);
        }
        return new DelayedTask(delay, false, action);
    }

    @NotNull
    public static DelayedTask startRepeating(long delay, @NotNull Runnable action) {
        if(action==null) {
            nullFailure(4);
        }
        DelayedTask task=createRepeating(delay, action);
        task.schedule();
        if(task==null) {
            nullFailure(5);
        }
        return task;
    }

    @NotNull
    public static DelayedTask startDelayed(long delay, @NotNull Runnable action) {
        if(action==null) {
            nullFailure(7);
        }
        DelayedTask task=createDelayed(delay, action);
        task.schedule();
        if(task==null) {
            nullFailure(8);
        }
        return task;
    }

    /**
     * The holder is filled before schedule() is called, so when the timer runs the action the
     * consumer receives this same task and can, for instance, cancel or restart it.
     */
    public static void scheduleWithSelf(long delay, @NotNull Consumer<DelayedTask> consumer) {
        if(consumer==null) {
            nullFailure(9);
        }
        ObjectHolder holder=new ObjectHolder();
        DelayedTask task=createDelayed(delay, () -> {
                consumer.accept((DelayedTask)holder.getNonNullValue());
            });
        holder.swapValue(task);
        task.schedule();
    }

    private DelayedTask(long delay, boolean repeat, @NotNull Runnable action) {
        if(action==null) {
            nullFailure(10);
        }
        delayMillis=delay;
        repeating=repeat;
        this.action=action;
        synchronized(DelayedTask.class) {
            timer=sharedTimer;
        }
    }

    /**
     * Takes effect at the next scheduling; a run already on the timer keeps its old delay.
     */
    public synchronized void setDelay(long delay) {
        delayMillis=delay;
    }

    public synchronized boolean isScheduled() {
        return scheduledTask!=null;
    }

    public void schedule() {
        scheduleNext();
    }

    public synchronized void cancel() {
        if(scheduledTask==null) {
            return;
        }
        scheduledTask.cancel();
        scheduledTask=null;
    }

    /**
     * Cancelling first clears scheduledTask, which must be null before scheduleNext will queue a
     * new run.
     */
    public void restart() {
        cancel();
        schedule();
    }

    /**
     * A zero delay queues nothing, and so does a call made while a run is already pending, so
     * repeated schedule calls never stack runs. If Timer.schedule throws, for example on a
     * negative delay or a cancelled timer, the error is logged and the task is left unscheduled.
     */
    private synchronized void scheduleNext() {
        if(delayMillis==0) {
            return;
        }
        if(scheduledTask!=null) {
            return;
        }
        scheduledTask=new DelayedTaskRunner(this);
        try {
            timer.schedule(scheduledTask, delayMillis);
        } catch(Exception e) {
            scheduledTask=null;
            log.error("could not schedule task", e);
        }
    }

    /**
     * Called on the timer thread through DelayedTaskRunner.
     */
    final void fire() {
        synchronized(this) {
            if(running) {
                return;
            }
            running=true;
        }
        try {
            try {
                boolean runTask;
                synchronized(this) {
                    // A null scheduledTask here means cancel ran after the timer had picked up
                    // this run, so the action is skipped.
                    runTask=scheduledTask!=null;
                    scheduledTask=null;
                }
                // The action runs outside the lock, so calls to cancel or setDelay made during it,
                // from any thread, do not block.
                if(runTask) {
                    action.run();
                }
                // Rescheduling happens after action.run returns and inside the try block, so an
                // exception from the action stops a repeating task from being queued again.
                synchronized(this) {
                    if(repeating) {
                        scheduleNext();
                    }
                }
            } catch(Throwable e) {
                // Throwables are reported instead of rethrown, because an exception escaping a
                // TimerTask ends the timer's thread and with it every other task on that timer.
                Assertions.reportException(e);
            }
        } finally {
            synchronized(this) {
                running=false;
            }
        }
    }

    private static void nullFailure(int i) {
        String message;
        switch(i) {
            case 5:
            case 8:
                message="@NotNull method must not return null";
                break;
            default:
                message="Argument %s for @NotNull parameter must not be null";
                break;
        }
        Object[] args;
        switch(i) {
            case 5:
            case 8:
                args=new Object[0];
                break;
            default:
                args=new Object[1];
                break;
        }
        switch(i) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
                args[0]="1";
                break;
            case 5:
            case 8:
                break;
            case 10:
                args[0]="2";
                break;
            default:
                args[0]="0";
                break;
        }
        message=String.format(message, args);
        RuntimeException exceptionToThrow;
        switch(i) {
            case 5:
            case 8:
                exceptionToThrow=new IllegalStateException(message);
                break;
            default:
                exceptionToThrow=new IllegalArgumentException(message);
                break;
        }
        throw exceptionToThrow;
    }
}
