/*
 * Wraps a non-null BuildInfo2 as a BuildInfoProvider with no extra evaluation, so
 * BuildInfoProvider.validate only checks that the wrapped revision is set. Instances are created
 * through the static factory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildInfoHolder implements BuildInfoProvider {
    /**
     * Throws IllegalArgumentException on null; the private constructor repeats the same check.
     */
    public static BuildInfoHolder of(@NotNull BuildInfo2 info) {
        if (info == null) {
            $$$reportNull$$$0(0);
        }

        return new BuildInfoHolder(info);
    }

    private BuildInfoHolder(@NotNull BuildInfo2 info) {
        if (info == null) {
            $$$reportNull$$$0(1);
        }

        this.info = info;
    }

    @Override
    @NotNull
    public BuildInfo2 getInfo() {
        BuildInfo2 result = this.info;
        if (result == null) {
            $$$reportNull$$$0(2);
        }

        return result;
    }

    @Override
    @Nullable
    public Evaluation getExtra() {
        // Always null, so validation of this provider depends on getInfo alone.
        return null;
    }

    /**
     * Index 2 is the return check on getInfo and throws IllegalStateException. Indices 0 and 1 are
     * argument checks that report argument "0" with IllegalArgumentException.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args;
        switch (index) {
            case 2:
                args = new Object[0];
                break;
            default:
                args = new Object[1];
        }

        String pattern;
        switch (index) {
            case 2:
                pattern = "@NotNull method must not return null";
                break;
            default:
                pattern = "Argument %s for @NotNull parameter must not be null";
        }

        switch (index) {
            case 2:
                break;
            default:
                args[0] = "0";
        }

        String message = String.format(pattern, args);
        RuntimeException exception;
        switch (index) {
            case 2:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }

    @NotNull
    private final BuildInfo2 info;
}
