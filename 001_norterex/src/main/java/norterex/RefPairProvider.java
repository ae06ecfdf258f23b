package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RefPairProvider {
	@NotNull List createRefPairs(@NotNull AbstractCommitNode vertex);

		/**
		 * Creates a provider which does not add any extra entries.
		 * @return provider
		 */
		static RefPairProvider none() {
			// Returns a fresh empty immutable list for every vertex.
			return m -> List.of();
		}
	}
