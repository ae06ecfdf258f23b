package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for the layout API.
 */
public interface ConnectorHints {

    boolean isFixed(Object commit);

    /**
     * Null means there is no bound on that side.
     */
    @Nullable
    Integer getMinColumn(Object commit);

    @Nullable
    Integer getMaxColumn(Object commit);

    static ConnectorHints noHints() {
        return new NoConnectorHints();
    }

}
