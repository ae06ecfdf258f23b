package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a query call against a query context.
 */
public interface QueryBuilder {
    /**
     * @param queryContext context that gives access to the data needed to build the query
     */
    QueryCall build (final @NotNull QueryContext queryContext) throws IOException;
}
