package norterex;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Orders objects by a string key taken from each one, with nulls placed by Comparators before
 * the natural comparison, optionally ignoring case.
 */
public final class Comparators implements Comparator {
    private final Function keyFunction;
    private final boolean ignoreCase;

    public static Comparator of(@NotNull Function function) {
        if(function==null) {
            nullFailure(0);
        }
        return new Comparators(function, false);
    }

    public static Comparator of(@NotNull Function function, boolean bool) {
        if(function==null) {
            nullFailure(1);
        }
        return new Comparators(function, bool);
    }

    private Comparators(@NotNull Function function, boolean bool) {
        if(function==null) {
            nullFailure(2);
        }
        this.keyFunction=function;
        this.ignoreCase=bool;
    }

    public int compare(Object obj1, Object obj2) {
        String value1=(String)this.keyFunction.apply(obj1);
        String value2=(String)this.keyFunction.apply(obj2);
        // Equal keys, including both null, return 0 early so the helpers below only ever see two
        // differing values.
        if(Objects.equals(value1, value2)) {
            return 0;
        }
        int result=Comparators.compareNullity((Object)value1, (Object)value2);
        // Nullity decides first; only when both keys are non-null does the natural, case-aware
        // comparison run.
        return result!=0 ? result : Comparators.naturalCompareIgnoreCase(value1, value2, this.ignoreCase);
    }

    private static void nullFailure(int i) {
        String message=String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" });
        throw new IllegalArgumentException(message);
    }
}
