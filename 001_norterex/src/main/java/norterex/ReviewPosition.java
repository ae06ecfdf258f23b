/*
 * Plain holder of a start line, an end line and a JSON payload, all set once at construction.
 */
package norterex;

import org.json.simple.JSONObject;

class ReviewPosition {
    final int startLine;
    final int endLine;
    final JSONObject payload;

    public ReviewPosition(int startLine, int endLine, JSONObject payload) {
        this.startLine = startLine;
        this.endLine = endLine;
        this.payload = payload;
    }
}
