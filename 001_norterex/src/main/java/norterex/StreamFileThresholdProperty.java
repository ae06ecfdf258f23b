/*
 * Declares an integer setting in megabytes, from 50 to 2000 with a default of 50, that bounds the
 * size of Git objects loaded directly into memory. Two alternate key spellings are also accepted.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class StreamFileThresholdProperty extends @QPropDescI(
		key = "core.jgit.streamFileThreshold",
		min = 50,
		max = 2000,
		def = 50,
		desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. " +
				"This helps to avoid out-of-memory-errors, but on the other hand certain operations may become slow. " +
				"This value may be used to tune performance, but it should be chosen with care!",
		alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold") IntegerProperty {
}
