/*
 * Declares a boolean setting, on by default and applied without restart, that
 * WorkTreeStatusScanner reads at construction to decide whether entries whose file mode changed
 * still get their content compared.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class FileModeContentProperty extends @QPropDescB(key = "refresh.evaluateContentChangesForModifiedFileMode", def = true, needsRestart = false, desc =
        "By default, NorteRex will check for file content changes even if the " +
                "filemode has changed. If there are lots of filemode-only modifications of large files (e.g., LFS files), this " +
                "may significantly worsen performance compared to command line Git status. In this case, you may set this " +
                "property to `false`. Note that this will disable the distinction of 'Content' vs. 'File Mode' in the GUI.")
        BooleanProperty {
}
