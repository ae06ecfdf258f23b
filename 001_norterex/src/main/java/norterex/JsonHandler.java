/*
 * Base for JSON object handlers; priority defaults to Integer.MAX_VALUE, and close does nothing.
 */
package norterex;

import java.io.IOException;

import org.json.simple.JSONObject;

/**
 * Handles json-s.
 */
public abstract class JsonHandler
{
    public abstract void handle(JSONObject json) throws IOException;
    public int getPriority() {
        return Integer.MAX_VALUE;
    }
    public void close() {
    }
}
