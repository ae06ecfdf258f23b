/*
 * Holds the current repository model under the object's monitor and reports updates to a listener.
 * applyUpdate applies a function to the model under the monitor and stores the model from the
 * returned pair. Outside the monitor, the listener then gets that model and the pair's boolean,
 * but only when both repository and branch data are set. Once an error is stored, getState throws
 * it. A separate one-permit semaphore is taken by acquire and must be given back by a matching
 * release.
 */
package norterex;

import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StateHolder {
    private final Semaphore lock;
    private RepositoryModel state;
    @NotNull
    private final ResultAcceptor stateListener;
    private GitException error;

    StateHolder(ModelRefresh refresh, RepositoryModel model, ResultAcceptor acceptor) {
            state = model;
            stateListener = acceptor;
            lock = new Semaphore(1);
    }

    /**
     * A null branchData keeps the current state's branch data; the lambda runs inside
     * applyUpdate's monitor, so state is read consistently.
     */
    final RepositoryModel update(@Nullable RefSelector branchData, boolean changed) {
        return applyUpdate((Function<RepositoryModel, Pair>)model -> {
            RefSelector data = branchData != null ? branchData : state.getBranchData();
	    return new Pair(RepositoryModel.withBranchData(model, data), changed);
        });
    }

    RepositoryModel applyUpdate(Function function) {
        RepositoryModel result;
        boolean booleanValue;
        synchronized(this) {
            Pair pair = (Pair)function.apply(state);
            result = (RepositoryModel)pair.first;
            booleanValue = (Boolean)pair.second;
            state = result;
        }
        if (result.getRepository()!=null && result.getBranchData()!=null) {
            stateListener.accept(result, booleanValue);
        }
        return state;
    }

    
    private synchronized void setError(@NotNull GitException error) {
        this.error = error;
    }


    final synchronized RepositoryModel getState() throws GitException {
        if (error!=null) {
            throw error;
        } else {
            return state;
        }
    }

    /**
     * If interrupted, the error is logged and the method still waits for the permit, then restores
     * the interrupt status.
     */
    final void acquire() {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            ModelRefresh.LOG.error(e.getMessage());
            lock.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
    }
    
    final void release() {
        lock.release();
    }
}
