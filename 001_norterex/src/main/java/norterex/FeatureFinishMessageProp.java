/*
 * String setting for the feature finish message. Its default 'Finish {0}' is filled by
 * MessageFormat in FeatureFinishDialog, so MessageFormat quoting rules apply.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class FeatureFinishMessageProp
    extends @QPropDescS(
        key = "gitflow.finishFeature.message",
        def = "Finish {0}",
        needsRestart = false,
        desc = "The message template used for finishing a feature. `${0}` will be replaced with the feature name. A pair of single quotes can be used to quote any arbitrary characters except single quotes. A single quote itself must be represented by doubled single quotes ''.") StringProperty
{
}
