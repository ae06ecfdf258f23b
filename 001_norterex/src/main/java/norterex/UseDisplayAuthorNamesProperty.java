/*
 * Boolean setting, true by default and applied without restart, that AuthorName checks before
 * rendering display names.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class UseDisplayAuthorNamesProperty extends @QPropDescB(key = "hostingProvider.useDisplayAuthorNames", def = true, needsRestart = false, desc = "Set to `false` to use account names instead of 'display names' when rendering authors.") BooleanProperty {}
