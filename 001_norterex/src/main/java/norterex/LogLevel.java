/*
 * A log level as an object: its log method routes a message to a Logger2 call, and toString
 * returns its label. The package-private constructor limits the levels to those defined in this
 * package, such as the constants below.
 */
package norterex;

public abstract class LogLevel {
    private final String label;

    public abstract void log(Logger2 logger, Object obj);

    LogLevel(String str) {
        this.label=str;
    }

    public final String toString() {
        return this.label;
    }

    public static final LogLevel DEBUG=new DebugLevel("Debug");
    public static final LogLevel INFO=new InfoLevel("Info");
    public static final LogLevel WARN=new WarnDispatch("Warn");
    public static final LogLevel ERROR=new ErrorDispatch("Error");
    public static final LogLevel FATAL=new FatalDispatch("Fatal");
}
