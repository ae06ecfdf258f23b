/*
 * Debug level: its log call forwards the message to Logger2.debug.
 */
package norterex;

class DebugLevel extends LogLevel {
    DebugLevel(String name) {
        super(name);
    }

    public void log(Logger2 log, Object message) {
        log.debug(message);
    }
}
