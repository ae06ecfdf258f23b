/*
 * Source of build information, with a static check that a provider supplies either a build info
 * that has a revision or, failing that, a non-null extra evaluation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BuildInfoProvider {
    @Nullable
    BuildInfo2 getInfo();

    @Nullable
    Evaluation getExtra();

    static void validate(@NotNull BuildInfoProvider provider) {
        if (provider == null) {
            $$$reportNull$$$0(0);
        }

        // When info is present the extra is never consulted. When neither is present, a
        // BugException is thrown.
        BuildInfo2 info = provider.getInfo();
        if (info != null) {
            Assertions.assertTrue(info.getRevision() != null);
        } else {
            if (provider.getExtra() != null) {
                return;
            }

            throw new BugException();
        }
    }

    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch (index) {
            default:
                args[0] = "0";
        }

        String pattern;
        switch (index) {
            default:
                pattern = "Argument %s for @NotNull parameter must not be null";
        }

        String message = String.format(pattern, args);
        throw new IllegalArgumentException(message);
    }
}
