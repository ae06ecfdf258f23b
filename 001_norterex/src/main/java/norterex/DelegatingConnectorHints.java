package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Forwards all calls to a delegate.
 */
public class DelegatingConnectorHints implements ConnectorHints {

    /**
     * Subclasses can override single calls and leave the rest to the delegate.
     */
    private final ConnectorHints delegate;

    protected DelegatingConnectorHints(ConnectorHints delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isFixed(Object commit) {
        return delegate.isFixed(commit);
    }

    @Override
    @Nullable
    public Integer getMinColumn(Object commit) {
        return delegate.getMinColumn(commit);
    }

    @Override
    @Nullable
    public Integer getMaxColumn(Object commit) {
        return delegate.getMaxColumn(commit);
    }

}
