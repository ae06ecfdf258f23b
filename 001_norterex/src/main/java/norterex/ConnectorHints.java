/*
 * Per-commit layout callbacks: whether a commit's position is fixed, plus optional column bounds;
 * noHints returns an instance that sets none.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Callbacks for the layout API.
 */
public interface ConnectorHints<T> {

    boolean isFixed(T commit);

    @Nullable
    Integer getMinColumn(T commit);

    @Nullable
    Integer getMaxColumn(T commit);

    static ConnectorHints noHints() {
        return new NoConnectorHints();
    }

}
