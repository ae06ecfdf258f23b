/*
 * Integer option capping the size of the rename detection matrix, with a default of 100,000,000
 * and an alternate key; registerSettings passes it to SimilarityUtil.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RenameMatrixSizeOption extends @QPropDescI(key = "renameDetection.core.maxMatrixSize", def = 100 * 1000 * 1000, alternates = "core.status.rename.maxMatrixSize", desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property.") IntegerProperty {
}
