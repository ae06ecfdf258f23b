/*
 * Checks conditions and non-null values, and on failure reports the failure to an AssertionLogger
 * and then throws. The assertTrue forms throw a BugException built by bugFor, and the Strict,
 * Reporting, Lazy and Detail forms throw a DiffException. Each requireNotNull variant runs one of
 * those checks on obj!=null and returns obj unchanged when it passes. The logger is created
 * lazily, so failures before any setLogger call go to a default StderrErrorReporter. nullFailure
 * turns a numeric code into an IllegalArgumentException or IllegalStateException when these
 * helpers themselves get a null argument.
 */
package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Assertions {
    /**
     * Shared logger, null until setLogger or the first getLogger call fills it.
     */
    private static AssertionLogger logger;

    @NotNull
    public static <T> T requireNotNull(@Nullable T obj) {
        assertTrue(obj!=null, "Object must not be null!");
        if(obj==null) {
            nullFailure(0);
        }
        return obj;
    }

    @NotNull
    public static <T> T requireNotNull(@Nullable T obj, String err) {
        // Failures here log and throw a DiffException rather than a BugException.
        assertTrueStrict(obj!=null, err);
        if(obj==null) {
            nullFailure(1);
        }
        return obj;
    }

    /**
     * The supplier is only called when obj is null, so building an expensive message costs nothing
     * on success. Its result must be a String, or the cast in assertTrueLazy throws
     * ClassCastException.
     */
    @NotNull
    public static <T> T requireNotNull(@Nullable T obj, Supplier supplier) {
        assertTrueLazy(obj!=null, supplier);
        if(obj==null) {
            nullFailure(2);
        }
        return obj;
    }

    /**
     * Both suppliers are checked for null before obj is, so a null supplier fails with
     * IllegalArgumentException even when obj is present. On a null obj the two supplier results go
     * to the DiffException constructor in that order.
     */
    @NotNull
    public static <T> T requireNotNull(@Nullable T obj, @NotNull Supplier supplier1, @NotNull Supplier supplier2) {
        if(supplier1==null) {
            nullFailure(3);
        }
        if(supplier2==null) {
            nullFailure(4);
        }
        assertTrueLazyDetail(obj!=null, supplier1, supplier2);
        if(obj==null) {
            nullFailure(5);
        }
        return obj;
    }

    /**
     * The text is appended after a fixed prefix, so a null str yields "Object must not be null:
     * null".
     */
    @NotNull
    public static <T> T requireNotNullWithPrefix(@Nullable T obj, String str) {
        assertTrue(obj!=null, "Object must not be null: "+str);
        if(obj==null) {
            nullFailure(6);
        }
        return obj;
    }

    @NotNull
    public static <T> T assertNotNull(@Nullable T obj) {
        return requireNotNull(obj);
    }

    public static void check(boolean cond) {
        assertTrue(cond);
    }

    public static void requireTrue(boolean cond) {
        assertTrue(cond);
    }

    public static void assertEquals(int expected, int actual) {
        assertTrue(expected==actual, expected+" != "+actual);
    }

    public static void assertTrue(boolean cond) {
        assertTrue(cond, "");
    }

    /**
     * A null or empty message still throws, because bugFor maps null to the empty string. The
     * exception is logged under "Bug occurred" before it is thrown, so a caller that catches it
     * does not stop the report.
     */
    public static void assertTrue(boolean cond, String message) {
        if(cond) {
            return;
        }
        BugException err=bugFor(message);
        logError("Bug occurred", err);
        throw err;
    }

    /**
     * Unlike assertTrueLazy, this form throws a BugException. The supplier is only invoked on
     * failure, and its result is cast to String.
     */
    public static void assertTrue(boolean cond, Supplier supplier) {
        if(cond) {
            return;
        }
        BugException error=bugFor((String)supplier.get());
        logError("Bug occurred", error);
        throw error;
    }

    public static void assertTrueStrict(boolean cond, @NotNull String message) {
        if(message==null) {
            nullFailure(7);
        }
        assertTrueReporting(cond, message, true);
    }

    /**
     * The message is checked for null before cond, so a null message throws
     * IllegalArgumentException even when cond holds. With returnerLine false the DiffException is
     * thrown without being logged; assertTrueStrict always passes true.
     */
    public static void assertTrueReporting(boolean cond, @NotNull String message, boolean returnerLine) {
        if(message==null) {
            nullFailure(8);
        }
        if(cond) {
            return;
        }
        DiffException error=new DiffException(message);
        if(returnerLine) {
            logError("Bug occurred", error);
        }
        throw error;
    }

    public static void assertTrueLazy(boolean cond, @NotNull Supplier supplier) {
        if(supplier==null) {
            nullFailure(9);
        }
        if(cond) {
            return;
        }
        DiffException error=new DiffException((String)supplier.get());
        logError("Bug occurred", error);
        throw error;
    }

    /**
     * When detail is null the message is passed twice, so both constructor arguments are non-null
     * here.
     */
    public static void assertTrueDetail(boolean cond, @NotNull String message, @Nullable Object detail) {
        if(message==null) {
            nullFailure(10);
        }
        if(cond) {
            return;
        }
        DiffException error=new DiffException(message, detail!=null ? detail.toString() : message);
        logError("Bug occurred", error);
        throw error;
    }

    public static void assertTrueLazyDetail(boolean cond, @NotNull Supplier supplier1, @NotNull Supplier supplier2) {
        if(supplier1==null) {
            nullFailure(11);
        }
        if(supplier2==null) {
            nullFailure(12);
        }
        if(cond) {
            return;
        }
        DiffException error=new DiffException((String)supplier1.get(), (String)supplier2.get());
        logError("Bug occurred", error);
        throw error;
    }

    /**
     * Logs a BugException under "Error occurred" without throwing, so execution continues.
     */
    public static void reportError(String str) {
        logError("Error occurred", bugFor(str));
    }

    public static void reportException(Throwable e) {
        logError("Exception occurred", e);
    }

    public static void logError(String context, Throwable e) {
        getLogger().error(context, e);
    }

    public static void logFatal(Throwable e) {
        getLogger().fatal("Fatal exception occurred", e);
    }

    /**
     * Creates a new StderrErrorReporter whenever no logger is set, including after
     * setLogger(null).
     */
    private static AssertionLogger getLogger() {
        if(logger==null) {
            logger=new StderrErrorReporter();
        }
        return logger;
    }

    public static void setLogger(AssertionLogger log) {
        logger=log;
    }

    private static BugException bugFor(String message) {
        return new BugException(message!=null ? message : "");
    }

    private static void nullFailure(int i) {
        String message;
        switch(i) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                message="Argument %s for @NotNull parameter must not be null";
                break;
            default:
                message="@NotNull method must not return null";
                break;
        }
        Object[] args;
        switch(i) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                args=new Object[1];
                break;
            default:
                args=new Object[0];
                break;
        }
        switch(i) {
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                args[0]="1";
                break;
            case 4:
            case 12:
                args[0]="2";
                break;
        }
        // With an empty args array, String.format leaves the message without a placeholder
        // unchanged.
        message=String.format(message, args);
        RuntimeException exceptionToThrow;
        switch(i) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                exceptionToThrow=new IllegalArgumentException(message);
                break;
            default:
                exceptionToThrow=new IllegalStateException(message);
                break;
        }
        throw exceptionToThrow;
    }
}
