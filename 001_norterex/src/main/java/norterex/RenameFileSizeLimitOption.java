/*
 * Integer option for the byte size above which files are excluded from rename detection, with a
 * default of 1,000,000,000 and an alternate key.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RenameFileSizeLimitOption extends @QPropDescI(key = "renameDetection.core.fileSizeLimit", def = 1000 * 1000 * 1000, alternates = "core.status.rename.fileSizeLimit", desc = "The detection of renamed files is by default disabled for very large files. Use this option to adjust when a file is considered 'large'. The value should be given in bytes.") IntegerProperty {
}
