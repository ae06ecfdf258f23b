/*
 * Executor runnable for one SerialTaskQueue task. It owns the task's stop flag and, however the
 * task ends, hands the queue slot to the next pending task.
 */
package norterex;

class TaskWorker implements Runnable {

    private final LatchFlag progress;
    final StoppableTask task;
    final SerialTaskQueue runner;

    TaskWorker(SerialTaskQueue runner, StoppableTask task) {
        this.runner = runner;
        this.progress = LatchFlag.createFlag(true);
        this.task = task;
    }

    @Override
    public void run() {
        // Asserts that this worker runs only while it is the queue's current one.
        synchronized (this.runner) {
            Assertions.assertTrue(this.runner.current == this);
        }

        try {
            // A stop raised before the executor reached this worker skips the task, but the
            // hand-over below still happens.
            CancelledException4.throwIfRaised(this.progress);
            this.task.run2(this.progress);
        } catch (CancelledException4 cancelled) {
            synchronized (this.runner) {
                Assertions.assertTrue(this.runner.current == this);
                if (this.runner.pending.isEmpty()) {
                    this.runner.startTask((StoppableTask) null);
                } else {
                    this.runner.startTask((StoppableTask) this.runner.pending.removeFirst());
                }

                return;
            }
        } catch (Throwable e) {
            synchronized (this.runner) {
                Assertions.assertTrue(this.runner.current == this);
                if (this.runner.pending.isEmpty()) {
                    this.runner.startTask((StoppableTask) null);
                } else {
                    this.runner.startTask((StoppableTask) this.runner.pending.removeFirst());
                }
            }

            throw e;
        }

        synchronized (this.runner) {
            Assertions.assertTrue(this.runner.current == this);
            if (this.runner.pending.isEmpty()) {
                this.runner.startTask((StoppableTask) null);
            } else {
                this.runner.startTask((StoppableTask) this.runner.pending.removeFirst());
            }
        }
    }

    /**
     * Callers check isActive under the queue lock first; this only raises the flag, which the task
     * sees through the flag passed to run2.
     */
    protected void stop() {
        Assertions.assertTrue(StoppableTask.isActive(this.task));
        if (SerialTaskQueue.LOG.isDebugEnabled()) {
            SerialTaskQueue.LOG.debug("Stopping", new Exception());
        }

        this.progress.raise();
    }
}
