/*
 * Provides the ref root set and creates a refresh job for given paths.
 */
package norterex;

import java.util.Set;

public interface RefreshJobFactory
{
    RefNameSet getRoot();

    RefreshJob createJob(Set paths);
}
