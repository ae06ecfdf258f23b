/*
 * Boolean property, true by default, that is read under key osx.registerUrlHandler. It decides
 * whether the URL handler is registered.
 */
package com.miratra.norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class OsxUrlHandlerProperty extends @QPropDescB(
        key = "osx.registerUrlHandler",
        def = true,
        desc = "Set to `false` to prevent registering the URL handler for git:\\/\\/-, github-mac:\\/\\/-, norterex:\\/\\/- and sourcetree:\\/\\/-URLs."
) BooleanProperty {
}
