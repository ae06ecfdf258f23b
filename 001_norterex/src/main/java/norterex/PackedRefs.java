/*
 * Parses a packed-refs file line by line into references and keeps every line it cannot parse;
 * PackedRefs then holds both lists alongside the path. The header decides whether plain entries
 * are created as peeled and whether they are already sorted. Each '^' line rewrites the entry just
 * before it with a peeled id. At the end the list is sorted by name unless the header said sorted
 * and no out-of-order pair turned up.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Stores the content of a .git/packed-refs file.
 */
public class PackedRefs {

	PackedRefs(@NotNull Path path, @NotNull List refs, @NotNull List unparsed) {
		this.path = path;
		this.refs = refs;
		this.unparsed = unparsed;
	}


	/** Returns the packed references.
	 */
	public List<PackedRef> getRefs() {
		return refs;
	}

	/** Returns unparsed (invalid) lines from the "packed-refs" file.
	 */
	public List<String> getUnparsed() {
		return unparsed;
	}


	static List read(@NotNull Path path, @NotNull List unparsed)
		throws IOException, InvalidObjectIdException {
		PackedRef previous = null;
		List refs = new ArrayList<>();

		try (BufferedReader r = new BufferedReader(new InputStreamReader(Files.newInputStream(path), StandardCharsets.UTF_8))) {
			boolean fullyPeeled = false;
			boolean sorted = false;

			for (boolean header = false; r != null; ) {
				String line = r.readLine(); if (line == null) break;

				switch (line.charAt(0)) {
					case '#':
						// Only the first header line is read for options; any later comment line
						// is skipped.
						if (!header && line.startsWith("# pack-refs with:")) {
							header = true;
							for (String value: line.substring("# pack-refs with:".length()).trim().split(" ")) {
								if ("fully-peeled".equals(value)) {
									fullyPeeled = true;
								} else if ("peeled".equals(value)) {
									// ignored
								} else if ("sorted".equals(value)) {
									sorted = true;
								}
							}
						}
						break;
					case '^':
						if (previous == null) {
							unparsed.add(line);
						} else {
							Sha1Digest peeledNo = ObjectIds.parseIdChecked(line.substring(1));
							// Replaces the last entry with a copy that carries the peeled id. The
							// variable previous still points to the old object, which has the same
							// name and id.
							refs.set(refs.size() - 1, PackedRef.create(previous.getName(), previous.getObjectId(), peeledNo));
						}
						break;
					default: {
						int separatorNo = line.indexOf(' ');
						if (separatorNo < 0) {
							unparsed.add(line);
							break;
						}
						Sha1Digest objectNo;
						try {
							objectNo = ObjectIds.parseIdChecked(line.substring(0, separatorNo));
						} catch (RepositoryException ex) {
							unparsed.add(line);
							break;
						}
						PackedRef ref = PackedRef.create(line.substring(separatorNo + 1, line.length()), objectNo, fullyPeeled);
						// A name that sorts before the previous one, such as refs/a after refs/b,
						// clears the header's sorted flag so the list is sorted below.
						if (previous != null && previous.getName().compareTo(ref.getName()) > 0) {
							sorted = false;
						}
						refs.add(ref);
						previous = ref;
					}
				}
			}

			if (!sorted) {
				refs.sort(BY_NAME);
			}

		} catch (NoSuchFileException ignore) {}

		// A missing file reaches this point with an empty list.
		return refs;
	}


	private static final Comparator BY_NAME = Comparator.comparing(Ref::getName);


	private final Path path;

	private final List refs;

	private final List unparsed;

}
