/*
 * Shows search progress on a ProgressSink: each checked directory appears as an ellipsized
 * "Checking" line with its absolute path, and then "Finished". The found count is ignored.
 */
package norterex;

import java.nio.file.Path;

public class SearchProgressListener implements SearchListener
{
    private final ProgressSink label;

    public SearchProgressListener( ProgressSink label )
    {
        this.label = label;
    }

    @Override
    public void onPathChecked( Path path )
    {
        label.setText( UiStrings.ellipsize( "Checking "
                + PathUtils.getAbsolutePath( path ) ) );
    }

    @Override
    public void onFinished( int foundCount )
    {
        label.setText( "Finished" );
    }
}
