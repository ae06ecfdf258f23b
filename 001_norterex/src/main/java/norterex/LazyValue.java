/*
 * Runs a supplier when run() is called and stores either its result or the throwable it raised.
 * getValue() returns the stored value, which is null before run(), or throws a BugException built
 * from a stored failure. Both methods lock the instance.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

final class LazyValue implements Runnable {
    private final Supplier supplier;

    private Object value;
    private Throwable failure;
    private boolean started;
    private boolean finished;

    protected LazyValue(@NotNull Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public synchronized void run() {
        this.started = true;
        try {
            this.value = this.supplier.get();
        } catch (Throwable e) {
            this.failure = e;
        }
        this.finished = true;
    }

    protected synchronized Object getValue() {
        if (this.failure != null) {
            throw new BugException(this.failure);
        }
        return this.value;
    }
}
