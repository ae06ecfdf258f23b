package norterex;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class BlameCallback implements BlameListener
{
    final ProgressSink statusLabel;
    final AtomicReference<BlameBuilder> resultRef;
    final AtomicReference<Map<Line, RepositoryRef>> blameMapRef;

    /**
     * The outer generator argument is not stored.
     */
    BlameCallback( BlameGenerator outer,
                      AtomicReference<BlameBuilder> resultRef,
                      AtomicReference<Map<Line, RepositoryRef>> blameMapRef,
                      ProgressSink progressMonitor )
    {
        this.resultRef = resultRef;
        this.blameMapRef = blameMapRef;
        statusLabel = progressMonitor;
    }

    /**
     * Each call replaces the previous result, so only the last reported structure and map are
     * kept.
     */
    @Override
    public void onResult( BlameBuilder result, BuildPhase phase, int resultCount, int totalCount, Map<Line, RepositoryRef> blameInfoMapMain )
    {
        resultRef.set( result );
        blameMapRef.set( blameInfoMapMain );
    }

    @Override
    public void onProgress( String message )
    {
        statusLabel.setText( UiStrings
                .ellipsize( "Running blaming (" + message + ")" ) );
    }
}
