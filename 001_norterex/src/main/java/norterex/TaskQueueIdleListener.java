/*
 * Forwards RunnableQueue change events to a TaskQueue. On each change it switches to the display
 * thread, does nothing while jobs are still pending, and otherwise fires finish if work had
 * started, then clears dirty. The start and end of single runs are ignored.
 */
package norterex;

class TaskQueueIdleListener implements QueueListener {
    final TaskQueue queue;

    TaskQueueIdleListener(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onRunStart(Runnable runnable) {
    }

    @Override
    public void onRunEnd(Runnable runnable) {
    }

    @Override
    public void onChanged() {
        DisplayManager.syncExec( ()-> {
            synchronized (TaskQueueIdleListener.this.queue) {
                if (queue.pendingCount > 0) {
                    return;
                }
            }
            if (TaskQueueIdleListener.this.queue.dirty) {
                TaskQueueIdleListener.this.queue.notifyFinished();
            }
            TaskQueueIdleListener.this.queue.dirty = false;
        });
    }
}
