/*
 * Wraps another ConnectorHints and passes every call and its commit straight through, so a
 * subclass can override only the hints it changes and inherit the rest. The protected constructor
 * means instances come from subclasses or this package.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Forwards all calls to a delegate.
 */
public class DelegatingConnectorHints<T> implements ConnectorHints<T> {

    private final ConnectorHints<T> delegate;

    protected DelegatingConnectorHints(ConnectorHints<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isFixed(T commit) {
        return delegate.isFixed(commit);
    }

    @Override
    @Nullable
    public Integer getMinColumn(T commit) {
        return delegate.getMinColumn(commit);
    }

    @Override
    @Nullable
    public Integer getMaxColumn(T commit) {
        return delegate.getMaxColumn(commit);
    }

}
