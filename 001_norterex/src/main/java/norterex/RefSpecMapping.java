/*
 * Holds a JGit RefSpec built from a source, a destination and a force flag, and exposes its parts
 * as strings or as refs. parse uses JGit's own parser and then rebuilds the spec through the
 * validating constructor, so every instance passes the same source checks. mapSourceRef and
 * mapDestinationRef translate a concrete ref name across the spec in either direction.
 */
package norterex;

import org.eclipse.jgit.transport.RefSpec;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper around a JGit {@link RefSpec}.
 */
public class RefSpecMapping {
    public static RefSpecMapping empty() {
		try {
			// With an empty source and destination the built text is ":"; a GitException from this
			// is turned into a BugException.
			return new RefSpecMapping("", "", false);
		} catch (GitException e) {
			throw new BugException();
		}
    }

    public static RefSpecMapping of(@Nullable String src, @Nullable String dst, boolean forceUpdate) throws GitException {
		return new RefSpecMapping(src, dst, forceUpdate);
	}

	public static RefSpecMapping parse(String refspec) throws GitException {
		final RefSpec coreSpec;
		try {
			coreSpec = new RefSpec(refspec);
		} catch (Exception e) {
			// Wraps any parse failure from JGit, whatever its type, so callers only see
			// GitException.
			throw new GitException(e);
		}

		final String src = coreSpec.getSource();
		final String dst = coreSpec.getDestination();
		return RefSpecMapping.of(src, dst, coreSpec.isForceUpdate());
	}

	private RefSpecMapping(@Nullable String source, @Nullable String destination, boolean forceUpdate) throws GitException {
		final StringBuilder buf = new StringBuilder();
		if (forceUpdate) {
			buf.append('+');
		}

		if (source != null) {
			// A leading '+' or any ':' in the source would change how the joined text parses, so
			// both are rejected; force is expressed only through forceUpdate.
			if (source.startsWith("+") || source.contains(":")) {
				throw new GitException("Invalid source.");
			}
			buf.append(source);
		}

		if (destination != null) {
			buf.append(':');
			buf.append(destination);
		}

		// JGit's IllegalArgumentException is rethrown as a GitException that keeps only the
		// message.
		try {
			spec = new RefSpec(buf.toString());
		} catch (IllegalArgumentException e) {
			throw new GitException(e.getMessage());
		}
    }

	@Override
    public int hashCode() {
        return spec.hashCode();
    }

	@Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj.getClass() != RefSpecMapping.class) {
            return false;
        }

        return spec.equals(((RefSpecMapping) obj).spec);
	}

    @Override
    public String toString() {
		final StringBuilder hashcodeBuilder = new StringBuilder();

		// Prints as CgRefSpec[...] wrapped around the RefSpec's own text.
		hashcodeBuilder.append("CgRefSpec");
		hashcodeBuilder.append("[");
		hashcodeBuilder.append(spec);
		hashcodeBuilder.append(']');

		return hashcodeBuilder.toString();
	}

	public @NotNull String getSource2() {
		return spec.getSource();
	}

	public String getDestination2() {
		return spec.getDestination();
	}

	public @Nullable NamedRef2 getSourceRef() {
		final String name = spec.getSource();
		if (name == null) {
			return null;
		}
		// A valid ref name wins; otherwise an object id string gives a DigestLabel, and anything
		// else gives null.
		if (CommitRef3.isValidName(name)) {
			return CommitRef3.fromName(name);
		}
		if (ObjectIds.isValidId(name)) {
			return new DigestLabel(ObjectIds.parseId(name));
		}
		return null;
	}

	public @Nullable NamedRef2 getDestinationRef() {
		final String name = spec.getDestination();
		if (name == null) {
			return null;
		}
		if (CommitRef3.isValidName(name)) {
			return CommitRef3.fromName(name);
		}
		if (ObjectIds.isValidId(name)) {
			return new DigestLabel(ObjectIds.parseId(name));
		}
		return null;
	}

	/**
	 * JGit's text form of the spec, which FetchRefSpecs writes back to config.
	 */
	public String toSpecString() {
		return spec.toString();
	}

	public @Nullable CommitRef3 mapSourceRef(CommitRef3 commitRef) {
		final String name = commitRef.getFullName();
		if (!spec.matchSource(name)) {
			return null;
		}

		final RefSpec dstExpandedSpec = spec.expandFromSource(name);
		final String dstName = dstExpandedSpec.getDestination();
		if (dstName == null) {
			return null;
		}

		return CommitRef3.fromName(dstName);
	}

	public @Nullable CommitRef3 mapDestinationRef(CommitRef3 commitRef) {
		final String name = commitRef.getFullName();
		// The reverse direction: for the same spec, refs/remotes/origin/main maps back to
		// refs/heads/main.
		if (!spec.matchDestination(name)) {
			return null;
		}

		final RefSpec dstExpandedSpec = spec.expandFromDestination(name);
		final String dstName = dstExpandedSpec.getSource();
		if (dstName == null) {
			return null;
		}

		return CommitRef3.fromName(dstName);
	}

	private final RefSpec spec;
}
