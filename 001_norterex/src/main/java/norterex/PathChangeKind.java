/*
 * Kinds of path change, each with a label equal to its constant name, which DetailedStatus appends
 * to its text. compare returns only none or changed, depending on whether the two paths are equal;
 * duplicate is never produced there.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public enum PathChangeKind {
	 none("none"), changed("changed"), duplicate("duplicate");
	 private final String label;
	 
	 static PathChangeKind compare(@NotNull FsPath oldPath, @NotNull FsPath newPath) {
		  if (oldPath == null) { throwNullArgument(0); }
		  if (newPath == null) { throwNullArgument(1); }
		  // Objects.equals delegates to FsPath.equals, so two equal but distinct path objects give
		  // none.
		  return Objects.equals(oldPath, newPath) ? none : changed;
	 }

	 PathChangeKind(String label) {
		  this.label = label;
	 }

	 public String getLabel() {
		  return label;
	 }

    private static void throwNullArgument(final int n) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null",
                                                         n == 1 ? new Object[]{"1"} : new Object[]{"0"}));
    }


}
