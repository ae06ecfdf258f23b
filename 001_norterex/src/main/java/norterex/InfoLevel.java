/*
 * Info level: its log call forwards the message to Logger2.info.
 */
package norterex;

class InfoLevel extends LogLevel {
    InfoLevel(String name) {
        super(name);
    }

    public void log(Logger2 log, Object message) {
        log.info(message);
    }
}
