/*
 * Declares the boolean setting core.clone.noHardLinks, false by default and applied without a
 * restart, which CloneCommand reads to add --no-hardlinks to git clone.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class NoHardLinksProperty extends com.miratra.core.prop.@QPropDescB(
        key = "core.clone.noHardLinks",
        def = false,
        needsRestart = false,
        desc = "If you are encountering problems when cloning a local repository to\\/from a mapped network drive, it may be necessary to add `--no-hardlinks` for `git clone`. To achieve that, set this option to `true`. Do not forget to reset the option, once you have cloned successfully."
) BooleanProperty {
}
