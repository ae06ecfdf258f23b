/*
 * Callback for a repository search: each visited directory, then the final count.
 */
package norterex;

import java.nio.file.Path;

public interface SearchListener
{
    void onPathChecked( Path path );

    void onFinished( int foundCount );
}
