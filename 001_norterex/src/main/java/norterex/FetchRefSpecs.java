/*
 * Rewrites a remote's fetch refspecs in the repository config. Stored specs are walked in order. A
 * stored spec is kept as written unless a spec in currentFetchSpecs matches it in both source and
 * destination. In that case it is replaced by the new spec with the same source, or dropped when
 * there is none. New specs not used as replacements are appended, and then the config is written
 * and reloaded.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FetchRefSpecs {
	private static final Logger2 LOG = Log.getLogger("norterex.core.refspec");

	public static void updateRemoteFetch(@NotNull Repository6 repo, @NotNull Textual remoteName, @NotNull List<RefSpecMapping> fetchSpecs, @NotNull List<RefSpecMapping> currentFetchSpecs) throws SourceException {
		// Keyed by source, so a later spec with the same source overwrites an earlier one in the
		// map.
		final Map<String, RefSpecMapping> specsMap = new HashMap<>();
		for (RefSpecMapping spec : fetchSpecs) {
			specsMap.put(spec.getSource2(), spec);
		}

		final Map<String, RefSpecMapping> currentSpecsMap = new HashMap<>();
		for (RefSpecMapping currentSpec : currentFetchSpecs) {
			currentSpecsMap.put(currentSpec.getSource2(), currentSpec);
		}

		final String remoteNamePlain = remoteName.toText();
		final WritableConfig config = repo.getConfig();
		final List<String> newFetchSpecs = new ArrayList<>();
		// Read in legacy format; a stored string that fails to parse is logged and left out of the
		// rewritten list.
		final String[] fetchSpecStrings = config.getAllValues("remote", remoteNamePlain, "fetch", ConfigFormat.legacy);

		for (String fetchSpecString : fetchSpecStrings) {
			final RefSpecMapping fetchSpec;
			try {
				fetchSpec = RefSpecMapping.parse(fetchSpecString);
			} catch (GitException e) {
				LOG.warn(e.getMessage());
				continue;
			}

			final String srcStr = fetchSpec.getSource2();
			// if a stored fetch spec has the same src to our new spec, then our new spec wins
			final RefSpecMapping newSpec = specsMap.get(srcStr);
			// Removing the new spec from fetchSpecs marks it as used, so the final loop does not
			// append it again; this changes the caller's list. A second stored spec with the same
			// source finds it already removed.
			final boolean newSpecRemoved = newSpec != null && fetchSpecs.remove(newSpec);
			// persist unknown fetch spec to avoid losing custom fetch spec
			final RefSpecMapping currentSpec = currentSpecsMap.get(srcStr);
			if (currentSpec == null || !Objects.equals(fetchSpec.getDestination2(), currentSpec.getDestination2())) {
				newFetchSpecs.add(fetchSpecString);
			} else if (newSpecRemoved) {
				newFetchSpecs.add(newSpec.toSpecString());
			}
		}

		// What remains are new specs whose source matched no stored spec, and they go after the
		// kept ones.
		for (RefSpecMapping spec : fetchSpecs) {
			newFetchSpecs.add(spec.toSpecString());
		}

		config.setMultiValues("remote", remoteNamePlain, "fetch", newFetchSpecs);
		// Reloads the config after the new values are written.
		config.load();
	}

}
