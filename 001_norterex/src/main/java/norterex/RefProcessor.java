/*
 * Receives refs one at a time, as ProcessingRefVisitor forwards them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefProcessor {
    void processRef(@NotNull Ref _ref);
}
