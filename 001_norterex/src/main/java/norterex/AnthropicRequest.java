/*
 * Chat client for the Anthropic Messages API, built on AbstractAiChatClient. It supplies the
 * authentication headers and a fixed token limit for every request body. It also formats error
 * JSON into a single line and turns each streamed event into text for the consumer.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

class AnthropicRequest extends AbstractAiChatClient
{
    public AnthropicRequest( @NotNull URI endpoint,
            @NotNull AiKeyStore keyStore, @NotNull String apiKey,
            @NotNull Map extraParams, @NotNull AiLogSink logSink )
    {
        super( endpoint, apiKey, keyStore, extraParams, logSink );
    }

    @Override
    protected void applyAuth( @NotNull String apiKey,
            HttpURLConnection conn )
    {
        // The key goes in x-api-key rather than an Authorization header, and the version header
        // fixes the API format that the event parsing below expects.
        conn.setRequestProperty( "x-api-key", apiKey );
        conn.setRequestProperty( "anthropic-version", "2023-06-01" );
    }

    @Override
    protected void addRequestOptions( @NotNull JSONObject body )
    {
        // The Messages API rejects requests without max_tokens, so every body gets this cap of
        // 8192 output tokens.
        body.put( "max_tokens", 8192 );
    }

    @Override
    @Nullable
    protected String parseError( JSONObject errorResponse )
    {
        // Example: {"error":{"type":"not_found_error","message":"model"}} yields "not_found_error:
        // model". Null is returned whenever the error object or either of its two fields is
        // absent.
        JSONObject err = JsonHttpClient.getValueAt( errorResponse,
                "error", JSONObject.class );
        if ( err == null )
        {
            return null;
        }

        String type = JsonHttpClient.getValueAt( err,
                "type", String.class );
        String message = JsonHttpClient.getValueAt( err,
                "message", String.class );
        if ( type == null || message == null )
        {
            return null;
        }

        return type + ": " + message;
    }

    @Override
    protected boolean handleChunk( JSONObject data,
            @NotNull IoConsumer consumer ) throws IOException
    {
        // False is returned only for content_block_stop. Structure events are acknowledged with
        // true without calling the consumer.
        String type = JsonHttpClient.requireValue( data,
                "type", String.class );

        if ( type.equals( "message_start" )
                || type.equals( "content_block_start" )
                || type.equals( "ping" ) )
        {
            // Structure events, no text
            return true;
        }

        if ( type.equals( "content_block_stop" ) )
        {
            return false;
        }

        // Any other event carries its text in delta.text
        JSONObject delta = JsonHttpClient.requireValue( data,
                "delta", JSONObject.class );
        String text = JsonHttpClient.requireValue( delta,
                "text", String.class );

        consumer.accept( text );
        return true;
    }
}
