/*
 * Bridges a blame run to its caller. run stores the builder and entry map in AtomicReferences
 * supplied by the caller, and onMessage wraps progress text as "Running blaming (...)", ellipsizes
 * it and passes it to the progress sink.
 */
package norterex;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

class BlameCallback implements TaskCallback
{
    final ProgressSink statusLabel;
    final AtomicReference<BlameBuilder> resultRef;
    final AtomicReference<Map<BlameEntry, RepositoryRef>> blameMapRef;

    BlameCallback( BlameGenerator outer,
                      AtomicReference<BlameBuilder> resultRef,
                      AtomicReference<Map<BlameEntry, RepositoryRef>> blameMapRef,
                      ProgressSink progressMonitor )
    {
        this.resultRef = resultRef;
        this.blameMapRef = blameMapRef;
        statusLabel = progressMonitor;
    }

    @Override
    public void run( BlameBuilder result, BuildPhase phase, int resultCount, int totalCount, Map blameInfoMapMain )
    {
        // Each run call replaces the stored values, so after the blame the caller sees those from
        // the last call only.
        resultRef.set( result );
        blameMapRef.set( blameInfoMapMain );
    }

    @Override
    public void onMessage( String message )
    {
        statusLabel.setText( UiStrings
                .ellipsize( "Running blaming (" + message + ")" ) );
    }
}
