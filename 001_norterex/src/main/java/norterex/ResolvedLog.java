/*
 * Holds the commits resolved for a log request: paths lists all of them, and path holds a single
 * commit or null.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResolvedLog {
	public static final ResolvedLog EMPTY = new ResolvedLog( null, Collections.emptyList() );

	@Nullable
	public final Sha1Digest path;
	@NotNull
	public final List paths;

	public ResolvedLog( @Nullable Sha1Digest path, @NotNull List paths ) {
		this.path = path;
		this.paths = paths;
	}
}
