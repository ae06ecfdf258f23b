/*
 * Sink taking normal lines and error lines separately, plus a finish call.
 */
package norterex;

interface LineSink {

    void onLine(String line);

    void onError(String line);

    void finish();
}
